/*
 * Shows a small undecorated dialog with an indeterminate progress bar while a test set is imported
 * in the main window. The owner must be a FireEyeMainWin, because the Cancel button forwards to
 * its cancelImport() method. Other code ends the dialog through setFinished, which writes a final
 * status into the bar and disposes the window, or through doClose. Construction builds and packs
 * the components first and only then centers the dialog, because centering reads the packed size.
 */
package edu.torvilio.cse.fireeye.gui;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;

public class ImportProgressDialog extends JDialog
{
	private static final long serialVersionUID = 4665036930249661401L;

	/**
	 * Owner frame, cast in the constructor; the target of the Cancel button.
	 */
	private FireEyeMainWin parentFrame;

	private JProgressBar importProgressBar;
	public JButton cancelImportBtn;

	public JLabel checkTestSetLabel;

	private JPanel testSetPanel;

	public ImportProgressDialog(java.awt.Frame parent, boolean modal)
	{
		super(parent, modal);
		initComponents();

		// The cast throws ClassCastException unless parent is a FireEyeMainWin.
		parentFrame = (FireEyeMainWin) parent;
		// Must run after initComponents, whose pack() sets the size that the centering code reads.
		initOtherComponents(parentFrame);
	}

	private void initComponents()
	{// GEN-BEGIN:initComponents
		testSetPanel = new JPanel();
		checkTestSetLabel = new JLabel();
		importProgressBar = new JProgressBar();
		cancelImportBtn = new JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("ACTS Import Progress");
		// Makes the dialog modal even when the constructor received modal as false.
		setModal(true);
		setName("ACTS Import Progress"); // NOI18N
		setResizable(false);
		// With no title bar the window has no close button of its own, so it is closed from code
		// such as setFinished or doClose.
		setUndecorated(true);

		testSetPanel.setBorder(BorderFactory.createLineBorder(new java.awt.Color(153, 153, 153)));

		checkTestSetLabel.setText("Importing Test Set...");

		// The bar stays indeterminate until setFinished, and the empty string keeps its painted
		// text blank during the animation.
		importProgressBar.setIndeterminate(true);
		importProgressBar.setString("");
		importProgressBar.setStringPainted(true);

		cancelImportBtn.setText("Cancel");
		cancelImportBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				cancelImportBtnActionPerformed(evt);
			}
		});

		GroupLayout testSetPanelLayout = new GroupLayout(testSetPanel);
		testSetPanel.setLayout(testSetPanelLayout);
		testSetPanelLayout.setHorizontalGroup(
			testSetPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(testSetPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(testSetPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(importProgressBar, GroupLayout.PREFERRED_SIZE, 337, GroupLayout.PREFERRED_SIZE)
					.addComponent(checkTestSetLabel)
					.addGroup(GroupLayout.Alignment.TRAILING, testSetPanelLayout.createSequentialGroup()
						.addComponent(cancelImportBtn)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		testSetPanelLayout.setVerticalGroup(
			testSetPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(testSetPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(checkTestSetLabel, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(importProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(testSetPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(cancelImportBtn))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(testSetPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(testSetPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		);

		pack();
	}// GEN-END:initComponents

	private void closeBtnActionPerformed(ActionEvent evt)
	{// GEN-FIRST:event_closeBtnActionPerformed
		this.dispose();
	}// GEN-LAST:event_closeBtnActionPerformed

	/**
	 * Only asks the main window to cancel; the dialog stays open until setFinished or doClose
	 * runs.
	 */
	private void cancelImportBtnActionPerformed(ActionEvent evt)
	{// GEN-FIRST:event_cancelImportBtnActionPerformed
		parentFrame.cancelImport();

	}// GEN-LAST:event_cancelImportBtnActionPerformed

	/**
	 * Shows the dialog on the event thread over a fresh FireEyeMainWin; since the dialog is modal,
	 * setVisible blocks until it is disposed.
	 */
	public static void main(String args[])
	{
		java.awt.EventQueue.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				(new ImportProgressDialog(new FireEyeMainWin(), true)).setVisible(true);
			}
		});
	}

	public void doClose()
	{
		this.dispose();
	}

	/**
	 * The cancelled flag picks the final text. When it is true the bar shows "Import Cancelled"
	 * and its value is left as it was. When it is false the bar shows "100% Completed" and is
	 * filled to 100, the maximum set in initOtherComponents. Either way the bar becomes
	 * determinate and the dialog is disposed in the same call.
	 */
	void setFinished(boolean cancelled)
	{
		if(cancelled)
			importProgressBar.setString("Import Cancelled");
		else
		{
			importProgressBar.setString("100% Completed");
			importProgressBar.setValue(100);
		}
		importProgressBar.setIndeterminate(false);
		importProgressBar.setBorderPainted(true);
		importProgressBar.setStringPainted(true);
		this.dispose();
	}

	/**
	 * Clamps the dialog size to the screen and centers it. For example, on a 1920x1080 screen a
	 * 361x100 dialog lands at (779, 490).
	 */
	private void initOtherComponents(FireEyeMainWin parentFrame)
	{
		// center frame on screen
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		if(frameSize.height > screenSize.height)
			frameSize.height = screenSize.height;
		if(frameSize.width > screenSize.width)
			frameSize.width = screenSize.width;
		this.setLocation((screenSize.width - frameSize.width) / 2,
				(screenSize.height - frameSize.height) / 2);
		// A maximum of 100 lets setValue(100) in setFinished show a full bar.
		importProgressBar.setMaximum(100);
	}
}
