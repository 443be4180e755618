/*
 * Carries one element during constraint building: its text, a type code, a literals map, and
 * either a Choco constraint or an integer expression variable.
 */
package edu.torvilio.cse.fireeye.service.constraint;

import choco.Choco;
import choco.kernel.model.constraints.Constraint;
import choco.kernel.model.variables.integer.IntegerExpressionVariable;

import java.util.HashMap;
import java.util.Map;

public class TypeInfo {

	private String text;
	int type;
	private Constraint constraint ;
	private IntegerExpressionVariable variable;
	private Map<String, String> literalsMap = new HashMap<String, String>();
	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	/**
	 * For type 2, when only a variable is held, the first call builds the constraint "variable
	 * equals 1" and caches it.
	 */
	Constraint getConstraint() {
		if(constraint == null && variable != null && type == 2) {
			constraint = Choco.eq(variable, 1);
		}
		
		return constraint;
	}

	void setConstraint(Constraint constraint) {
		this.constraint = constraint;
	}

	IntegerExpressionVariable getVariable() {
		return variable;
	}

	void setVariable(IntegerExpressionVariable integerVariable) {
		this.variable = integerVariable;
	}
	
	/**
	 * Returns the constraint when one is set, otherwise the variable.
	 */
	Object getObj() {
		if(constraint != null)
			return constraint;
		
		return variable;
	}
	
	/**
	 * Stores the object by its runtime type. Objects that are neither a constraint nor a variable
	 * are ignored.
	 */
	void setObj(Object obj) {
		if(obj instanceof Constraint)
			constraint = (Constraint)obj;
		else if (obj instanceof choco.kernel.model.variables.Variable)
			variable = (IntegerExpressionVariable) obj;
	}

	public Map<String, String> getLiteralsMap() 
	{
		return literalsMap;
	}

	public void setLiteralsMap(Map<String, String> literalsMap) 
	{
		this.literalsMap = literalsMap;
	}
}
