package edu.torvilio.cse.fireeye.service.engine;

import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.common.Relation;
import edu.torvilio.cse.fireeye.util.Util;

import java.util.ArrayList;

/**
 * A relation manager manages a set of relations.
 */
public class RelationManager {
    private ArrayList<Relation> relations = new ArrayList<Relation>();

    /**
     * Return all relations.
     */
    public ArrayList<Relation> getRelations() {
	// This returns the live list, so changes made by the caller affect this manager.
	return relations;
    }

    /**
     * Set relations.
     */
    public void setRelations(ArrayList<Relation> rels) {
	// The given list is kept as is, not copied.
	relations = rels;
    }

    /**
     * Add a relation.
     */
    public void addRelation(Relation relation) {
	relations.add(relation);
    }

    /**
     * Remove all relations.
     */
    public void clear() {
	relations.clear();
    }

    /**
     * Get number of relations.
     */
    public int getNumOfRelations() {
	return relations.size();
    }

    /**
     * Get minimum relation strength
     */
    public int getMinStrength() {
	// With no relations, Integer.MAX_VALUE is returned.
	int min = Integer.MAX_VALUE;
	for (int i=0; i<relations.size(); i++) {
	    if (relations.get(i).getStrength() < min)
		min = relations.get(i).getStrength();
	}
	return min;
    }

    /**
     * Get all possible parameter combinations in int representation
     * based on relations. Warning: exponent time for larger number
     * of parameters and relations.
     */
    public ArrayList<int[]> getAllParamComboIdx(ArrayList<Parameter> params) {
	ArrayList<int[]> rval = new ArrayList<int[]>();
	for (Relation relation : relations) {
	    // current implementation: only need to consider new parameter
	    if (relation.getParams().indexOf(params.get(params.size()-1)) != -1) {
		ArrayList<Integer> sharedIdx = new ArrayList<Integer>();
		for (int i=0; i<params.size(); i++) {
		    if (relation.getParams().indexOf(params.get(i)) != -1)
			sharedIdx.add(i);
		}
		// Relations that share fewer parameters than their strength add nothing. Each relation
		// yields C(k-1, t-1) index arrays, all ending with the new parameter's index. In main, r1
		// (t=2, all six parameters) gives 5 arrays and r2 (t=3, parameters 2..5) gives C(3,2)=3.
		if (sharedIdx.size() >= relation.getStrength())
		    addParamComboIdx(rval, sharedIdx, relation.getStrength());
	    }
	}

	// combinations produced by several relations may overlap
	if (relations.size() > 1)
	    rval = Util.removeRedundantIntArrayElements(rval);


	return rval;
    }

    /**
     * Get number of all parameter combinations.
     */
    public int getNumberOfAllParamCombo(ArrayList<Parameter> params) {
	// C(K_i-1, t_i-1)
	int rval = 0;
	for (Relation relation : relations) {
	    // current implementation: only need to consider new parameter
	    if (relation.getParams().indexOf(params.get(params.size()-1)) != -1) {
		ArrayList<Integer> sharedIdx = new ArrayList<Integer>();
		for (int i=0; i<params.size(); i++) {
		    if (relation.getParams().indexOf(params.get(i)) != -1)
			sharedIdx.add(i);
		}
		// The per-relation counts are summed without removing overlaps, so this can exceed the
		// size of the list getAllParamComboIdx returns. For the main example it gives 5+3=8.
		if (sharedIdx.size() >= relation.getStrength())
		    rval += Combinatorics.nOutOfM(sharedIdx.size()-1, relation.getStrength()-1);
	    }
	}
	return rval;
    }

    /**
     * Based on a set of shared parameter index, return it in int
     * representation.
     */
    private void addParamComboIdx(ArrayList<int[]> rval,
				  ArrayList<Integer> paramsIdx,
				  int strength) {
	ArrayList<int[]> paramCombos = 
	    Combinatorics.getParamCombos(paramsIdx.size()-1, strength-1);

	for (int k = 0; k < paramCombos.size(); k++) {
	    int[] paramCombo = paramCombos.get(k);
	    int[] array = new int[strength];
	    int j = 0;
	    for (int i = 0; i < paramCombo.length; i++) {
		if (paramCombo[i] == 1)
		    array[j++] = paramsIdx.get(i);
	    }

	    // this is the last element
	    array[j] = paramsIdx.get(paramsIdx.size()-1);
	    
	    rval.add(array);
	}
    }

    /**
     * Get a list of parameter combinations based on a set of parameters and
     * existing relations. Only combinations that include the last parameter
     * of the list are returned.
     */
    public ArrayList<ArrayList<Parameter>> getParamCombos
	(ArrayList<Parameter> params) {

	ArrayList<ArrayList<Parameter>> rval = new ArrayList<ArrayList<Parameter>>();

	for (Relation relation : relations) {
	    // current implementation: only need to consider new parameter
	    if (contains(relation.getParams(), params.get(params.size()-1))) {
		// get common parameters between parameter list and relation
		ArrayList<Parameter> sharedParams = getSharedParams(params, relation);
		if (sharedParams.size() >= relation.getStrength()) {
		    ArrayList<ArrayList<Parameter>> groups =
			generateParamGroups(sharedParams, relation.getStrength());
		    
		    groups = filter(groups);

		    // skip groups that are already contained in rval
		    for (ArrayList<Parameter> it1 : groups) {
			boolean dontAdd = false;
			for (ArrayList<Parameter> it2 : rval) {
			    // A group is skipped only if an earlier group already covers it. An earlier group
			    // is never removed when a later one covers it.
			    if (contains(it2,it1)) {
				dontAdd = true;
				break;
			    }
			}
			if (!dontAdd)
			    rval.add(it1);
		    }
		}
	    }
	}
	return rval;
    }

    // Get the common parameters between parameter list and relation.
    ArrayList<Parameter> getSharedParams(ArrayList<Parameter> params,
					 Relation relation) {
	ArrayList<Parameter> rval = new ArrayList<Parameter>();
	ArrayList<Parameter> rParams = relation.getParams();
	// The outer loop runs over params, so the result keeps the caller's order. The new parameter,
	// which is in the relation, stays last, as generateParamGroups requires.
	for (Parameter param : params) {
	    for (Parameter rParam : rParams) {
		if (param.getID() == rParam.getID())
		    rval.add(param);
	    }
	}
	return rval;
    }

    // Build all groups of the given strength that contain the last parameter.
    ArrayList<ArrayList<Parameter>> generateParamGroups(ArrayList<Parameter> params,
							int strength) {

	ArrayList<ArrayList<Parameter>> rval = new ArrayList<ArrayList<Parameter>>();

	// not need to consider the last element: must exist.
	ArrayList<int[]> paramCombos = null;

	// The mask covers all shared parameters except the last. That one is added to every group, so
	// each group holds strength parameters.
	paramCombos = Combinatorics.getParamCombos(params.size()-1, strength-1);
	
	for (int[] paramCombo : paramCombos) {
	    ArrayList<Parameter> group = new ArrayList<Parameter>(strength);
	    for (int i=0; i<paramCombo.length; i++) {
		if (paramCombo[i] == 1)
		    group.add(params.get(i));
	    }
	    // the last one must be selected.
	    group.add(params.get(params.size()-1));
	    rval.add(group);
	}
	return rval;
    }

    // Filter out parameter groups that are contained in a relation of
    // higher strength; the scan stops at the first relation whose strength
    // does not exceed the group size.
    private ArrayList<ArrayList<Parameter>>
	filter(ArrayList<ArrayList<Parameter>> paramGroups) {
	ArrayList<ArrayList<Parameter>> rval = new ArrayList<ArrayList<Parameter>>();
	for (ArrayList<Parameter> group : paramGroups) {
	    boolean flag = false;
	    for (Relation relation : relations) {
		// Only the relations listed before the first one with strength not above the group size
		// are checked, so the order of relations decides which groups are kept.
		if (relation.getStrength() <= group.size())
		    break;
		// group is already covered by a stronger relation
		if (relation.contains(group)) {
		    flag = true;
		    break;
		}
	    }
	    if (!flag)
		rval.add(group);
	}
	return rval;
    }	

    /**
     * Test whether group 1 contains group2.
     */
    public boolean contains(ArrayList<Parameter> group1, ArrayList<Parameter> group2) {
	// An empty group2 is always contained. Matching is by ID, not by object identity.
	boolean rval = true;
	for (Parameter p2 : group2) {
	    boolean flag = false;
	    for (Parameter p1 : group1) {
		if (p1.getID() == p2.getID()) {
		    flag = true;
		    break;
		}
	    }
	    if (flag == false) {
		rval = false;
		break;
	    }
	}
	return rval;
    }

    /**
     * Test whether group contains param.
     */
    public boolean contains(ArrayList<Parameter> group, Parameter param) {
	// Matching is by ID, not by object identity.
	boolean rval = false;
	for (Parameter it : group) {
	    if (it.getID() == param.getID()) {
		rval = true;
		break;
	    }
	}
	return rval;
    }

    public String toString() {
	StringBuffer rval = new StringBuffer();
	for (Relation relation : relations)
	    rval.append(relation);
	return rval.toString();
    }

    /**
     * Test code.
     */
    public static void main(String[] argv) {
	int numParams = 6;
	int numValues = 5;
	Parameter[] ps = new Parameter[numParams];
	ArrayList<Parameter> p1 = new ArrayList<Parameter>();
	ArrayList<Parameter> p2 = new ArrayList<Parameter>();
	for (int i=0; i<ps.length; i++) {
	    ps[i] = new Parameter("P" + i);
	    ps[i].setActiveID(i);
	    ps[i].setID(i);
	    // Parameter i gets min(i+2, 5) values, so P0 has 2 values and P4 and P5 have 5.
	    for (int j=0; j<i+2 && j<numValues; j++) {
		ps[i].addValue(j+"");
	    }
	    p1.add(ps[i]);
	}
	p2.add(ps[2]);
	p2.add(ps[3]);
	p2.add(ps[4]);
	p2.add(ps[5]);

	RelationManager rm = new RelationManager();
	Relation r1 = new Relation(2, p1);
	Relation r2 = new Relation(3, p2);
	rm.addRelation(r1);
	rm.addRelation(r2);
	ArrayList<int[]> combos = rm.getAllParamComboIdx(p1);
	for (int[] combo : combos) {
	    System.out.print("[");
	    for (int idx : combo)
		System.out.print(idx + ",");
	    System.out.println("]");
	}
    }

    public void removeRedundantRelations(){

		ArrayList<Relation> relationsNonRedundant = new ArrayList<Relation>();

		for (int i = 0; i < relations.size(); i++) {
			//get relation
			Relation r1 = relations.get(i);
			int t1 = r1.getStrength();
			ArrayList<Parameter> params1 = r1.getParams();
			boolean isRedundantRelation = false;

			//iterate to other relations
			for(int j = i+1; j < relations.size(); j++){
				Relation r2 = relations.get(j);
				int t2 = r2.getStrength();
				ArrayList<Parameter> params2 = r2.getParams();
				// A relation is redundant only when another relation has the same strength and
				// covers all of its parameters.
				if( t1 == t2
						&& params2.containsAll(params1)
						){
					//find subset, redundant relation
					isRedundantRelation = true;
					break;
				}
			}

			// if r1 is not a redundant relation, compare it against the ones in the relationsNonRedundant
			if(!isRedundantRelation){
				for(int k = 0; k < relationsNonRedundant.size(); k++){
					Relation r3 = relationsNonRedundant.get(k);
					int t3 = r3.getStrength();
					ArrayList<Parameter> params3 = r3.getParams();
					// This uses Parameter equality through containsAll, unlike the ID comparison
					// in contains. When two relations are equal, the earlier one is dropped and
					// the later one is kept.
					if( t1 == t3
							&& params3.containsAll(params1)
							){
						//find subset, redundant relation
						isRedundantRelation = true;
						break;
					}
				}
			}

			if(!isRedundantRelation){
				relationsNonRedundant.add(r1);
			}


		}

		this.relations = relationsNonRedundant;

	}

}
