/*
 * Lets the user choose test-generation options and writes them into the shared TestGenProfile
 * singleton. The options are strength (1 to 6, plus Mixed when the main window has relations),
 * constraint handling mode, progress display and ignoring constraints. setSavedOptions copies the
 * profile's values into the controls, and Apply copies the controls back. The combo indexes and
 * the -1 strength code must therefore match between these two methods. The Verify button, hidden
 * at construction, applies the options and then asks the main window to run verification.
 */
package edu.torvilio.cse.fireeye.gui;

import edu.torvilio.cse.fireeye.common.TestGenProfile;

import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;

public class VerifyOptionsDialog extends JDialog
{
	private javax.swing.JButton applyBtn;
	private javax.swing.JButton verifyDotBtn;
	private javax.swing.JButton closeBtn;
	/**
	 * Panel holding all labels, combo boxes, check boxes and buttons; the content pane holds only
	 * this panel.
	 */
	private javax.swing.JPanel maxTriesTF;
	private javax.swing.JLabel jLabelDoi;

	private javax.swing.JComboBox doiCB;
	private javax.swing.JLabel jLabelConstraint;

	private javax.swing.JComboBox constraintCB;
	private JCheckBox showProgress;
	private JCheckBox constraintChkBx;

	/**
	 * Written through setFromMainWin and read only by isFromMainWin in this class.
	 */
	private boolean fromMainWin;
	private FireEyeMainWin win;

	/**
	 * Opens the dialog over a fresh FireEyeMainWin without calling setSavedOptions, so the
	 * controls show their initial choices.
	 */
	public static void main(String[] argc)
	{
		VerifyOptionsDialog od = new VerifyOptionsDialog(new FireEyeMainWin(), true, true);
		od.setVisible(true);
	}

	public VerifyOptionsDialog(FireEyeMainWin parent, boolean modal, boolean fromMainWin)
	{
		super(parent, modal);
		// Must be set before initComponents, which calls win.getNumOfRelations(), so the parent
		// may not be null.
		win = parent;
		initComponents();
		// Hidden by default; callers can reveal it through getVerifyDotBtn.
		verifyDotBtn.setVisible(false);
		// Overwrites the false value that initComponents stored.
		this.setFromMainWin(fromMainWin);
	}

	public void setSavedOptions()
	{
		// set the DOI value
		int doi = TestGenProfile.instance().getDOI();

		// A strength of -1 selects "Mixed", and 1 to 6 select the matching entry. Any other value
		// leaves the selection unchanged. When the model has no "Mixed" entry because there are no
		// relations, the non-editable combo box also keeps its current selection.
		if(doi == -1)
			doiCB.setSelectedItem("Mixed");
		else if(doi >= 1 && doi <= 6)
			doiCB.setSelectedItem(Integer.toString(doi));

		// set the constraint mode
		TestGenProfile.ConstraintMode consMode = TestGenProfile.instance().getConstraintMode();
		if(consMode != null)
		{
			// Modes are compared by their text. Indexes 0 and 1 follow the order of the
			// constraintCB model built in initComponents.
			if(consMode.toString().equals(TestGenProfile.ConstraintMode.forbiddentuples.toString()))
				constraintCB.setSelectedIndex(0);
			else if(consMode.toString().equals(TestGenProfile.ConstraintMode.solver.toString()))
				constraintCB.setSelectedIndex(1);
		}

		// set the progress on or off
		showProgress.setSelected(TestGenProfile.instance().isProgressOn());

		// set the ignore constraints value
		constraintChkBx.setSelected(TestGenProfile.instance().isIgnoreConstraints());
	}

	private void initComponents()
	{// GEN-BEGIN:initComponents
		applyBtn = new javax.swing.JButton("Apply");
		verifyDotBtn = new javax.swing.JButton("Verify");
		closeBtn = new javax.swing.JButton("Close");

		maxTriesTF = new javax.swing.JPanel();

		jLabelDoi = new javax.swing.JLabel("Strength:");

		doiCB = new javax.swing.JComboBox();

		jLabelConstraint = new javax.swing.JLabel("<HTML>Constraint<BR>Handling:</HTML>");

		constraintCB = new javax.swing.JComboBox();

		showProgress = new JCheckBox();
		constraintChkBx = new JCheckBox();
		fromMainWin = false;

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Verify Options");
		setResizable(false);
		applyBtn.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				applyBtnActionPerformed(evt);
			}
		});

		verifyDotBtn.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				verifyDotBtnActionPerformed(evt);
			}
		});

		closeBtn.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				closeBtnActionPerformed(evt);
			}
		});

		// Appending "Mixed" only when relations exist means that with zero relations the box
		// offers six choices.
		String[] strengthChoices = new String[] {"1", "2", "3", "4", "5", "6"};
		if(win.getNumOfRelations() > 0)
			strengthChoices = new String[] {"1", "2", "3", "4", "5", "6", "Mixed"};
		doiCB.setModel(new DefaultComboBoxModel<String>(strengthChoices));

		// Index 0 is forbidden tuples and index 1 is the solver; setSavedOptions and
		// doApplyBtnAction both depend on this order.
		constraintCB.setModel(new DefaultComboBoxModel<String>(new String[] {
				"Forbidden Tuples", "CSP Solver"}));

		showProgress.setText("Show Progress");
		showProgress.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		showProgress.setMargin(new Insets(0, 0, 0, 0));

		constraintChkBx.setText("Ignore Constraints");
		constraintChkBx.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		constraintChkBx.setMargin(new Insets(0, 0, 0, 0));

		GroupLayout maxTriesTFLayout = new GroupLayout(maxTriesTF);
		maxTriesTF.setLayout(maxTriesTFLayout);
		// The label and combo rows sit on the left, the two check boxes form a column to their
		// right, and the button row is indented 160 pixels.
		maxTriesTFLayout.setHorizontalGroup(maxTriesTFLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						maxTriesTFLayout
								.createSequentialGroup()
								.addGroup(
										maxTriesTFLayout
												.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addGroup(GroupLayout.Alignment.TRAILING,
														maxTriesTFLayout
																.createSequentialGroup()
																.addContainerGap()
																.addGap(40, 40, 40)
																.addGroup(
																		maxTriesTFLayout
																				.createParallelGroup(
																						GroupLayout.Alignment.LEADING,
																						false)
																				.addGroup(
																						maxTriesTFLayout
																								.createSequentialGroup()
																								.addGroup(
																										maxTriesTFLayout
																												.createParallelGroup(
																														GroupLayout.Alignment.LEADING)
																												.addComponent(
																														jLabelDoi,
																														GroupLayout.PREFERRED_SIZE,
																														70,
																														Short.MAX_VALUE)
																												.addComponent(
																														jLabelConstraint,
																														GroupLayout.PREFERRED_SIZE,
																														70,
																														Short.MAX_VALUE))
																								.addPreferredGap(
																										javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																								.addGroup(
																										maxTriesTFLayout
																												.createParallelGroup(
																														GroupLayout.Alignment.TRAILING,
																														false)
																												.addComponent(
																														doiCB,
																														GroupLayout.PREFERRED_SIZE,
																														120,
																														Short.MAX_VALUE)
																												.addComponent(
																														constraintCB,
																														0,
																														GroupLayout.DEFAULT_SIZE,
																														Short.MAX_VALUE))))
																.addGap(28, 28, 28)
																.addGroup(
																		maxTriesTFLayout
																				.createParallelGroup(GroupLayout.Alignment.LEADING)
																				.addComponent(
																						showProgress,
																						GroupLayout.PREFERRED_SIZE,
																						180,
																						Short.MAX_VALUE)
																				.addComponent(
																						constraintChkBx,
																						GroupLayout.PREFERRED_SIZE,
																						180,
																						Short.MAX_VALUE)))
												.addGroup(
														maxTriesTFLayout
																.createSequentialGroup()
																.addGap(160, 160, 160)
																.addComponent(applyBtn)
																.addPreferredGap(
																		javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																.addGap(30, 30, 30)
																.addComponent(verifyDotBtn)
																.addPreferredGap(
																		javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(closeBtn)))
								.addContainerGap()));
		// Combo boxes and check boxes are fixed at 25 pixels high, so the rows line up on their
		// centers.
		maxTriesTFLayout.setVerticalGroup(maxTriesTFLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						maxTriesTFLayout
								.createSequentialGroup()
								.addContainerGap()
								.addGap(14, 14, 14)
								.addGroup(
										maxTriesTFLayout
												.createParallelGroup(GroupLayout.Alignment.CENTER)
												.addGap(35, 35, 35)
												.addComponent(jLabelDoi)
												.addComponent(doiCB, 25, 25,
														25)
												.addComponent(showProgress,
														25, 25,
														25))
								.addGroup(
										maxTriesTFLayout
												.createParallelGroup(GroupLayout.Alignment.CENTER)
												.addComponent(jLabelConstraint)
												.addComponent(constraintCB,
														25, 25,
														25)
												.addComponent(constraintChkBx,
														25, 25,
														25).addGap(35, 35, 35))
								.addGroup(
										maxTriesTFLayout
												.createParallelGroup(GroupLayout.Alignment.CENTER)
												.addGap(55, 55, 55)
												.addComponent(applyBtn)
												.addComponent(verifyDotBtn)
												.addComponent(closeBtn))));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup().addContainerGap()
								.addComponent(maxTriesTF, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
								.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addComponent(maxTriesTF, -1, -1, Short.MAX_VALUE)));

		pack();
	}

	/**
	 * Hides the dialog, applies the options and then starts verification. Since doApplyBtnAction
	 * always returns true, the verification call always runs.
	 */
	private void verifyDotBtnActionPerformed(java.awt.event.ActionEvent evt)
	{
		setVisible(false);
		boolean returnValue = applyBtnActionPerformed(evt);
		if(returnValue)
		{
			win.doVerifyWithOptions();
		}
	}

	private void closeBtnActionPerformed(java.awt.event.ActionEvent evt)
	{// GEN-FIRST:event_closeBtnActionPerformed
		dispose();
	}// GEN-LAST:event_closeBtnActionPerformed

	/**
	 * Returns the apply result so that the Verify handler can decide whether to go on.
	 */
	private boolean applyBtnActionPerformed(java.awt.event.ActionEvent evt)
	{// GEN-FIRST:event_applyBtnActionPerformed
		boolean ret = doApplyBtnAction();
		return ret;
	}// GEN-LAST:event_applyBtnActionPerformed

	/**
	 * Reads each control and stores it in the TestGenProfile singleton, then hides the dialog.
	 */
	private boolean doApplyBtnAction()
	{
		// set the t-way strength
		String doiSel = doiCB.getSelectedItem().toString();
		int doi = -1;
		try
		{
			// A choice of "3" gives 3. A choice of "Mixed" throws NumberFormatException, which
			// gives -1, the code that setSavedOptions maps back to "Mixed".
			doi = Integer.parseInt(doiSel);
		}
		catch(NumberFormatException e)
		{
			doi = -1;
		}
		TestGenProfile.instance().setDOI(doi);

		// set the constraint mode
		int constraintMode = constraintCB.getSelectedIndex();
		// With no selection the index is -1, and the stored mode is left as it was.
		if(constraintMode == 0)
			TestGenProfile.instance().setConstraintMode(TestGenProfile.ConstraintMode.forbiddentuples);
		else if(constraintMode == 1)
			TestGenProfile.instance().setConstraintMode(TestGenProfile.ConstraintMode.solver);

		// set the progress
		if(showProgress.getModel().isSelected())
			TestGenProfile.instance().setProgress("on");
		else
			TestGenProfile.instance().setProgress("off");

		// set the ignore constraints
		if(constraintChkBx.getModel().isSelected())
			TestGenProfile.instance().setIgnoreConstraints(true);
		else
			TestGenProfile.instance().setIgnoreConstraints(false);

		// Hides rather than disposes, so the same instance can be shown again, whereas Close
		// disposes it.
		setVisible(false);
		return true;
	}

	/**
	 * Exposes the button so callers can change its visibility or attach further listeners.
	 */
	public JButton getVerifyDotBtn()
	{
		return verifyDotBtn;
	}

	public JButton getApplyBtn()
	{
		return applyBtn;
	}

	public JButton getCloseBtn()
	{
		return closeBtn;
	}

	public boolean isFromMainWin()
	{
		return fromMainWin;
	}

	public void setFromMainWin(boolean fromMainWin)
	{
		this.fromMainWin = fromMainWin;
	}

}
