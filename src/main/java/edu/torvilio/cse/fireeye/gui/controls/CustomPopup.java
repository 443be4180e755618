/*
 * Shows items in a Swing Popup placed by a CustomLayout. In plain mode it shows one scroll pane of
 * items; in value mode it shows a panel with the items pane on the west and a values pane on the
 * east. show(List, ...) builds or reuses the panes and fills them, then the private show() hides
 * any previous Popup and asks the shared PopupFactory for a new one at the layout's owner and
 * coordinates. setLayout must therefore be called first. Two inner mouse listeners send clicks
 * back to the items, through paramAddAction on the selected item or valueAddAction with the
 * HTML-stripped value.
 */
package edu.torvilio.cse.fireeye.gui.controls;

import edu.torvilio.cse.fireeye.gui.SystemForm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.event.ListSelectionListener;

public class CustomPopup
{
	/**
	 * Non-null exactly while a popup is on screen; isVisible tests only this field.
	 */
	Popup customPopup;
	CustomLayout layout;
    /**
     * The component handed to PopupFactory. isActive tests only this field, and hide clears it.
     */
    private JComponent contentComponent;
	private CustomScrollPane customScrollPane;
    private ValueScrollPane valueScrollPane;
       
    //param only or value-param
    private boolean showVal;
    private JPanel panel;
    
    public void resetParamScrollPane()
    {
        customScrollPane = null;        
    }    
    final void resetPreferredSize()
    {
        JComponent comp = getContentComponent();
        if(comp == null)
            return;

        comp.setPreferredSize(null);
    }    
    
    public void resetValueScrollPane() {
        valueScrollPane = null;
    }
    
    /**
     * Panes are reused, with only the preferred size cleared, when a popup is visible and its
     * content is not the bare items pane, which is the value-mode panel. Otherwise new panes are
     * created. In value mode a _selectIndex of -1 takes the first item's values, so _data must
     * then be non-empty and hold CustomDisplayItem entries.
     */
    public void show(List _data, String _title, ListSelectionListener _listSelectionListener, int _selectIndex, boolean _val)
	{		       
        //set showVal flag
        setShowVal(_val);
        
        if(isVisible() && getContentComponent() != customScrollPane)
        {
            getContentComponent().getSize();
            resetPreferredSize();
        }
        else
        {
            customScrollPane = new CustomScrollPane(_listSelectionListener,  new ParameterScrollMouseListener());           
            
            // The value branch below uses panel and valueScrollPane, which are created here or in
            // an earlier value-mode call.
            if(_val)
            {                
                //show parameters and values
                panel = new JPanel();
                panel.setLayout(new BorderLayout());
                
                panel.add(customScrollPane, BorderLayout.WEST);
                
                valueScrollPane = new ValueScrollPane(_listSelectionListener,  new ValueScrollMouseListener());                              
            }
            else
                //show parameters only
                setContentComponent(customScrollPane); 
        }     
		
        if(_val)
        {
            CustomDisplayItem itemValue;
            //no selection yet: show values of the first parameter
            if(_selectIndex == -1)
                itemValue = (CustomDisplayItem)_data.get(0);
            else //select current param on the scroll pane
                itemValue = (CustomDisplayItem)_data.get(_selectIndex);
            
            valueScrollPane.setData(itemValue.getValues(), "Values",  -1);
   
            panel.add(valueScrollPane, BorderLayout.EAST);
            setContentComponent(panel); 
        }
        
        // Setting the pane's own preferred size back makes it explicit, so it no longer changes
        // with later content changes.
        customScrollPane.setData(_data, _title, _selectIndex);		
       		
		Dimension dim = customScrollPane.getPreferredSize();
		
		customScrollPane.setPreferredSize(dim);
		show();	
    }
	
	/**
	 * Hides and drops the old Popup before requesting a new one, so at most one is on screen.
	 * Returns without showing anything when there is no content.
	 */
	private void show()
	{
		if(customPopup != null)
		{
			customPopup.hide();
			customPopup = null;
		}
		
		Dimension origPrefSize = getPreferredSize();

		JComponent contComp = getContentComponent();
		if(contComp == null)
			return;
	
		contComp.setPreferredSize(origPrefSize);

		PopupFactory factory = PopupFactory.getSharedInstance();
		
		JComponent owner = layout.getCallerComponent();
		customPopup = factory.getPopup(owner, contComp, layout.getXPos(), layout.getYPos());
		customPopup.show();
	}
	
	/**
	 * Clears the content so isActive turns false. The panes stay in their fields until the reset
	 * methods null them.
	 */
	public final void hide() {
		if (isVisible()) {
			customPopup.hide();
			customPopup = null;
			contentComponent = null;
            
		}
	}	
	
	final Dimension getPreferredSize() {
		JComponent comp = getContentComponent();
		return comp == null ? new Dimension(0, 0) : comp.getPreferredSize();
	}
	
	public void setLayout(CustomLayout _layout)
	{
		layout = _layout;
	}
	
	public final boolean isVisible()  
    {
		if (customPopup != null )
		{
			return true;
		}
		return false;
	}	
	
	public final boolean isActive() {
		if (getContentComponent() != null)
		{
			return true;
		}
		return false;
	}	
	
	/**
	 * Returns null when no popup is showing; getSelectedIndex returns -1 in that case.
	 */
	public CustomDisplayItem getSelectedCompletionItem() 
    {
		return isVisible() ? customScrollPane.getSelectedCompletionItem() : null;		
	}
	
	public int getSelectedIndex() 
    {
		return isVisible() ? customScrollPane.getSelectedIndex() : -1;
	}    
    
    public JComponent getContentComponent() {
        return contentComponent;
    }

    public void setContentComponent(JComponent contentComponent) {
        this.contentComponent = contentComponent;
    }


    public boolean isShowVal() {
        return showVal;
    }

    public void setShowVal(boolean showVal) {
        this.showVal = showVal;
    }
    
      //on mouse click on value, add values to selected param
    public class ValueScrollMouseListener extends MouseAdapter
    {           
        /**
         * Assumes an item is selected in the left pane, because that item receives the clicked
         * value with its HTML removed.
         */
        SystemForm form = new SystemForm();        
        @Override
        public void mouseClicked(MouseEvent e)
        {           
            String selectedItem = valueScrollPane.getSelectedCompletionItem();
            if(selectedItem != null)
            {                
                //get selected parent value
                CustomDisplayItem selectParentItem = customScrollPane.getSelectedCompletionItem();                
                selectParentItem.valueAddAction(form.removeHtmlData(selectedItem));                
            }           
        }
    }
    
    public class ParameterScrollMouseListener extends  MouseAdapter
    {
        @Override
        public void mouseClicked(MouseEvent e)
        {     
            // Passes the popup mode, so the item either brings up values for the given index or
            // inserts itself, as ParameterValueItem does.
            boolean showValue = isShowVal();
            CustomDisplayItem selectedItem = customScrollPane.getSelectedCompletionItem();
            //get index for selected param
            int selectedIndex = customScrollPane.getSelectedIndex();
            if(selectedItem != null)
                selectedItem.paramAddAction(showValue, selectedIndex);
        }        
    }   
}
