package edu.torvilio.cse.fireeye.ftchecker;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of forbidden tuples kept minimal: no tuple covers another. Derivation resolves on a
 * parameter: when every value of it is in some forbidden tuple, any consistent union of one such
 * tuple per value, without that parameter, is forbidden too. Done to a fixed point, a partial
 * test can be completed iff it covers no tuple of the group.
 */
public class FTGroup {
	private int[] mDomains;
	/** Every tuple of the group. */
	public ArrayList<TupleInOrder> mAllTuples = new ArrayList<TupleInOrder>();
	/** The tuples holding each (param, value), indexed param then value. */
	private ArrayList<ArrayList<ArrayList<TupleInOrder>>> mByValue = new ArrayList<>();
	private boolean mInvalid = false;

	/**
	 * @param domains the domain size of each parameter
	 * @param tuples forbidden tuples to start with, or null
	 */
	public FTGroup(int[] domains, List<TupleInOrder> tuples) {
		mDomains = domains;
		for (int d : domains) {
			ArrayList<ArrayList<TupleInOrder>> lists = new ArrayList<>();
			for (int v = 0; v < d; v++)
				lists.add(new ArrayList<TupleInOrder>());
			mByValue.add(lists);
		}
		if (tuples != null) {
			for (TupleInOrder t : tuples)
				add(t);
		}
	}

	/**
	 * Adds a tuple unless the group already represents it or holds it; the tuples it covers
	 * leave the group. Returns whether it was added.
	 */
	public boolean add(TupleInOrder t) {
		// A tuple that covers one already in the group is forbidden already, so it is not added.
		// Example: with [0=1] held, [0=1, 2=0] adds nothing.
		for (TupleInOrder g : candidates(t)) {
			if (t.covers(g))
				return false;
		}
		// Walks from the end so that removing index i leaves the indices still to visit unchanged.
		for (int i = mAllTuples.size() - 1; i >= 0; i--) {
			TupleInOrder g = mAllTuples.get(i);
			if (g.covers(t))
				remove(i);
		}
		mAllTuples.add(t);
		for (int i = 0; i < t.size; i++)
			mByValue.get(t.getParam(i)).get(t.getValue(i)).add(t);
		// Every tuple covers the empty tuple, so once it is added the group holds only it, and
		// every later add is refused.
		if (t.size == 0)
			mInvalid = true;
		return true;
	}

	private void remove(int index) {
		TupleInOrder g = mAllTuples.remove(index);
		for (int i = 0; i < g.size; i++)
			mByValue.get(g.getParam(i)).get(g.getValue(i)).remove(g);
	}

	/** The tuples that share a pair with t, or all tuples for an empty t. */
	private List<TupleInOrder> candidates(TupleInOrder t) {
		// The empty tuple shares no pair with anything, so an empty t or an invalid group must
		// check every tuple.
		if (t.size == 0 || mInvalid)
			return new ArrayList<TupleInOrder>(mAllTuples);
		ArrayList<TupleInOrder> rval = new ArrayList<TupleInOrder>();
		for (int i = 0; i < t.size; i++)
			rval.addAll(mByValue.get(t.getParam(i)).get(t.getValue(i)));
		return rval;
	}

	/** True if another tuple of the group, or an equal one, is covered by t, so t adds nothing. */
	public boolean represents(TupleInOrder t) {
		for (TupleInOrder g : candidates(t)) {
			// g != t compares identity, so t itself in the group does not count, but an equal copy
			// does.
			if (g != t && t.covers(g))
				return true;
		}
		return false;
	}

	/** The tuples derived by resolving t with the group on each parameter of t; none is added. */
	public ArrayList<TupleInOrder> derive(TupleInOrder t) {
		ArrayList<TupleInOrder> rval = new ArrayList<TupleInOrder>();
		for (int i = 0; i < t.size; i++) {
			int p = t.getParam(i);
			ArrayList<ArrayList<TupleInOrder>> valueGroup = valueGroup(p);
			if (valueGroup != null)
				rval.addAll(FTUtils.getAllCombinations3(this, p, valueGroup, t.getValue(i), t));
		}
		return rval;
	}

	/**
	 * Resolves on every parameter whose count in changedParams is above zero, combining at least
	 * one tuple of weight 1, and adds the results. Returns the tuples added.
	 */
	public ArrayList<TupleInOrder> derive(int[] changedParams, boolean forNFT) {
		ArrayList<TupleInOrder> rval = new ArrayList<TupleInOrder>();
		// Stops once the group is invalid; nothing more can be derived.
		for (int p = 0; p < changedParams.length && !mInvalid; p++) {
			if (changedParams[p] == 0)
				continue;
			ArrayList<ArrayList<TupleInOrder>> valueGroup = valueGroup(p);
			if (valueGroup == null)
				continue;
			for (TupleInOrder t : FTUtils.getWeightedCombinationsBatch(this, p, valueGroup, forNFT)) {
				if (add(t))
					rval.add(t);
			}
		}
		return rval;
	}

	/** Per value of p, the tuples holding it; null when some value is in none. */
	private ArrayList<ArrayList<TupleInOrder>> valueGroup(int p) {
		ArrayList<ArrayList<TupleInOrder>> rval = new ArrayList<>();
		for (ArrayList<TupleInOrder> list : mByValue.get(p)) {
			if (list.isEmpty())
				return null;
			// Copies, so tuples added or removed during derivation do not change the lists being
			// combined.
			rval.add(new ArrayList<TupleInOrder>(list));
		}
		return rval;
	}

	public List<TupleInOrder> getAllTuples() {
		return mAllTuples;
	}

	public List<TupleInOrder> getTuplesHasValue(int param, int value) {
		return mByValue.get(param).get(value);
	}

	/** True once the empty tuple is forbidden: no test at all is valid. */
	public boolean isInvalid() {
		return mInvalid;
	}

	public void resetWeight(int weight) {
		for (TupleInOrder t : mAllTuples)
			t.weight = weight;
	}

	public int size() {
		return mAllTuples.size();
	}
}
