package edu.torvilio.cse.fireeye.service.engine;

import edu.torvilio.cse.fireeye.common.Parameter;

import java.util.ArrayList;

/**
 * A set of parameter-value pairs, at most one per parameter.
 */
public class Tuple {
	/**
	 * Pairs keep insertion order. add does not check for a second pair of the same parameter, so
	 * callers must keep that rule.
	 */
	private ArrayList<PVPair> pairs = new ArrayList<PVPair>();

	public Tuple() {
	}

	/** One pair per parameter, with the value at the same position. */
	public Tuple(ArrayList<Parameter> params, int[] values) {
		// values needs at least params.size() entries.
		for (int i = 0; i < params.size(); i++)
			add(new PVPair(params.get(i), values[i]));
	}

	public void add(PVPair pair) {
		pairs.add(pair);
	}

	public ArrayList<PVPair> getPairs() {
		return pairs;
	}

	/** The pair of a parameter, matched by ID, or null when it is absent. */
	public PVPair getPair(Parameter param) {
		for (PVPair pair : pairs) {
			// A parameter object with the same ID finds the pair, even when it is a different
			// object.
			if (pair.param.getID() == param.getID())
				return pair;
		}
		return null;
	}

	public int size() {
		return pairs.size();
	}

	@Override
	public String toString() {
		StringBuffer rval = new StringBuffer("[");
		for (PVPair pair : pairs)
			rval.append(pair.param.getName()).append("=").append(pair.param.getValue(pair.value)).append(pairs.indexOf(pair) < pairs.size() - 1 ? ", " : "");
		return rval.append("]").toString();
	}
}
