package edu.torvilio.cse.fireeye.service.engine;

/**
 * A node of a tuple tree: the value it stands for, its kids and its dad.
 */
public class TupleTreeNode {
	private int value;
	private TupleTreeNode[] kids;
	private TupleTreeNode dad;

	public TupleTreeNode(int value, int numOfKids) {
		this.value = value;
		// The kid array length is fixed here. setKid and getKid throw
		// ArrayIndexOutOfBoundsException outside it.
		this.kids = new TupleTreeNode[numOfKids];
	}

	public int getValue() {
		return value;
	}

	public void setKid(int index, TupleTreeNode kid) {
		kids[index] = kid;
	}

	public TupleTreeNode getKid(int index) {
		return kids[index];
	}

	public void setDad(TupleTreeNode dad) {
		this.dad = dad;
	}

	public TupleTreeNode getDad() {
		return dad;
	}
}
