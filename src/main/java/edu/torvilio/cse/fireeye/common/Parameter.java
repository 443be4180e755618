package edu.torvilio.cse.fireeye.common;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The parameter class describes one parameter. Each parameter consists of a 
 * name and a set of values.  Values are stored in an ArrayList. Invalid values
 * and base choice values are kept in separate lists.
 */
public class Parameter {
	/** Parameter ID. */
	private int id;
	private int activeID;	
	/** The name of the parameter */
	private String name;
	private String outputParamname;
	/** The parameter values, in an ArrayList */
	private ArrayList<String> values;
	private ArrayList<String> invalidValues;
	/** The base choice values indicated by the user */
	private ArrayList<String> baseChoiceValues;
	/** Indexes of the base choice values, computed lazily */
	private ArrayList<Integer> realBaseChoiceValues;
	/** Stores if the parameter is INT, ENUM, or BOOL */
	private int paramType;
	private int inputOrOutput;
	private boolean isChangedDuringImport = false;
	
	private ArrayList<String> outputValues;
	private ArrayList<String[]> hiddenParamValues; // each element is 1 hidden param: first is hidden param name, second is value
	private boolean hiddenVariable; // identifies hidden variables, i.e. parameters not directly in the model
	public static final int PARAM_TYPE_INT = 0;
	public static final int PARAM_TYPE_ENUM = 1;
	public static final int PARAM_TYPE_BOOL = 2; 
      
	
	/**
	 * Construct a new parameter with a name and no values.
	 * @param n the name of the parameter
	 */
	public Parameter (String n) {	
		// All three lists start empty so that add and size calls work before any setter runs. The
		// output and hidden-parameter lists stay null until set.
		name = n;
		setValues (new ArrayList<String> ());
		setBaseChoiceValues(new ArrayList<String> ());
		setInvalidValues(new ArrayList<String>());
	}
	
	/**
	 * Return the name of the parameter
	 * @return the name of the parameter
	 */
	public String getName () {
		return name;
	}
	
	public void setID (int v) {
		id = v;
	}
	public int getID () {
		return id;
	}
		
	public void setActiveID (int v){
		activeID = v;
	}
	public int getActiveID () {
		return activeID;
	}

	/**
	 * Add the specified value into the list of parameter values
	 * @param value value to be added to the array of values
	 */
	public void addValue (String value) {
		getValues ().add (value);
		realBaseChoiceValues = null;
	}
	/**
	 * Get value at a specific index within the array of parameter values
	 * @param index index of a value within the array of parameter values
	 * @return the value at the specified index
	 */
	public String getValue (int index) {
		return getValues ().get (index);
	}
	/**
	 * Get the index of a value
	 * @param value name of the value for which the index is needed
	 * @return index of the value within the array of parameter values. -1 if
	 * a value is not found.
	 */
	public int getIndex (String value) {
		int rval = -1;
		// Matching ignores case, and the first match wins, so values differing only in case all
		// map to the lowest index. A null value throws NullPointerException.
		for (int i = 0; i < values.size(); i++) {
			if (value.equalsIgnoreCase (values.get (i))) {
				rval = i;
				break;
			}
		}
		return rval;
	}
	/**
	 * Get the domain size (number of available parameter values) of the 
	 * parameter
	 * @return the domain size (number of available parameter values) of 
	 * the parameter
	 */
	public int getDomainSize () {
		return getValues().size();
	}


	/**
	 * Returns the live list, not a copy, so callers that change it change this parameter.
	 */
	public ArrayList<String> getValues() {return values;}
	public void setValues(ArrayList<String> v) {
		values = v;
		realBaseChoiceValues = null;
	}
	public void clearValues(){this.values.clear(); realBaseChoiceValues = null;}

	/** Return the parameter type */
	public int getParamType(){
		return paramType;
	}
	/** Overwrite the type stored */
	public void setType(int type){
		paramType = type;
	}
	
	public ArrayList<String> getBaseChoiceValues() {return baseChoiceValues;}
	
	/**
	 * Method to convert the base choices in String to int values when necessary.
	 */
	private void processBaseChoiceValues(){
		// The index list is built on first use and dropped whenever the values or base choices
		// are set, so the next query rebuilds it.
		realBaseChoiceValues = new ArrayList<Integer>();
		Iterator it = baseChoiceValues.iterator();
			
		while(it.hasNext()){
			Object t = it.next();
			// Null entries are skipped. A base choice naming no value is still added, with index
			// -1, and is counted by getNumOfBaseChoices.
			if (t == null)
				continue;
			String value = t.toString();
			realBaseChoiceValues.add(getIndex(value));
		}
	}
	
	public boolean isBaseChoice (int index) {
		boolean rval = false;
		// Process the base choice values if necessary
		if(realBaseChoiceValues == null)
			processBaseChoiceValues();
				
		for (Iterator<Integer> it = realBaseChoiceValues.iterator(); it.hasNext();){
			int i = it.next().intValue();
			if (index == i) {
				rval = true;
				break;
			}
		}
		return rval;
	}

	public boolean isFirstBaseChoice (int index) {
		boolean rval = false;
		// Process the base choice values if necessary
		if(realBaseChoiceValues == null)
			processBaseChoiceValues();
				
		if(!realBaseChoiceValues.isEmpty()){
			// Only the first listed base choice counts here, so the order of baseChoiceValues
			// decides which one is first.
			if (index == realBaseChoiceValues.get(0).intValue())
				rval = true;
		}
		return rval;
	}
	
	public int getNumOfBaseChoices(){
		//Process the base choice values if necessary
		if(realBaseChoiceValues == null)
			processBaseChoiceValues();
		
		return realBaseChoiceValues.size();
	}
	/**
	 * Get the index (integer value) of the nth base choice in the baseChoiceValues ArrayList.
	 * @param index position of the base choice in the baseChoiceValues ArrayList
	 * @return the value index of that base choice, or -1 if there is no such base choice
	 */
	public int getBaseChoice(int index){
		//Process the base choice values if necessary
		if(realBaseChoiceValues == null)
			processBaseChoiceValues();
		// A negative index is not checked and makes get throw instead of returning -1.
		if(index >= realBaseChoiceValues.size())
			return -1;
		return  realBaseChoiceValues.get(index).intValue();
		
	}
	
	public void setBaseChoiceValues(ArrayList<String> baseChoiceValues) {
		this.baseChoiceValues = baseChoiceValues;
		realBaseChoiceValues = null;
	}
	public int getInputOrOutput() {
		return inputOrOutput;
	}
	public void setInputOrOutput(int inputOrOutput) {
		this.inputOrOutput = inputOrOutput;
	}
	public String getOutputParamname() {
		return outputParamname;
	}
	public void setOutputParamname(String outputParamname) {
		this.outputParamname = outputParamname;
	}

	
	
	public ArrayList<String> getOutputValues() {
		return outputValues;
	}
	public void setOutputValues(ArrayList<String> outputValues) {
		this.outputValues = outputValues;
	}
	
	public String getOutputValue (int index) {
		return getOutputValues ().get (index);
	}
	
	public boolean isChangedDuringImport() {
		return isChangedDuringImport;
	}
	public void setChangedDuringImport(boolean isChangedDuringImport) {
		this.isChangedDuringImport = isChangedDuringImport;
	}
	
	public ArrayList<String[]> getHiddenParamValues() {
		return hiddenParamValues;
	}
	public void setHiddenParamValues(ArrayList<String[]> hiddenParamValues) {
		this.hiddenParamValues = hiddenParamValues;
	}
	
	public boolean isHiddenVariable() {
		return hiddenVariable;
	}
	public void setHiddenVariable(boolean hiddenVariable) {
		this.hiddenVariable = hiddenVariable;
	}

	@Override
	public String toString () {
		StringBuffer rval = new StringBuffer ();
		rval.append (name + ": [");
		for (int i = 0; i < getValues ().size (); i++) {
			if (i > 0) rval.append (", ");
			rval.append (getValues ().get (i));
		}
		// Invalid values follow the valid ones in the same bracket, with no marker between them.
		// The leading separator assumes at least one valid value, so a parameter with only invalid
		// values prints "[, x".
		for (int i = 0; i < getInvalidValues ().size (); i++) {
			rval.append (", ");
			rval.append (getInvalidValues ().get (i));
		}
		rval.append ("]\n");
		return rval.toString ();
	}

	/**
	 * Set the name of the parameter.
	 * @param nm the new name.
	 */
	public void setName (String nm) {
		name = nm;
	}

	public String getCommaDelimitedValues(){
		// Only a null values list is checked. A null invalidValues list still throws below, since
		// the constructor sets it but setInvalidValues can replace it.
		if(values == null)
			return "";
		StringBuffer valuesBuffer = new StringBuffer ();
		for(Iterator i = values.iterator(); i.hasNext();){
			String value = (String)i.next();
			valuesBuffer.append(value);
			valuesBuffer.append(",");
		}
		for(Iterator i = invalidValues.iterator(); i.hasNext();){
			String value = (String)i.next();
			valuesBuffer.append(value);
			valuesBuffer.append(",");
		}
		// Only the trailing comma is removed. Example: values a,b and invalid x give "[a,b,x]".
		// With no values at all the result is "[]".
		int ind = valuesBuffer.lastIndexOf(",");
		if(ind != -1){
			valuesBuffer.deleteCharAt(ind);
		}
		return "[" + valuesBuffer.toString() + "]";
	}
	public ArrayList<String> getInvalidValues() {
		return invalidValues;
	}
	public void setInvalidValues(ArrayList<String> invalidValues) {
		this.invalidValues = invalidValues;
	}
	
	public void addInvalidValue(String value){
		getInvalidValues().add(value);
	}
	
	public String getInvalidValue (int index) {
		return getInvalidValues ().get (index);
	}
	
	public int getInvalidValueIndex(String invalidValue){
		int rval = -1;
		for(int i=0; i<invalidValues.size(); i++){
			if(invalidValue.equalsIgnoreCase(invalidValues.get(i))){
				// invalid values are encoded as negative indexes starting at -10
				rval = -10 + (-1*i);
				break;
			}
		}
		return rval;
	}
}
