package edu.torvilio.cse.fireeye.common;

import edu.torvilio.cse.fireeye.service.constraint.ConstraintExpression;
import edu.torvilio.cse.fireeye.service.engine.PVPair;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A constraint typed as text over some parameters. The text is parsed on first use, so a
 * constraint can be made before its text is known.
 */
public class Constraint {
	/**
	 * Hidden parameters get negative IDs counting down from -100, one lower for each new one. The
	 * counter is static, so it is shared by every constraint.
	 */
	private static int nextHiddenID = -100;

	private String text;
	private ArrayList<Parameter> params;
	private ConstraintExpression expression;
	private Parameter hiddenParameter;
	private HiddenParameterHelper helper = new HiddenParameterHelper();

	public Constraint(String text, ArrayList<Parameter> params) {
		this.text = text;
		this.params = params;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		// Clearing both makes the expression and the hidden parameter rebuild from the new text on
		// next use.
		expression = null;
		hiddenParameter = null;
	}

	public ArrayList<Parameter> getParams() {
		return params;
	}

	/**
	 * The parsed text; a text that does not parse, or names an unknown parameter or value, throws
	 * IllegalArgumentException with the reason.
	 */
	public ConstraintExpression getExpression() {
		if (expression == null)
			expression = ConstraintExpression.parse(text, params);
		return expression;
	}

	/** The parameters the text names, in the order of getParams. */
	public ArrayList<Parameter> getUsedParams() {
		ArrayList<Parameter> named = new ArrayList<Parameter>();
		getExpression().collectParams(named);
		ArrayList<Parameter> rval = new ArrayList<Parameter>();
		for (Parameter p : params) {
			if (named.contains(p))
				rval.add(p);
		}
		return rval;
	}

	/** Does the constraint hold with this value; true while other parameters are unknown. */
	public boolean eval(PVPair pair) {
		return eval(new PVPair[] {pair});
	}

	/** Does the constraint hold with these two values; true while other parameters are unknown. */
	public boolean eval(PVPair first, PVPair second) {
		return eval(new PVPair[] {first, second});
	}

	private boolean eval(PVPair[] pairs) {
		HashMap<String, String> env = new HashMap<String, String>();
		for (PVPair pair : pairs)
			env.put(pair.param.getName(), pair.param.getValue(pair.value));
		try {
			return (Boolean) getExpression().evaluate(env);
		} catch (IllegalStateException | NumberFormatException unboundOrNoNumber) {
			return true;
		}
	}

	/**
	 * Does the constraint hold with these value indices, one per parameter of getParams; a value
	 * of a number parameter that is no number, such as an invalid value, is not judged.
	 */
	public boolean eval(int[] valueIndices) {
		HashMap<String, String> env = new HashMap<String, String>();
		for (int i = 0; i < params.size(); i++)
			env.put(params.get(i).getName(), params.get(i).getValue(valueIndices[i]));
		try {
			return (Boolean) getExpression().evaluate(env);
		} catch (NumberFormatException noNumber) {
			return true;
		}
	}

	/**
	 * A hidden parameter whose values are the value combinations, in getParams order, that
	 * satisfy the constraint.
	 */
	public Parameter getHiddenParameter() {
		if (hiddenParameter == null) {
			ArrayList<String[]> allowed = new ArrayList<String[]>();
			// Walks every value combination like an odometer, with the last parameter turning
			// fastest. Example: domain sizes 2 and 3 give 00, 01, 02, 10, 11, 12, six evaluations.
			int[] idx = new int[params.size()];
			// With no parameters the loop never runs, and the hidden parameter gets no values.
			boolean done = params.isEmpty();
			while (!done) {
				if (eval(idx)) {
					String[] values = new String[idx.length];
					for (int i = 0; i < idx.length; i++)
						values[i] = params.get(i).getValue(idx[i]);
					allowed.add(values);
				}
				done = true;
				// Carry: an index that reaches its domain size wraps to 0 and the one to its left
				// steps. When the first index wraps, every combination has been seen.
				for (int i = idx.length - 1; i >= 0 && done; i--) {
					if (++idx[i] < params.get(i).getDomainSize())
						done = false;
					else
						idx[i] = 0;
				}
			}
			hiddenParameter = new Parameter("hidden: " + text);
			hiddenParameter.setID(nextHiddenID--);
			hiddenParameter.setHiddenVariable(true);
			hiddenParameter.setHiddenParamValues(allowed);
		}
		return hiddenParameter;
	}

	public HiddenParameterHelper getHiddenParameterHelper() {
		return helper;
	}

	/** Finds a parameter's place in the value combinations of the hidden parameter. */
	public class HiddenParameterHelper {
		public int getParamPosition(Parameter param) {
			for (int i = 0; i < params.size(); i++) {
				// Matches by ID, not by object identity.
				if (params.get(i).getID() == param.getID())
					return i;
			}
			return -1;
		}
	}

	@Override
	public String toString() {
		return text;
	}
}
