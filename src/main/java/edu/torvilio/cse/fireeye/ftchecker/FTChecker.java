package edu.torvilio.cse.fireeye.ftchecker;

import edu.torvilio.cse.fireeye.service.engine.Tuple;

import java.util.ArrayList;

/**
 * A constraint checker over forbidden tuples: parameters are 0..n-1 with the given domain sizes,
 * and a test is an int array with -1 for an unassigned parameter. Subclasses decide validity.
 */
public abstract class FTChecker implements IFTManager {
	protected int[] mDomains;
	protected ArrayList<TupleInOrder> mInputTuples = new ArrayList<TupleInOrder>();
	/** Indexed by getIndex(param, value): does that value appear in a forbidden tuple. */
	protected boolean[] mConstrained;
	/**
	 * mOffsets[p] is where the values of parameter p start in mConstrained. Example: domains 2, 3,
	 * 2 give offsets 0, 2, 5 and 7 slots.
	 */
	private int[] mOffsets;
	private boolean mVerbose = false;

	public FTChecker(int[] domains, ArrayList<TupleInOrder> tuples) {
		init(domains);
		// init must run first, since add writes into mConstrained.
		for (TupleInOrder t : tuples)
			add(t);
	}

	public FTChecker(int[] domains) {
		init(domains);
	}

	@Override
	public void init(int[] domains) {
		mDomains = domains;
		mOffsets = new int[domains.length];
		int total = 0;
		for (int i = 0; i < domains.length; i++) {
			mOffsets[i] = total;
			total += domains[i];
		}
		mConstrained = new boolean[total];
		// Re-initializing drops every tuple added before.
		mInputTuples = new ArrayList<TupleInOrder>();
	}

	@Override
	public boolean init(ArrayList<edu.torvilio.cse.fireeye.common.Parameter> params) {
		int[] domains = new int[params.size()];
		for (int i = 0; i < domains.length; i++)
			domains[i] = params.get(i).getDomainSize();
		init(domains);
		// Always true.
		return true;
	}

	private void add(TupleInOrder t) {
		mInputTuples.add(t);
		for (int i = 0; i < t.size; i++)
			mConstrained[getIndex(t.getParam(i), t.getValue(i))] = true;
	}

	@Override
	public void addForbiddenTuple(int[] tuple) {
		add(FTUtils.makeTuple(tuple));
	}

	/** The position of (param, value) among all values of all parameters. */
	public int getIndex(int param, int value) {
		// value must be below mDomains[param]. A larger value would fall in the slots of the next
		// parameter.
		return mOffsets[param] + value;
	}

	/** True while some entry is above zero. */
	public boolean hasChanged(int[] changedParams) {
		for (int c : changedParams) {
			if (c > 0)
				return true;
		}
		return false;
	}

	@Override
	public int numOfConstraints() {
		return mInputTuples.size();
	}

	@Override
	public boolean isSolvable() {
		// The test with every parameter unassigned: if even that is invalid, no test can be valid.
		return isValid(emptyTest());
	}

	private int[] emptyTest() {
		int[] test = new int[mDomains.length];
		java.util.Arrays.fill(test, -1);
		return test;
	}

	/** Tuples name parameters by ID, which must be their position here. */
	@Override
	public boolean isValid(Tuple testCandidate) {
		int[] test = emptyTest();
		for (edu.torvilio.cse.fireeye.service.engine.PVPair pair : testCandidate.getPairs())
			test[pair.param.getID()] = pair.value;
		return isValid(test);
	}

	@Override
	public void debug() {
		for (TupleInOrder t : mInputTuples)
			System.out.println(t);
	}

	public void printf(String text) {
		if (mVerbose)
			System.out.print(text);
	}

	public void printfln(String text) {
		if (mVerbose)
			System.out.println(text);
	}
}
