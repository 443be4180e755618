package edu.torvilio.cse.fireeye.service.engine;

import edu.torvilio.cse.fireeye.common.Parameter;

import java.util.ArrayList;

/**
 * Tracks which value combinations of a group of parameters are still missing from a test set.
 * The tree has one level per parameter; a combination is missing while its path ends in a node.
 * A subclass may instead keep the missing combinations of the last parameter on chains that
 * start at head: kid 2v of a node on the last level but one leads to the next node missing value
 * v, kid 2v+1 back to the one before (or to head).
 */
public class TupleTree {
	protected TupleTreeNode root;
	protected TupleTreeNode head;
	protected ArrayList<Parameter> params;
	/** The position of the next tuple for nextTuple, and of the first tuple maybe missing. */
	private long iterator;
	private long firstMissing;
	/**
	 * This is the number of combinations, the product of the domain sizes. Domains 2, 3 and 2 give
	 * 12.
	 */
	private long total = 1;

	public TupleTree(ArrayList<Parameter> params) {
		this.params = params;
		for (Parameter p : params)
			total *= p.getDomainSize();
		init();
	}

	/** Builds the full tree: every combination starts out missing. */
	protected void init() {
		// The root stands for no value (-1). init needs at least one parameter.
		root = new TupleTreeNode(-1, params.get(0).getDomainSize());
		build(root, 0);
	}

	private void build(TupleTreeNode node, int level) {
		for (int v = 0; v < params.get(level).getDomainSize(); v++) {
			// Nodes on the last level get no kids. A missing combination is a non-null kid of a
			// last-but-one node.
			int kids = level + 1 < params.size() ? params.get(level + 1).getDomainSize() : 0;
			TupleTreeNode kid = new TupleTreeNode(v, kids);
			kid.setDad(node);
			node.setKid(v, kid);
			if (kids > 0)
				build(kid, level + 1);
		}
	}

	public ArrayList<Parameter> getParams() {
		return params;
	}

	/** The node reached by every value but the last, or null once it is gone. */
	private TupleTreeNode parentOf(int[] values) {
		TupleTreeNode node = root;
		// Stops at the first absent node and then returns null.
		for (int i = 0; i < values.length - 1 && node != null; i++)
			node = node.getKid(values[i]);
		return node;
	}

	/** Is this combination, one value per parameter, still missing. */
	public boolean isMissing(int[] values) {
		for (int i = 0; i < values.length; i++) {
			// An out-of-range value, including -1 for an absent parameter, is never missing.
			if (values[i] < 0 || values[i] >= params.get(i).getDomainSize())
				return false;
		}
		TupleTreeNode node = parentOf(values);
		int last = values[values.length - 1];
		if (node == null)
			return false;
		// With chains, a node is on a chain while its back link 2v+1 is set; the first node links
		// back to head.
		if (head != null)
			return node.getKid(2 * last + 1) != null;
		return node.getKid(last) != null;
	}

	/** Marks the combination covered; returns whether it was missing. */
	public boolean cover(int[] values) {
		if (!isMissing(values))
			return false;
		TupleTreeNode node = parentOf(values);
		int last = values[values.length - 1];
		if (head != null) {
			TupleTreeNode next = node.getKid(2 * last);
			TupleTreeNode prev = node.getKid(2 * last + 1);
			// The first node on a chain is reached from head's kid v, not from a previous node.
			if (prev == head)
				head.setKid(last, next);
			else
				prev.setKid(2 * last, next);
			if (next != null)
				next.setKid(2 * last + 1, prev);
			// Clearing both links is what makes isMissing false for this combination afterwards.
			node.setKid(2 * last, null);
			node.setKid(2 * last + 1, null);
		} else {
			node.setKid(last, null);
		}
		return true;
	}

	private int[] decode(long index) {
		int[] values = new int[params.size()];
		// Mixed radix with the last parameter fastest. With domains 2, 3, 2, index 7 gives [1, 0,
		// 1].
		for (int i = values.length - 1; i >= 0; i--) {
			int d = params.get(i).getDomainSize();
			values[i] = (int) (index % d);
			index /= d;
		}
		return values;
	}

	private int[] values(Tuple tuple) {
		int[] values = new int[params.size()];
		for (int i = 0; i < values.length; i++) {
			PVPair pair = tuple.getPair(params.get(i));
			// An absent parameter becomes -1, so setCovered on a partial tuple covers nothing.
			values[i] = pair == null ? -1 : pair.value;
		}
		return values;
	}

	public void initializeIterator() {
		iterator = 0;
	}

	/** The next missing tuple after the last one returned, or null at the end. */
	public Tuple nextTuple() {
		while (iterator < total) {
			int[] values = decode(iterator++);
			if (isMissing(values))
				return new Tuple(params, values);
		}
		return null;
	}

	public boolean setCovered(Tuple tuple) {
		return cover(values(tuple));
	}

	/** The first missing tuple, or null when all are covered. */
	public Tuple getNextMissingTuple() {
		while (firstMissing < total) {
			int[] values = decode(firstMissing);
			if (isMissing(values))
				return new Tuple(params, values);
			// This class only ever covers, so a skipped position never becomes missing again.
			firstMissing++;
		}
		return null;
	}

	public void coverNextMissingTuple() {
		Tuple tuple = getNextMissingTuple();
		if (tuple != null)
			setCovered(tuple);
	}

	/** A missing tuple, or null when every tuple is covered. */
	public Tuple isCovered() {
		return getNextMissingTuple();
	}

	@Override
	public String toString() {
		StringBuffer rval = new StringBuffer();
		for (Parameter p : params)
			rval.append(p.getName()).append(" ");
		long missing = 0;
		// Positions before firstMissing are known to be covered. The count still takes time in
		// proportion to total.
		for (long i = firstMissing; i < total; i++) {
			if (isMissing(decode(i)))
				missing++;
		}
		return rval.append(": ").append(missing).append(" missing").toString();
	}
}
