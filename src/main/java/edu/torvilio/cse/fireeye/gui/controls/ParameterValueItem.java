/*
 * Adapts a ParamData to CustomDisplayItem for the popup. The parameter name serves as all three
 * display texts, and both add actions go through the CustomViewImpl singleton, which either adds
 * values for a selected index or inserts text into the editor and then hides the view.
 */
package edu.torvilio.cse.fireeye.gui.controls;

import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.gui.SystemForm;
import edu.torvilio.cse.fireeye.gui.model.ParamData;

import java.util.ArrayList;
import java.util.List;

public class ParameterValueItem implements CustomDisplayItem
{
	private ParamData data;
	
	public ParameterValueItem(ParamData _data)
	{
		data = _data;
	}
	
	/**
	 * Returns a new ArrayList copied from the parameter's values, so changes to the returned list
	 * leave the parameter untouched.
	 */
	@Override
	public List getValues() 
	{
        SystemForm form = new SystemForm();
        Parameter param = data.getParamDataParameter();
        ArrayList<String> cleanValues = new ArrayList<String>();
        
        ArrayList<String> values = param.getValues();
        for (String value : values) {
            cleanValues.add(form.removeHtmlData(value));
        }
        
        List valueList = new ArrayList(values);
		return valueList;
	}

	@Override
	public String getDisplayText() 
	{
		return data.getParamName();
	}
	
	@Override
	public void paramAddAction(boolean _val, int _selectedIndex) 
	{
		if(_val)
        {
            CustomViewImpl.get().addValuesForSelectedParam(_selectedIndex);            
        }
        else
        {
            CustomViewImpl.get().addParamToEditor(data);   
            CustomViewImpl.get().hideView();
        }        
	}		
	
	 @Override
	    public void valueAddAction(String _value) 
        {            
            CustomViewImpl.get().addValueToEditor(data, _value);
            CustomViewImpl.get().hideView();
	    }

	/**
	 * Returns the constant 0, so every item of this type has equal priority.
	 */
	@Override
	public int getSortPriority() 
	{
		return 0;
	}

    @Override
    public String getLeftDisplayText() {
         return data.getParamName();        
    }

    @Override
    public String getRightDisplayText() {
        return data.getParamName();
    }
}
