/*
 * TupleList tracks the coverage of every value combination of one group of parameters, storing
 * each combination as a single mixed-radix index into a flat state array, where 0 is missing, 1 is
 * covered and 2 is set aside as valid. makeTuple and getIndex convert between an index and a
 * full-width tuple with -1 in unused columns. A cursor walks the array through peekNextTuple, then
 * coverNextTuple or setNextTupleAsValid, and resetValidTuples rewinds it. Missing counts are kept
 * per value of the group's last parameter.
 */
package edu.torvilio.cse.fireeye.service.engine;

public class TupleList {
	private int currentPos = 0;
	private int size;
	private int[] tuples;	//coverage state of each tuple
	/**
	 * offsets[i] is the product of the domain sizes of the first i group parameters, so the last
	 * entry equals size.
	 */
	private int[] offsets;	//offsets for calculation
	/**
	 * Shared buffer: every makeTuple call overwrites it, so callers must copy a tuple they keep.
	 */
	private int[] retTuple;	//reused for return tuple
	private int[] paramIdx;
	private int[] domainSizes;
	private int[] missingCounts;
	private int missingCount;
	private int combosForEachValue;
	
	public TupleList(int[] maxValues, int[] group) {
		domainSizes = maxValues;
		paramIdx = group;
		retTuple = new int[maxValues.length];		
		offsets = new int[group.length + 1];
		size = 1;
		offsets[0] = 1;
		int i = 0;		
		for( int p : group ){
			size *= maxValues[p];
			offsets[++i] = size; 
		}		
		tuples = new int[size];
		int lastParam = group[ group.length - 1 ];
		int lastDomain = maxValues[lastParam];
		missingCounts = new int[lastDomain];		
		missingCount = 0;
		// The last group parameter is the most significant digit, so each of its values owns one
		// contiguous block of this many indices, and idx / combosForEachValue gives that value.
		combosForEachValue = size / lastDomain;
		for( i = 0; i < lastDomain; i++ ){
			missingCounts[i] = combosForEachValue; //since its a full combinatorial coverage, for every value, there are size/lastDomain missing tuples
			missingCount += missingCounts[i];
		}		
	}
	
	public int getMissingCount( int v ){
		return missingCounts[v];
	}
	
	public int getMissingCount(){
		return missingCount;
	}
	
	public void decreaseMissingCount( int v ){
		missingCounts[v]--;
		missingCount--;
	}
	
	/**
	 * Decodes idx with the first group parameter as the least significant digit. With domains
	 * {5,4,4,3,3,2,2} and group {1,3,6}, idx 17 gives column 1 = 17%4 = 1, then 4%3 = 1 for column
	 * 3, then 1%2 = 1 for column 6.
	 */
	public int[] makeTuple( int idx ){
		for( int i = 0; i < retTuple.length; i++ ){
			retTuple[i] = -1;
		}
		for( int j = 0; j < paramIdx.length; j++ ){
			int i = paramIdx[j];
			retTuple[i] = idx%domainSizes[i];
			idx /= domainSizes[i];
		}
		return retTuple;
	}
	
	/**
	 * Inverse of makeTuple: 1*1 + 4*1 + 12*1 = 17 for the example tuple. It returns -1 if any
	 * group column is unassigned.
	 */
	public int getIndex( int[] test ){
		int idx = 0;
		int i = 0;
		for( int j: paramIdx ){			
			if( test[j] == -1 ){
				return -1;
			}			
			idx += offsets[i++] * test[j];
		}
		return idx;
	}
	
	/**
	 * Advances the cursor past covered and set-aside entries. It leaves the cursor on the found
	 * entry so the next cover or set-aside call acts on it.
	 */
	public int[] peekNextTuple(){		
		while( currentPos < size && tuples[ currentPos ] != 0 ){
			currentPos++;
		}		
		if( currentPos < size ){
			return makeTuple(currentPos);
		}
		return null;
	}
	
	/**
	 * Only compares the cursor with size, so it can return true while peekNextTuple still finds
	 * nothing.
	 */
	public boolean hasMissingTuple(){
		if( currentPos < size ){
			return true;
		}
		return false;
	}
		
	//we call coverNextTuple() after call peekNextTuple()
	public void coverNextTuple(){
		// The cursor is assumed to sit where peekNextTuple left it. An already covered entry
		// leaves the cursor and counts unchanged.
		if( currentPos < size && tuples[ currentPos ] != 1 ){
			tuples[ currentPos ] = 1;
			decreaseMissingCount( currentPos / combosForEachValue );
			currentPos++;
		}
	}
	
	public void setNextTupleAsValid(){
		if( currentPos < size ){
			tuples[ currentPos++ ] = 2;
		}
	}
	
	/**
	 * Turns set-aside entries back into missing ones and rewinds the cursor so they are offered
	 * again.
	 */
	public void resetValidTuples(){
		for( int i = 0; i < size; i++ ){
			if( tuples[i] == 2 ){
				tuples[i] = 0;
			}
		}
		currentPos = 0;
	}
	
	public boolean setCover( int idx ){
		if( tuples[idx] == 0 ){
			tuples[idx] = 1;
			decreaseMissingCount( idx / combosForEachValue );
			return true;
		}
		return false;		
	}
	
	public boolean isCovered(int idx){
		if( tuples[idx] == 0 ){
			return false;
		}
		return true;
	}
	
	public static void main( String[] args ){
		int[] domains = new int[]{5, 4, 4, 3, 3, 2, 2};
		int[] params = new int[]{1, 3, 6};
		TupleList tt = new TupleList( domains, params );
		for( int i = 0; i < 24; i++ ){
			int[] t = tt.makeTuple(i);			
			System.out.print(i + ", [");
			for( int c: t ){				
				if( c == -1 ){
					System.out.print( "*, " );
				}
				else{
					System.out.print( c + ", ");
				}
			}
			System.out.println( "], " + tt.getIndex(t) + "," + (tt.getIndex(t)/12));
		}
	}

	public int[] getParamIdx() {
		return paramIdx;
	}

	public void setParamIdx(int[] paramIdx) {
		this.paramIdx = paramIdx;
	}	
	
	/**
	 * Counts missing tuples whose first k columns in maxParamCols hold the values in
	 * maxParamValueIdxs and whose column param holds valueIdx. A column outside the group decodes
	 * to -1, so it matches no non-negative value.
	 */
	public int countUncoveredTuplesRelatedByValueOfParam(int[] maxParamCols, int[] maxParamValueIdxs, 
													int k, int param, int valueIdx ){
		int count  = 0;
		for( int idx=0; idx < size; idx ++ ){
			if( tuples[idx] == 0 ){
				int[] tuple = makeTuple( idx );
				//important to check if the previous assigned value parts matches tuple
				boolean previousParamsFit = true;
				for( int i = 0; i < k; i++ ){
					if( tuple[maxParamCols[i]] != maxParamValueIdxs[i] ){
						previousParamsFit = false;
						break;
					}					
				}
				if( previousParamsFit == true && tuple[param] == valueIdx ){
					count++;
				}
			}
		}
		return count;		
	}

	public TupleList backup() {
		// The constructor's fresh arrays are replaced by copies of this list's state. domainSizes
		// and paramIdx are passed as the same array references.
		TupleList ret = new TupleList(domainSizes, paramIdx);
		ret.currentPos = currentPos;
		ret.tuples = tuples.clone();
		ret.offsets = offsets.clone();
		ret.missingCounts = missingCounts.clone();
		ret.missingCount = missingCount;
		ret.combosForEachValue = combosForEachValue;
		return ret;
	}

}
