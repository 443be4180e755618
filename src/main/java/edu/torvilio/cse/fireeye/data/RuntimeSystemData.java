/*
 * Holds one open system's window state as plain fields with no logic. Each field starts null or
 * false and changes only through its setter. Getters return the stored object itself, so a caller
 * that changes a returned Vector changes this record too. The Vectors are raw, so the callers that
 * fill them decide what their elements are.
 */
package edu.torvilio.cse.fireeye.data;

import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * The main window's record of one open system: its data, the rows and header of its result table, and what was copied or cut from it.
 */
public class RuntimeSystemData {
	private SUTData sutData;
	private Vector sysData;
	private Vector dataHeader;
	/**
	 * The strength is stored as text and never parsed here, so any check that it is a number rests
	 * with the callers.
	 */
	private String systemDOI;
	/**
	 * Starts false and changes only through its setter; replacing sutData does not reset it.
	 */
	private boolean testSetOutOfSync;
	/**
	 * A cut keeps the whole tree node, while copied parameters keep only a name. Each stays set
	 * until its setter replaces it, for example with null.
	 */
	private TreeNode cutNode;
	private String copiedParameterName;
	private String copiedOutputParameterName;
	private TreeNode copiedRelationData;
	private TreeNode copiedConstraintData;

	public SUTData getSutData() {
		return sutData;
	}

	public void setSutData(SUTData sutData) {
		this.sutData = sutData;
	}

	public Vector getSysData() {
		return sysData;
	}

	public void setSysData(Vector sysData) {
		this.sysData = sysData;
	}

	public Vector getDataHeader() {
		return dataHeader;
	}

	public void setDataHeader(Vector dataHeader) {
		this.dataHeader = dataHeader;
	}

	public String getSystemDOI() {
		return systemDOI;
	}

	public void setSystemDOI(String systemDOI) {
		this.systemDOI = systemDOI;
	}

	public boolean getTestSetOutOfSync() {
		return testSetOutOfSync;
	}

	public void setTestSetOutOfSync(boolean testSetOutOfSync) {
		this.testSetOutOfSync = testSetOutOfSync;
	}

	public TreeNode getCutNode() {
		return cutNode;
	}

	public void setCutNode(TreeNode cutNode) {
		this.cutNode = cutNode;
	}

	public String getCopiedParameterName() {
		return copiedParameterName;
	}

	public void setCopiedParameterName(String copiedParameterName) {
		this.copiedParameterName = copiedParameterName;
	}

	public String getCopiedOutputParameterName() {
		return copiedOutputParameterName;
	}

	public void setCopiedOutputParameterName(String copiedOutputParameterName) {
		this.copiedOutputParameterName = copiedOutputParameterName;
	}

	public TreeNode getCopiedRelationData() {
		return copiedRelationData;
	}

	public void setCopiedRelationData(TreeNode copiedRelationData) {
		this.copiedRelationData = copiedRelationData;
	}

	public TreeNode getCopiedConstraintData() {
		return copiedConstraintData;
	}

	public void setCopiedConstraintData(TreeNode copiedConstraintData) {
		this.copiedConstraintData = copiedConstraintData;
	}
}
