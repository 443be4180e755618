/*
 * Holds a combination of variable values as Value objects, in a TreeSet ordered by string form. A
 * parallel set of the same variables allows fast membership checks. Tuples can be merged,
 * compared, checked for covering and trimmed one variable at a time.
 */
package edu.torvilio.cse.fireeye.service.constraint;

import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

public class ForbiddenTuple {
    private TreeSet<Value> values;
    private HashSet<Variable> variables;

    public ForbiddenTuple() {
	values=new TreeSet<Value>();
	variables=new HashSet<Variable>();
    }


    /**
     * Copies the sets, but the Value objects themselves are shared with the source tuple.
     */
    public ForbiddenTuple(ForbiddenTuple t) {
	values=new TreeSet<Value>();
	variables=new HashSet<Variable>();
	for(Value v:t.values) {
	    add(v);
	}
    }


    /**
     * Keeps the given set itself as its values, so later changes to that set show up here.
     */
    public ForbiddenTuple(TreeSet<Value> _values) {
	setValues(_values);
	variables=new HashSet<Variable>();
	for(Value v:values) {
	    variables.add(v.getVar());
	}
    }

    public ForbiddenTuple(Variable var,int idx )	{
	values=new TreeSet<Value>();
	variables=new HashSet<Variable>();
	add(var,idx);
    }

    public ForbiddenTuple(Variable firstVar,int firstIdx,Variable secondVar,int secondIdx )	{
	values=new TreeSet<Value>();
	variables=new HashSet<Variable>();
	add(firstVar,firstIdx);
	add(secondVar, secondIdx);
	
    }

    public ForbiddenTuple(Variable firstVar,int firstIdx, Variable secondVar,int secondIdx, Variable thirdVar,int thirdIdx )	{
	values=new TreeSet<Value>();
	variables=new HashSet<Variable>();
	add(firstVar,firstIdx);
	add(secondVar, secondIdx);
	add(thirdVar, thirdIdx);
	
    }

 
    
    public int size() {return values.size();}
    public void add(Value v ) {
	values.add(v);
	variables.add(v.getVar());
    }
   
    public void add(Variable var, int idx ) {
	add(new Value(var,idx));
    }
  
    public void add(String varName, int size, int idx ) {
	
	Variable v=new Variable(varName,size);
	add(v,idx);
    }
   
    /**
     * Returns a new merged tuple and leaves both inputs unchanged. A variable present in both with
     * different indices makes the result null. For example, {x.0} with {x.1} gives null, while
     * {x.0} with {y.2} gives {x.0, y.2}.
     */
    public ForbiddenTuple add(ForbiddenTuple t)
    {

    	ForbiddenTuple newT=new ForbiddenTuple(this);
    	for(Value v:t.values)
    	{

    		int n=newT.getIdx(v.getVar());
    		if(n!=-1&&n!=v.getIdx())
    			return null;
    		else if(n==-1)
    			newT.add(v);
    	}
    	return newT;
    }
    
    /**
     * Linear scan. Returns -1 when the variable is absent.
     */
    public int getIdx(Variable var)
    {
    	for(Value v:values)
    		if(v.getVar().equals(var)) return v.getIdx();
    	
    	return -1;
    }
    
    /**
     * Returns the removed Value, or null if the variable was absent. The variable is dropped from
     * the variable set in both cases.
     */
    public Value remove(Variable var) {
	Value  toBeRemoved=null;
	for(Value v:values) {
	    if(v.getVar().equals(var)) {
		toBeRemoved=v;
		break;
	    }
	}
	if(toBeRemoved!=null)
	    values.remove(toBeRemoved);
	variables.remove(var);
	return toBeRemoved;
    }

	public TreeSet<Value> getValues() {
	return values;
    }

    public void setValues(TreeSet<Value> values) {
	this.values = values;
	
    }
    
    /**
     * True when every value of the other tuple is also in this one, so an empty tuple is covered
     * by any tuple.
     */
    public boolean cover(ForbiddenTuple t) {
    	return values.containsAll(t.getValues());
	   
    }
    
    public boolean contains(Variable v)
    {	
    	return variables.contains(v);
    }

    public String toString() {
	StringBuffer s=new StringBuffer("{");
	for(Value v:values)
	    s.append(v.toString()+",");
	s.append("}");
	return values.toString()+"\n";
    }
	public HashSet<Variable> getVariables() {
		return variables;
	}
	public void setVariables(HashSet<Variable> variables) {
		this.variables = variables;
	}

	/**
	 * Tuples are equal when they have the same size and every value of the other tuple has the
	 * same index here.
	 */
	public boolean equals(Object o)
	{
		ForbiddenTuple t=(ForbiddenTuple)o;
		if(this.size()!=t.size()) return false;

		for(Value v:t.values)
			if(getIdx(v.getVar())!=v.getIdx())
				return false;

		return true;
	}

	public int hashCode()
	{
		return this.toString().hashCode();
	}

	public void clear() {
		values.clear();
		variables.clear();
	}
}
