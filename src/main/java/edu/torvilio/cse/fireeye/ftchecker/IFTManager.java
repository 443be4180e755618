/*
 * Declares a constraint checker that is set up with per-parameter domain sizes, fed forbidden
 * tuples, then asked whether tests are valid.
 */
package edu.torvilio.cse.fireeye.ftchecker;

import edu.torvilio.cse.fireeye.service.constraint.ConstraintManagerInterface;

import java.util.ArrayList;

public interface IFTManager extends ConstraintManagerInterface {
	
		
	public void init(int[] domains);
	
	public void addForbiddenTuple(int[] tuple);
	
	public int numOfConstraints();
	
	public boolean isValid(int[] test);
	
	/**
	 * MFTChecker's version checks only the forbidden tuples that hold test's value at param.
	 */
	public boolean isValid(int[] test, int param);
	
	public boolean isValid(int[] test, ArrayList<Integer> changedCols);
	
}
