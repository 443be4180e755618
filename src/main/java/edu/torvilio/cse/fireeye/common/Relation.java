package edu.torvilio.cse.fireeye.common;

import java.util.ArrayList;

/** Describe a relation (set
 * of parameters, params, and the strength, strength)
 */
public class Relation {

	/** The set of parameters */
	ArrayList<Parameter> params;
	/** The strength */
	int strength;

	/**
	 * Construct a relation with no parameters and strength defaulted to 0.
	 */
	public Relation () {
		// Strength stays at the int default of 0 until setStrength is called.
		params = new ArrayList<Parameter> ();
	}

	/**
	 * Construct a relation with no parameters and a strength of strength.
	 * @param strength strength of this relation.
	 */
	public Relation (int strength) {
		this.strength = strength;
		params = new ArrayList<Parameter> ();
	}
	/**
	 * Construct a relation with a set of parameters and a strength of strength.
	 * @param s strength of this relation.
	 * @param p the set of parameters.
	 */
	public Relation (int s, ArrayList<Parameter> p) {
		strength = s;
		// The caller's list is stored as is, so later changes through either reference affect
		// both.
		params = p;
	}

	/**
	 * Set the strength of the relation.
	 * @param strength the new strength
	 */
	public void setStrength (int strength) {
		this.strength = strength;
	}
	
	/**
	 * Return the strength of the relation.
	 * @return the strength of the relation.
	 */
	public int getStrength () {
		return strength;
	}

	/**
	 * Add a parameter to the parameter set.
	 * @param param the parameter to add.
	 */
	public void addParam (Parameter param) {
		params.add (param);
	}
		
	public ArrayList<Parameter> getParams() {return params;}

	public void setParams(ArrayList<Parameter> pointers) {
		params = pointers;
	}
	
	/**
	 * Return the names of the parameters as a comma-delimited string.
	 * @return the names of the parameters as a comma-delimited string.
	 */
	public String getParamNames () {
		ArrayList<String> paramNames = new ArrayList<String> ();
		for (Parameter parameter : params) paramNames.add (parameter.getName ());
		String paramNamesString = paramNames.toString ();
		// Strips the brackets from ArrayList.toString. Example: params a and b give "a, b". A name
		// holding "]" still works, because the last bracket is the one cut.
		paramNamesString = paramNamesString.substring (paramNamesString.indexOf ("[")+1, paramNamesString.lastIndexOf ("]"));
		return paramNamesString;
	}
	
	/**
	 * Return true if 'this' covers all parameters in the group, matched by ID.
	 * @param group ArrayList of parameter objects
	 * @return true if every parameter of group is in this relation, false otherwise
	 */
	public boolean contains(ArrayList<Parameter> group){
		boolean rval = true;
		// An empty group is always contained. Parameters are matched only by getID, so two
		// distinct objects with the same ID count as the same parameter.
		for(Parameter gParam: group){
			boolean flag = false;
			for(Parameter param: params){
				if(gParam.getID() == param.getID()){
					flag = true;
					break;
				}
			}
			if(!flag){
				rval = false;
				break;
			}
		}
		return rval;
		
	}
	/**
	 * Return true if this relation covers all parameters of r with at least r's strength.
	 * @param r the relation to check
	 * @return true if r is contained in this relation, false otherwise
	 */
	public boolean contains(Relation r){
		boolean rval = false;
		// A relation contains itself. Two relations with the same IDs and strength contain each
		// other.
		if(contains(r.getParams())){
			if(getStrength() >= r.getStrength())
				rval = true;
		}
		return rval;
	}
	/**return a descriptive string describing this Relation, its strength
	 * and its domain size.*/
	@Override
	public String toString(){
		StringBuffer rval = new StringBuffer();
		rval.append("Relation [");
		rval.append(strength).append(", ");
		rval.append("(");
		int i = 0;
		// n is the product of the domain sizes, that is, the number of value combinations.
		// Example: sizes 2, 3 and 4 give 24. An empty relation gives 1, a zero-size domain gives
		// 0, and large products can overflow int.
		int n = 1;
		for(Parameter param: params){
			if(i++ > 0)
				rval.append(", ");
			rval.append(param.getName());
			n = n * param.getDomainSize();
		}
		rval.append(")], ").append(n).append("\n");
		return rval.toString();
	}
	
}
