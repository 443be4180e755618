/*
 * Contract for a constraint checker. init builds it from parameters and reports success. The
 * isValid overloads then check a Tuple or an int array, optionally with one or several free index
 * positions.
 */
package edu.torvilio.cse.fireeye.service.constraint;

import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.service.engine.Tuple;

import java.util.ArrayList;

public interface ConstraintManagerInterface{

	public boolean init(ArrayList<Parameter> params);
	
	public void debug();
		
	public int numOfConstraints();
	
	public boolean isSolvable();
	
	public boolean isValid(Tuple testCandidate);

	public boolean isValid(int[] tupleArray, int freeIndex);

	public boolean isValid(int[] tupleArray);

	public boolean isValid(int[] tupleArray, ArrayList<Integer> freeIndex);	
}
