/*
 * Holds the fields edited for one parameter and converts them into a Parameter. The Parameter is
 * created once in the constructor, and getParamDataParameter writes the current fields into it on
 * each call, so every call returns the same object with updated content.
 */
package edu.torvilio.cse.fireeye.gui.model;

import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.util.Util;

import java.util.ArrayList;
import java.util.Vector;

public class ParamData {
	private String paramName;	
	/**
	 * -1 marks a type not yet set; the values set later are the PARAM_TYPE constants.
	 */
	private int paramType=-1;		
	private String paramValue;			
	private String OutputParamName;
	private Vector<String> baseChoiceValues;
	private Vector<String> invalidValues;
	private int inputOrOutput;
	private boolean isRange;
	
	public static final int PARAM_TYPE_INT=0;
	public static final int PARAM_TYPE_ENUM=1;
	public static final int PARAM_TYPE_BOOL=2;
	public static final int INPUT_TYPE=0;
	public static final int OUTPUT_TYPE=1;
	
	private Parameter parameter=null;
	private int id;

	public ParamData(){
		parameter= new Parameter("");
	}
	
	public String getParamName() {
		return paramName;
	}
	
	public void setParamName(String paramName) {
		this.paramName=paramName;
	}
	
	public int getParamType() {
		return paramType;
	}
	
	public void setParamType(int paramType) {
		this.paramType = paramType;
	}
	
		
	public String getParamValue() {
		return paramValue;
    }
	
	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}
	/**
	 * The value text is split by Util.splitParamTableValues, each "|" in a value becomes ",", and
	 * values listed as invalid are left out, so values x, y, z with invalid y give valid values x
	 * and z. The invalid and base choice lists are copied into new ArrayLists and set on the
	 * parameter only when non-null; otherwise it keeps whatever it held before.
	 */
	public Parameter getParamDataParameter() {
		
		parameter.setName(paramName);
		parameter.setOutputParamname(OutputParamName);
		
		parameter.setInputOrOutput(inputOrOutput);
		parameter.setID(id);
		
		parameter.setType(paramType);
		
		String values[]=Util.splitParamTableValues(paramValue);
		for(int i=0;i<values.length;i++){
			if(values[i].contains("|")){
				values[i] = values[i].replace("|", ",");
			}
		}
		ArrayList<String> aListInvalidValues = new ArrayList<String>();
		if(this.invalidValues!=null){
			aListInvalidValues.addAll(this.invalidValues);
			parameter.setInvalidValues(aListInvalidValues);
		}
			
		ArrayList<String> alistValidValues = new ArrayList<String>();
		for(int i=0;i<values.length;i++){
			// The match runs after the "|" replacement, so an invalid entry must be written with
			// "," to exclude a value typed with "|".
			if(!parameter.getInvalidValues().contains(values[i]))
				alistValidValues.add(values[i]);
		}
		parameter.setValues(alistValidValues);
		
		ArrayList<String> aListBaseChoiceValues = new ArrayList<String>();
		if(this.baseChoiceValues!=null){
			aListBaseChoiceValues.addAll(this.baseChoiceValues);
			parameter.setBaseChoiceValues(aListBaseChoiceValues);
		}
		
		
		return parameter;
	}

	
	public int getId() {
		return id;
	}

	
	public void setId(int id) {
		this.id = id;
	}

	
	public Vector<String> getBaseChoiceValues() {
		return baseChoiceValues;
	}

	
	public void setBaseChoiceValues(Vector<String> baseChoiceValues) {
		this.baseChoiceValues = baseChoiceValues;
	}

	
	public Vector<String> getInvalidValues() {
		return invalidValues;
	}

	
	public void setInvalidValues(Vector<String> invalidValues) {
		this.invalidValues = invalidValues;
	}

	
	public int getInputOrOutput() {
		return inputOrOutput;
	}

	
	public void setInputOrOutput(int inputOrOutput) {
		this.inputOrOutput = inputOrOutput;
	}

	
	public String getOutputParamName() {
		return OutputParamName;
	}

	
	public void setOutputParamName(String outputParamName) {
		OutputParamName = outputParamName;
	}

	public boolean isRange() {
		return isRange;
	}

	public void setRange(boolean isRange) {
		this.isRange = isRange;
	}

	
}
