package edu.torvilio.cse.fireeye.gui.model;

import java.util.ArrayList;

/**
 * One row of the relation table: a strength and the names of its parameters.
 */
public class RelationTableData {
	private String strength;
	/** The parameter names as shown, separated by commas. */
	private String paramName;
	/**
	 * Kept apart from paramName: addParam does not change the shown text.
	 */
	private ArrayList<String> params = new ArrayList<String>();

	public String getStrength() {
		return strength;
	}

	public void setStrength(String strength) {
		this.strength = strength;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public void addParam(String name) {
		params.add(name);
	}

	public ArrayList<String> getParams() {
		// This is the live list, so callers' changes show here.
		return params;
	}
}
