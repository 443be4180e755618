package edu.torvilio.cse.fireeye.ftchecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class FTUtils {
	//configuration
	public static int nParams = 0;
	
	/**
	 * Prints a size histogram as "size:count, " for the sizes that occur, e.g. "2:5, 3:1, ".
	 */
	public static void printLength(List<TupleInOrder> tuples) {
		int[] count = new int[nParams + 1];
		for(TupleInOrder t : tuples) {
			count[t.size]++;
		}
		for (int i = 0; i < count.length; i++) {
			if (count[i] > 0) {
				System.out.print(i + ":" + (count[i]) + ", ");
			}
		}
		System.out.println();
	}
	
	/**
	 * Lists every index vector of a mixed-radix space, last position fastest. For dims {2,3} there
	 * are 6 rows, and row 4 is {1,1}. A zero dim gives no rows; empty dims throws on p[0].
	 */
	public static int[][] combination(int[] dims) {
		int[] p = dims.clone();
		// p[i] becomes the product of dims[i..end], e.g. {2,3} -> {6,3}; the product must fit in
		// an int.
		for (int i = dims.length - 2; i >= 0; i--) {
			p[i] *= p[i+1];
		}
		int[][] comb = new int[p[0]][dims.length];
		for (int i = 0; i < p[0]; i++) {
			for (int j = 0; j < dims.length - 1; j++) {
				comb[i][j] = (i/p[j+1] % dims[j]);
			}
			comb[i][dims.length - 1] = (i % dims[dims.length - 1]);
		}
		return comb;
	}
	
	/**
	 * Create a TupleInOrder from int[] array,
	 * where each -1 represents a wildcard
	 */
	public static TupleInOrder makeTuple(int[] test) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < test.length; i++) {
			if (test[i] != -1) {
				list.add(i);
				list.add(test[i]);
			}
		}		
		return new TupleInOrder(list);		
	}
	
	public static void sortBySize(List<TupleInOrder> tuples) {
		Collections.sort(tuples, new Comparator<TupleInOrder>() {
			@Override
			public int compare(TupleInOrder t1, TupleInOrder t2) {
				return t1.size - t2.size;
			}	
		});		
	}
	
	public static void sortBySizeReversed(List<TupleInOrder> tuples) {
		Collections.sort(tuples, new Comparator<TupleInOrder>() {
			@Override
			public int compare(TupleInOrder t1, TupleInOrder t2) {
				return t2.size - t1.size;
			}	
		});		
	}
		
	/**
	 * Sort a list of tuples first by size, and secondarily by names of the parameters.
	 * After sorting, tuples with two parameters (e.g., A, B) will come before tuplies with three parameters (e.g., A, D, E). 
	 * For the tuples with the same size, sort them by A and D first, and then sort them by B and E.
	 * @param tuples, a list of tuples
	 */
	public static void sort(ArrayList<TupleInOrder> tuples) {
		Collections.sort(tuples, new Comparator<TupleInOrder>() {
			@Override
			public int compare(TupleInOrder t1, TupleInOrder t2) {
				if (t1.size != t2.size) {
					return t1.size - t2.size;
				} else {
					for (int i = 0; i < t1.size; i++) {
						int p1 = t1.getParam(i);
						int v1 = t1.getValue(i);
						int p2 = t2.getParam(i);
						int v2 = t2.getValue(i);
						if (p1 != p2) {
							return p1 - p2;
						} else if (v1 != v2) {
							return v1 - v2;					
						}
					}
				}
				return 0;
			}
		});
	}
			
	/**
	 * For the given list of values of each parameter, create all possible combinations. 
	 * Each combination must be valid; i.e., valid value selection with no conflicts.
	 * @param valueGroup, a list of valid values of each parameter
	 * @return a list of valid combinations 
	 */
	public static ArrayList<TupleInOrder> getAllCombinations(int param, ArrayList<ArrayList<TupleInOrder>> valueGroup, int specifiedValue, TupleInOrder specifiedTuple) {
		ArrayList<TupleInOrder> tuples = new ArrayList<>();
		if (specifiedValue != -1) {
			tuples.add(specifiedTuple);
		} else {
			// with no specified tuple, the empty seed lets the first group's candidates in
			tuples.add(new TupleInOrder());
		}
		int[] array = new int[FTUtils.nParams];
		
		//put the parameter with less valid values first		
		ArrayList<Integer> values = new ArrayList<>();
		for (int i = 0; i < valueGroup.size(); i++) {
			values.add(i);
		}
		// Orders group indexes by how many candidates each group has, so small groups multiply the
		// partial list first.
		Collections.sort(values, new Comparator<Integer>() {
			//notice: the compare is based on input parameter values, not the index		
			@Override
			public int compare(Integer t1, Integer t2) {
				return valueGroup.get(t1).size() - valueGroup.get(t2).size();
			}			
		});
				
		for (int i = 0; i < valueGroup.size(); i++) {
			int value = values.get(i);
			if (value == specifiedValue) continue;
			ArrayList<TupleInOrder> newTuples = new ArrayList<>();
			ArrayList<TupleInOrder> list = valueGroup.get(value);
			for (TupleInOrder partial : tuples) {
				//array holds the values of partial, except for param
				Arrays.fill(array, -1);
				for (int j = 0; j < partial.size; j++) {
					if (partial.getParam(j)!= param) {
						array[partial.getParam(j)] = partial.getValue(j);
					}
				}
				for (TupleInOrder t : list) {
					TupleInOrder newTuple = partial.combine(t, param);
					// combine returns null on a value conflict; the contains check keeps equal
					// combinations from being added twice.
					if (newTuple == null || newTuples.contains(newTuple)) continue;
					// A combination stays weighted if either of its parts was.
					newTuple.weight = Math.max(t.weight, partial.weight);
					newTuples.add(newTuple);					
				}				
			}
			tuples = newTuples;
			// Pruning covered tuples after each group keeps the next cross product small.
			simplify(tuples);
		} 
		return tuples;
	}
	
	/**
	 * For the given list of values of each parameter, create all possible combinations. 
	 * Each combination must be valid; i.e., valid value selection with no conflicts.
	 * @param valueGroup, a list of valid values of each parameter
	 * @return a list of valid combinations 
	 */
	public static ArrayList<TupleInOrder> getAllCombinations3(FTGroup group, int param, ArrayList<ArrayList<TupleInOrder>> valueGroup, int specifiedValue, TupleInOrder specifiedTuple) {
		ArrayList<TupleInOrder> tuples = new ArrayList<>();
		if (specifiedValue != -1) {
			tuples.add(specifiedTuple);
		}
						
		ArrayList<Integer> values = new ArrayList<>();
		for (int i = 0; i < valueGroup.size(); i++) {
			values.add(i);
		}
		
		for (int i = 0; i < valueGroup.size(); i++) {
			int value = values.get(i);
			if (value == specifiedValue) continue;
			ArrayList<TupleInOrder> newTuples = new ArrayList<>();
			ArrayList<TupleInOrder> list = valueGroup.get(value);
			for (TupleInOrder partial : tuples) {
				for (TupleInOrder t : list) {
					TupleInOrder newTuple = partial.combine(t, param);
					//if we use aggressive removal, then we never need to derive the represented tuple 
					if (newTuple == null || (OptConfig.getInstance().mRemoveNewFTAggressively && group.represents(newTuple))) continue;
					newTuple.weight = Math.max(t.weight, partial.weight);
					newTuples.add(newTuple);					
				}				
			}
			tuples = newTuples;
			if (OptConfig.getInstance().mSimplifyAggressively)
				simplify(tuples);
		} 
		//whatever we choose, we still need to simplify for reduction since there may be duplicates in tuples
		if (!OptConfig.getInstance().mSimplifyAggressively)
			simplify(tuples);
		//if we remove aggressively, there is no represents tuples in tuples;
		//if we do not remove aggressively, we need to manually remove them. 
		if (!OptConfig.getInstance().mRemoveNewFTAggressively) {
			for (Iterator<TupleInOrder> it = tuples.iterator(); it.hasNext();) {
				if (group.represents(it.next())) {
					it.remove();
				}
			}
		}
		
		return tuples;
	}
	
	/**
	 * For the given list of values of each parameter, create all possible combinations. 
	 * Each combination must be valid; i.e., valid value selection with no conflicts.
	 * @param valueGroup, a list of valid values of each parameter
	 * @return a list of valid combinations 
	 */
	public static ArrayList<TupleInOrder> getAllCombinations2(int param, ArrayList<ArrayList<TupleInOrder>> valueGroup, int specifiedValue, TupleInOrder specifiedTuple) {
		ArrayList<TupleInOrder> tuples = new ArrayList<>();
		if (specifiedValue != -1) {
			tuples.add(specifiedTuple);
		}
		int[] sizes = new int[valueGroup.size()];
		for (int i = 0; i < sizes.length; i++) {
			//TODO: we may want to check whether valueGroup can be null, e.g., some parameters may have no new valid values
			sizes[i] = valueGroup.get(i).size();
		}
		int[][] index = combination(sizes);	
		
		for (int i = 0; i < index.length; i++) {
			TupleInOrder newTuple = specifiedTuple;
			for (int j = 0; j < index[0].length; j++) {
				// In column param, the entry at index specifiedValue is not combined again, since
				// specifiedTuple already holds it.
				if (j != param || index[i][j] != specifiedValue) {
					newTuple = newTuple.combine(valueGroup.get(j).get(index[i][j]), param);
					if (newTuple == null) break;
				}
			}
			if (newTuple != null) {
				tuples.add(newTuple);				
			}
		}
		simplify(tuples);
		return tuples;
	}
	
	public static ArrayList<TupleInOrder> getAllCombinations(int param, ArrayList<ArrayList<TupleInOrder>> valueGroup) {
		return getAllCombinations(param, valueGroup, -1, null);
	}
	
	/**
	 * Remove tuples that are either exact duplicates or covered by other tuples in the list
	 * @param tuples
	 */
	public static void simplify(ArrayList<TupleInOrder> tuples) {
		for (int i = 0; i < tuples.size(); i++) {
			for (int j = i+1; j < tuples.size(); j++) {
				TupleInOrder a = tuples.get(i);
				TupleInOrder b = tuples.get(j);
				if (a.covers(b)) {
					tuples.remove(i);
					// Stepping i back and breaking rechecks the element that shifted into slot i
					// against all later ones.
					i--;
					break;
				} else if (b.covers(a)) {
					tuples.remove(j);
					// Stepping j back keeps the element shifted into slot j from being skipped.
					j--;
				}
			}
		}
	}
	
	/**
	 * Merges t2 into a copy of array, ignoring param, and returns null on conflict. array {1,-1,0}
	 * with t2 (1,2) gives pairs [0,1, 1,2, 2,0]. The clone leaves the caller's array untouched.
	 */
	public static TupleInOrder makeTuple(int[] array, TupleInOrder t2, int param) {
		int[] array1 = array.clone();
		int len = 0;
		for (int v : array) {
			if (v != -1) len++;
		}
		for (int i = 0; i < t2.size; i++) {
			int p = t2.getParam(i);
			int v = t2.getValue(i);
			
			if (p == param) continue;
			
			if (array1[p] == -1) {
				array1[p] = v;
				len++;
			} else {
				if (array1[p] != v) return null;
			}
		}
		
		int[] newarray = new int[len*2];
		int j = 0;
		for (int i = 0; i < array1.length; i++) {
			if (array1[i] != -1) {
				newarray[j++] = i;
				newarray[j++] = array1[i];
			}
		}
		
		return new TupleInOrder(newarray);
	}
	
	/**
	 * While the method getAllCombinations3(FTGroup group, int param, ArrayList<ArrayList<TupleInOrder>> valueGroup, int specifiedValue, TupleInOrder specifiedTuple)
	 * can achieve similar functionality, e.g.,
	 * due to aggressive removal, it is possible that getAllCombinations3 generates less tuples.
	 * Since we need newly introduced, maybe we can indeed use weight; 
	 *   when we add tuples, only add weighted ones; at the end, reset weight to be 0?
	 * @param param
	 * @param valueGroup
	 * @return
	 */
	public static ArrayList<TupleInOrder> getAllCombinationsWithWeight(int param, ArrayList<ArrayList<TupleInOrder>> valueGroup) {
		ArrayList<TupleInOrder> newTuples = new ArrayList<>();
		int[] sizes = new int[valueGroup.size()];
		for (int i = 0; i < sizes.length; i++) {
			//TODO: we may want to check whether valueGroup can be null, e.g., some parameters may have no new valid values
			sizes[i] = valueGroup.get(i).size();
		}
		int[][] index = combination(sizes);	
		for (int i = 0; i < index.length; i++) {
			//at least one param has weighted value; find its combination
			//each weighted tuple must appear in the index location, otherwise it is covered by the combination of other sets
			boolean isNew = false;
			for (int j = 0; j < index[0].length; j++) {
				if (valueGroup.get(j).get(index[i][j]).weight > 0) {
					isNew = true;
					break;
				}
			}			
			if (isNew) {
				TupleInOrder newTuple = valueGroup.get(0).get(index[i][0]);
				for (int j = 1; j < index[0].length; j++) {
					newTuple = newTuple.combine(valueGroup.get(j).get(index[i][j]), param);
					if (newTuple == null) break;
				}
				if (newTuple != null) {
					newTuple.weight = 1;
					newTuples.add(newTuple);				
				}
			}
		}
		simplify(newTuples);
		return newTuples;		
	}

	
	/**
	 * For the given list of values of each parameter, create all possible combinations. 
	 * Each combination must be valid; i.e., valid value selection with no conflicts.
	 * @param valueGroup, a list of valid values of each parameter
	 * @return a list of valid combinations 
	 */
	public static ArrayList<TupleInOrder> getWeightedCombinationsBatch(FTGroup group, int param, ArrayList<ArrayList<TupleInOrder>> valueGroup, boolean forNFT) {
		ArrayList<Integer> values = new ArrayList<>();
		for (int i = 0; i < valueGroup.size(); i++) {
			values.add(i);
		}		
		ArrayList<TupleInOrder> tuples = new ArrayList<>();
		// The empty seed tuple lets the first group's candidates pass into the list unchanged.
		tuples.add(new TupleInOrder());
		
		for (int i = 0; i < valueGroup.size(); i++) {
			int value = values.get(i);
			ArrayList<TupleInOrder> newTuples = new ArrayList<>();
			ArrayList<TupleInOrder> list = valueGroup.get(value);
			for (TupleInOrder partial : tuples) {
				for (TupleInOrder t : list) {
					TupleInOrder newTuple = partial.combine(t, param);
					//no weighted value; no newly introduced tuple; or removable
					if (newTuple == null || (forNFT && newTuple.size > Math.max(t.size, partial.size))) continue;
					newTuple.weight = Math.max(t.weight, partial.weight);
					// At the last group, a combination with weight 0 is dropped, so each result
					// uses at least one weighted tuple.
					if ((newTuple.weight == 0 && i == valueGroup.size() -1) || (OptConfig.getInstance().mRemoveNewFTAggressively && group.represents(newTuple)))
						continue;									
					newTuples.add(newTuple);					
				}				
			}
			tuples = newTuples;
			if (OptConfig.getInstance().mSimplifyAggressively)
				simplify(tuples);
		} 
		//whatever we choose, we still need to simplify for reduction since there may be duplicates in tuples
		if (!OptConfig.getInstance().mSimplifyAggressively)
			simplify(tuples);
		//if we remove aggressively, there is no represents tuples in tuples;
		//if we do not remove aggressively, we need to manually remove them. 
		if (!OptConfig.getInstance().mRemoveNewFTAggressively) {
			for (Iterator<TupleInOrder> it = tuples.iterator(); it.hasNext();) {
				if (group.represents(it.next())) {
					it.remove();
				}
			}
		}
		return tuples;
	}
	
	/**
	 * find the open tuples and remove them from the input list
	 * @param inputTuples
	 * @return the list of open tuples
	 */
	public static ArrayList<TupleInOrder> findOpenTuples(int[] domains, ArrayList<TupleInOrder> inputTuples) {
		ArrayList<TupleInOrder> openTuples = new ArrayList<>();
		ArrayList<HashSet<Integer>> count = new ArrayList<>();
		for (int dom : domains) {
			HashSet<Integer> set = new HashSet<>();
			count.add(set);
		}
		for (TupleInOrder t : inputTuples) {
			for (int i = 0; i < t.size; i++) {
				int param = t.getParam(i);
				int value = t.getValue(i);
				count.get(param).add(value);			
			}
		}
		for (Iterator<TupleInOrder> it = inputTuples.iterator(); it.hasNext();) {
			TupleInOrder t = it.next();
			boolean isOpen = false;
			for (int i = 0; i < t.size; i++) {
				int param = t.getParam(i);
				if (domains[param] > count.get(param).size()) {
					isOpen = true;
					break;
				}
			}
			if (isOpen) {
				it.remove();
				openTuples.add(t);
			}
		}
		return openTuples;
	}

	
	/**
	 * Maps each value of each parameter to a representative. Two values whose sets of remaining
	 * tuples are equal share the lower index; for a domain of 3 where values 0 and 2 match, the
	 * map is {0,1,0}. TupleInOrder equality decides set membership.
	 */
	public static ArrayList<int[]> reduceDomain(int[] domains, ArrayList<TupleInOrder> tuples) {
		ArrayList<int[]> indexMap = new ArrayList<>();
		//TODO: make int mapping
		ArrayList<ArrayList<HashSet<TupleInOrder>>> map = new ArrayList<>();
		for (int d : domains) {
			int[] list = new int[d];
			ArrayList<HashSet<TupleInOrder>> sets = new ArrayList<>();
			for (int i = 0; i < d; i++) {
				list[i] = i;
				HashSet<TupleInOrder> set = new HashSet<>();
				sets.add(set);
			}
			indexMap.add(list);
			map.add(sets);
		}
		
		for (TupleInOrder t : tuples) {
			for (int i = 0; i < t.size; i++) {
				int p = t.getParam(i);
				int v = t.getValue(i);
				HashSet<TupleInOrder> set = map.get(p).get(v);
				set.add(t.makeTupleByExcludingParamValue(p, v));
			}
		}
		
		int changed = 0;
		
		for (int i = 0; i < map.size(); i++) {
			for (int j = 1; j < map.get(i).size(); j++) {
				for (int k = 0; k < j; k++) {
					// A value used by no tuple has an empty set and never becomes a
					// representative.
					if (map.get(i).get(k).size() > 0 && indexMap.get(i)[k] != indexMap.get(i)[j]) {
						HashSet<TupleInOrder> set1 = map.get(i).get(k);
						HashSet<TupleInOrder> set2 = map.get(i).get(j);
						if (set1.equals(set2)) {
							// Copying k's mapping rather than k makes j follow k to the lowest
							// equal value.
							indexMap.get(i)[j] = indexMap.get(i)[k];
							changed++;
							break;
						}
					}
				}
			}
		}
		
		System.out.println("domain reduced " + changed);		
		
		return indexMap;
	}
}
