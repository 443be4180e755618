package edu.torvilio.cse.fireeye.ftchecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Decides validity by matching tests against all minimal forbidden tuples, derived on first use.
 */
public class MFTChecker extends FTChecker {
	
	private FTGroup mAllMFTs;

	public MFTChecker(int[] domains, ArrayList<TupleInOrder> forbiddenTuples) {
		super(domains, forbiddenTuples);
	}
	
	public MFTChecker(int[] domains) {
		super(domains);	
	}
		
	public List<TupleInOrder> getAllMFTs() {
		//init the FTGroup
		if (mAllMFTs == null) {
			mAllMFTs = deriveAll(mInputTuples);
		}
		// Null means derivation was interrupted; mAllMFTs stays null, so a later call derives
		// again.
		if (mAllMFTs == null) return null;
		else
			return mAllMFTs.getAllTuples();
	}
	
	@Override
    public boolean isValid(int[] test) {
		if (mAllMFTs == null) {
			mAllMFTs = deriveAll(mInputTuples);
		}
		// An interrupted derivation leaves mAllMFTs null: nothing is shown valid, and a later call
		// derives again.
		if (mAllMFTs == null) return false;

		TupleInOrder tuple = FTUtils.makeTuple(test);

		//find the first matching minimal tuple
		for (TupleInOrder t : mAllMFTs.mAllTuples) {
			if (tuple.covers(t)) {
				// Setting the weight marks the minimal tuple as hit by a test.
				t.weight = 1;
				return false;
			}
		}
		return true;    
    }
	

	@Override
	public boolean isValid(int[] test, int param) {
		if (mAllMFTs == null) {
			mAllMFTs = deriveAll(mInputTuples);
		}
		if (mAllMFTs == null) return false;

		// Highest assigned parameter; a tuple using a later parameter cannot match, because that
		// parameter is unassigned. An all -1 test leaves it at 0.
		int lastParam = 0;
		for (int i = test.length-1; i >= 0; i--) {
			if (test[i] != -1) {
				lastParam = i;
				break;
			}
		}
		//find the first matching minimal tuple
		if (mConstrained[getIndex(param, test[param])]) {	
			// Only minimal tuples containing the value at param are scanned.
			for (TupleInOrder t : mAllMFTs.getTuplesHasValue(param, test[param])) {
				boolean covered = true;
				//check whether t is contained in the tuple
				for (int i = t.size - 1; i >= 0; i--) {
					int p = t.getParam(i);
					if (p > lastParam || test[p] != t.getValue(i)) {
						covered = false;
						break;
					}
				}
				if (covered) {
					t.weight = 1;
					return false;
				}
					
			}
			return true;
		} else
			return true;
	}


	
    @Override
	public boolean isValid(int[] test, ArrayList<Integer> changedCols) {
    	// Only tuples holding a changed column's value are checked; the test is rejected at the
    	// first changed column that fails.
    	for (int col : changedCols) {
    		//it is not difficult to tell whether the param change will make the tuple invalid
			if (!isValid(test, col))
				return false;
    	}
		return true;
    }
	

	/**
	 * Batch mode, add all tuples in the input array and then process minimal obstructions. 
	 * @param inputTuples
	 * @return the minimal obstruction list
	 */
	public FTGroup deriveAll(final ArrayList<TupleInOrder> inputTuples) {
		// PARAM, the default, derives parameter by parameter in deriveAll2.
		if (OptConfig.getInstance().mIterationLevel == OptConfig.IterationLevel.PARAM)
			return deriveAll2(inputTuples);
		
		final long start = System.currentTimeMillis();

		FTGroup group = new FTGroup(mDomains, null);
		
		// This return also matters because PriorityQueue rejects an initial capacity below 1.
		if (inputTuples.isEmpty()) {
			printfln("No input forbidden tuples.");
			return group;
		}

		//priority: tuple size, smaller first
		final PriorityQueue<TupleInOrder> queue = new PriorityQueue<>(inputTuples.size(), new Comparator<TupleInOrder>() {
			@Override
			public int compare(TupleInOrder t1, TupleInOrder t2) {
				if (t1.size != t2.size) {
					return t1.size - t2.size;
				} else {
					return 0;
				}
			}	
		});
					
		queue.addAll(inputTuples);

		while (!queue.isEmpty()) {
			if(Thread.currentThread().isInterrupted()){
				printfln("interrupted in deriveAll() function!");
				// Callers get null here and must check for it.
				return null;
			}
			TupleInOrder t = queue.poll();
			//we have to add before derivation, enabling the detection of dup''s
			if (group.add(t)) {
				ArrayList<TupleInOrder> derivedTuples = group.derive(t);
				queue.addAll(derivedTuples);
			} else {
				continue;
			}
			// Prints a progress dot every 50 tuples and a newline every 1000.
			if (group.size() % 50 == 0) {
				printf("." + group.size());
			}
			if (group.size() % 1000 == 0) {
				printfln("");
			}
		}	
		final long time = System.currentTimeMillis() - start;
		printfln("\nInput FT = " + inputTuples.size() + ", MFT = " + group.size() + ", time = " + time/(float) 1000 + " s");
		return group;
	}
	
	
	/**
	 * Batch mode for derivation; derive FTs based on Parameter instead of tuples.
	 * I.e., we add the input tuples first; then we add tuples in a batch mode: adding tuples parameter by parameter. 
	 */
	public FTGroup deriveAll2(final ArrayList<TupleInOrder> inputTuples) {
		
		final long start = System.currentTimeMillis();
		
		FTGroup group = new FTGroup(mDomains, null);
		
		if (inputTuples.isEmpty()) {
			printfln("No input forbidden tuples.");
			return group;
		}
		
		// Counts how many weighted tuples mention each parameter; the derivation loop runs while
		// hasChanged reports a change.
		int[] changedParams = new int[mDomains.length];
		for (TupleInOrder t : inputTuples) {
			t.weight = 1;
			for (int i = 0; i < t.size; i++) {
				changedParams[t.getParam(i)]++;
			}
		}
		
		// Sorting puts smaller tuples into the group first.
		FTUtils.sortBySize(inputTuples);
		
		for (TupleInOrder t : inputTuples) {
			group.add(t);
		}
		
		printfln("start MFT generation: " + group.size() + "..");
		while(hasChanged(changedParams)) {
			if(Thread.currentThread().isInterrupted()){
				System.out.println("interrupted in deriveAll2() function!");
				return null;
			}
			ArrayList<TupleInOrder> derivedTuples = group.derive(changedParams, false);
			
			if (group.isInvalid()) {
				return group;
			}
			
			// Weights reset before new tuples are marked, so the next round derives only from this
			// round's unrepresented tuples.
			group.resetWeight(0);
			Arrays.fill(changedParams, 0);
			for (TupleInOrder t : derivedTuples) {
				if (group.represents(t)) continue;
				for (int i = 0; i < t.size; i++) {
					changedParams[t.getParam(i)]++;
				}
				t.weight = 1;			
			}
			
			if (derivedTuples.isEmpty()) {
				printf("Minimal Forbidden Tuples = Input forbidden tuples");
			} else {
				printf(group.size() + "..");				
			}
		}

		long time = System.currentTimeMillis() - start;
		printfln("\nInput FT = " + inputTuples.size() + ", MFT = " + group.size() + ", time = " + time/(float) 1000 + " s");
		return group;
		
	}

}
