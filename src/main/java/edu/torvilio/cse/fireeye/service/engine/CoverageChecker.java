package edu.torvilio.cse.fireeye.service.engine;

import edu.torvilio.cse.fireeye.common.Parameter;

import java.util.ArrayList;

/**
 * Coverage of a test set.
 */
public class CoverageChecker {

	/**
	 * Copies of the parameters whose values are the valid then the invalid values; names, IDs,
	 * types and base choices stay.
	 */
	public static ArrayList<Parameter> expandedParametersForNT(ArrayList<Parameter> params) {
		ArrayList<Parameter> rval = new ArrayList<Parameter>();
		for (Parameter p : params) {
			Parameter copy = new Parameter(p.getName());
			copy.setID(p.getID());
			copy.setActiveID(p.getActiveID());
			copy.setType(p.getParamType());
			copy.setInputOrOutput(p.getInputOrOutput());
			copy.getValues().addAll(p.getValues());
			copy.getValues().addAll(p.getInvalidValues());
			copy.getBaseChoiceValues().addAll(p.getBaseChoiceValues());
			rval.add(copy);
		}
		return rval;
	}
}
