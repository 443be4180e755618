package edu.torvilio.cse.fireeye.ftchecker;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A tuple of (parameter, value) pairs kept sorted by parameter, at most one pair per parameter.
 */
public class TupleInOrder {
	/** The number of pairs. */
	public int size;
	/** 0, or 1 for a tuple that is new in the current derivation round or was hit by a test. */
	public int weight;
	private int[] params;
	private int[] values;

	public TupleInOrder() {
		this(new int[0]);
	}

	/** Flat pairs: param, value, param, value, ... in any order. */
	public TupleInOrder(ArrayList<Integer> pairs) {
		this(toArray(pairs));
	}

	/** Flat pairs: param, value, param, value, ... in any order. */
	public TupleInOrder(int[] pairs) {
		// A trailing odd entry is dropped. One pair per parameter is assumed, since valueOf
		// searches the sorted params.
		size = pairs.length / 2;
		Integer[] order = new Integer[size];
		for (int i = 0; i < size; i++)
			order[i] = i;
		// Sorts pair indices by parameter so params comes out ascending. Example: {3,1, 0,2} gives
		// params {0,3} and values {2,1}.
		Arrays.sort(order, (a, b) -> pairs[2 * a] - pairs[2 * b]);
		params = new int[size];
		values = new int[size];
		for (int i = 0; i < size; i++) {
			params[i] = pairs[2 * order[i]];
			values[i] = pairs[2 * order[i] + 1];
		}
	}

	private static int[] toArray(ArrayList<Integer> list) {
		int[] rval = new int[list.size()];
		for (int i = 0; i < rval.length; i++)
			rval[i] = list.get(i);
		return rval;
	}

	public int getParam(int i) {
		return params[i];
	}

	public int getValue(int i) {
		return values[i];
	}

	/** The value of a parameter, or -1. */
	private int valueOf(int param) {
		int i = Arrays.binarySearch(params, param);
		// -1 stands for absent, so no stored value may be -1.
		return i >= 0 ? values[i] : -1;
	}

	/** True if every pair of t is in this tuple. */
	public boolean covers(TupleInOrder t) {
		// A larger tuple cannot fit. The empty tuple is covered by every tuple.
		if (t.size > size)
			return false;
		for (int i = 0; i < t.size; i++) {
			if (valueOf(t.params[i]) != t.values[i])
				return false;
		}
		return true;
	}

	/**
	 * The union of this tuple and t without the pairs of param, or null if they give a parameter
	 * different values.
	 */
	public TupleInOrder combine(TupleInOrder t, int param) {
		ArrayList<Integer> pairs = new ArrayList<Integer>();
		for (int i = 0; i < size; i++) {
			if (params[i] != param) {
				pairs.add(params[i]);
				pairs.add(values[i]);
			}
		}
		for (int i = 0; i < t.size; i++) {
			if (t.params[i] == param)
				continue;
			// A pair already in this tuple with the same value is not repeated; a different value
			// makes the union inconsistent. Example: [0=1, 1=2] with [1=0, 2=1] on param 1 gives
			// [0=1, 2=1].
			int v = valueOf(t.params[i]);
			if (v == -1) {
				pairs.add(t.params[i]);
				pairs.add(t.values[i]);
			} else if (v != t.values[i]) {
				return null;
			}
		}
		return new TupleInOrder(pairs);
	}

	/** A copy without the pair (p, v). */
	public TupleInOrder makeTupleByExcludingParamValue(int p, int v) {
		ArrayList<Integer> pairs = new ArrayList<Integer>();
		for (int i = 0; i < size; i++) {
			if (params[i] != p || values[i] != v) {
				pairs.add(params[i]);
				pairs.add(values[i]);
			}
		}
		return new TupleInOrder(pairs);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TupleInOrder))
			return false;
		TupleInOrder t = (TupleInOrder) o;
		return Arrays.equals(params, t.params) && Arrays.equals(values, t.values);
	}

	@Override
	public int hashCode() {
		// Agrees with equals, which compares the same two arrays.
		return 31 * Arrays.hashCode(params) + Arrays.hashCode(values);
	}

	@Override
	public String toString() {
		StringBuffer rval = new StringBuffer("[");
		for (int i = 0; i < size; i++)
			rval.append(i > 0 ? ", " : "").append(params[i]).append("=").append(values[i]);
		return rval.append("]").toString();
	}
}
