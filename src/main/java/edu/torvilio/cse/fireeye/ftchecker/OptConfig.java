/*
 * Holds one lazily created, shared set of switches that steer how forbidden tuples are derived and
 * pruned; FTUtils and MFTChecker read them through getInstance().
 */
package edu.torvilio.cse.fireeye.ftchecker;

public class OptConfig {
	//configurations for FT reduction strategies
	
	public static enum SortParamByFT {NO_SORT, ASCENDING, DESCENDING};

	/**
	 * TUPLE makes MFTChecker.deriveAll drain a size-ordered queue of tuples; PARAM hands the work
	 * to deriveAll2, which derives parameter by parameter.
	 */
	public static enum IterationLevel {TUPLE, PARAM}; 
	
	public SortParamByFT mSortParamByFT;
		
	public IterationLevel mIterationLevel;
	
	/**
	 * When true, simplify runs after each parameter group instead of once at the end.
	 */
	public boolean mSimplifyAggressively;
	
	public boolean mRemoveNewFTAggressively;
	
	private static OptConfig instance = null;
	
	protected OptConfig() {
		mRemoveNewFTAggressively = true;
		mSimplifyAggressively = true;
		mIterationLevel = IterationLevel.PARAM;
		mSortParamByFT = SortParamByFT.NO_SORT;
	}

	public static OptConfig getInstance() {
		if (instance == null)
			instance = new OptConfig();
		return instance;
	}

	/**
	 * Restores exactly the values the constructor sets.
	 */
	public void reset() {
		mSortParamByFT = SortParamByFT.NO_SORT;
		mIterationLevel = IterationLevel.PARAM;
		mSimplifyAggressively = true;
		mRemoveNewFTAggressively = true;		
	}
	
	public void print() {
		System.out.println("SortParamByFT = " + mSortParamByFT);
		System.out.println("IterationLevel = " + mIterationLevel);
		System.out.println("SimplifyAggressively = " + mSimplifyAggressively);
		System.out.println("RemoveNewFTAggressively = " + mRemoveNewFTAggressively);			
	}	
}
