/*
 * One variable paired with a value index. Ordering compares the "var.idx" strings as text. With
 * variable string x, "x.10" sorts before "x.2".
 */
package edu.torvilio.cse.fireeye.service.constraint;

class Value implements Comparable<Value>{
    private Variable var; //variable
    private int idx; //value index in the variable

    public Value(Variable _v, int _d) {
	setVar(_v);
	setIdx(_d);
    }

    public Variable getVar() {
	return var;
    }

    public void setVar(Variable v) {
	var=v;
    }

    public int getIdx() {
	return idx;
    }

    public void setIdx(int d) {
	idx=d;
    }


    public String toString() {
	return var+"."+idx;
    }

    public boolean equals(Object o) {
	if (var.equals(((Value)o).var)&&idx==((Value)o).idx)
	    return true;
	else
	    return false;
    }

    public int compareTo(Value o) {
	return toString().compareTo(o.toString());
    }
 

}
