/*
 * A tree model that keeps a reference to the main window, so code that holds only the model can
 * reach the window.
 */
package edu.torvilio.cse.fireeye.gui.model;

import edu.torvilio.cse.fireeye.gui.FireEyeMainWin;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * The model of the main window's system tree.
 */
public class SystemDefaultTreeModel extends DefaultTreeModel {
	private static final long serialVersionUID = 1L;
	private FireEyeMainWin mainWin;

	public SystemDefaultTreeModel(TreeNode root, FireEyeMainWin mainWin) {
		super(root);
		this.mainWin = mainWin;
	}

	public FireEyeMainWin getMainWin() {
		return mainWin;
	}
}
