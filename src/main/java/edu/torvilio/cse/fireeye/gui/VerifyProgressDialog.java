/*
 * Shows an undecorated, non-resizable modal dialog with an indeterminate progress bar and a Cancel
 * button while a test set is verified, centred on the screen. The constructor stores the strength
 * value, builds the widgets, casts the owner to FireEyeMainWin and then centres the dialog. Cancel
 * only forwards to the owner's cancelVerify. When the work ends, setFinished writes the final bar
 * text and disposes the dialog, while doClose disposes it without touching the bar.
 */
package edu.torvilio.cse.fireeye.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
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

public class VerifyProgressDialog extends JDialog {

    private static final long serialVersionUID = 4665036930249661401L;
	private FireEyeMainWin parentFrame;
    private JProgressBar verifyProgressBar;
    public JButton cancelVerifyBtn;
    public JLabel checkTestSetLabel;
    private JPanel testSetPanel;
    
    /**
     * Chooses the label text: 1 to 6 give "N-way", -1 gives "Mixed", and any other value leaves
     * the strength blank. For example, 3 shows "Verifying Test Set for 3-way Coverage...".
     */
    private int doi;
    
    public VerifyProgressDialog(Frame _parent, boolean _modal, int _doi) {
        super(_parent, _modal);
        // Must be assigned before initComponents, which reads doi to build the label text.
        doi = _doi;
        initComponents();
        // Throws ClassCastException if the owner is not a FireEyeMainWin; the Cancel handler
        // depends on this field being set.
        parentFrame = (FireEyeMainWin) _parent;
        // Runs after initComponents because it centres the dialog using the size that pack()
        // produced there.
        initOtherComponents(parentFrame);
    }
    
    private void initComponents() {
        testSetPanel = new JPanel();
        checkTestSetLabel = new JLabel();
        verifyProgressBar = new JProgressBar();
        cancelVerifyBtn = new JButton();

	    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	    setTitle("ACTS Verify Progress");
	    // Forces modality whatever _modal says, so setVisible(true) blocks the caller until the
	    // dialog is disposed.
	    setModal(true);
	    setName("ACTS Verify Progress"); // NOI18N
	    setResizable(false);
	    // Must come before pack() at the end of this method, because Swing rejects setUndecorated
	    // once the window is displayable.
	    setUndecorated(true);

	    testSetPanel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));

	    String doiStr = "";
	    if (doi >= 1 && doi <= 6)
	    	doiStr = doi + "-way";
	    else if (doi == -1) {
	    	doiStr = "Mixed";
	    }
	    checkTestSetLabel.setText("Verifying Test Set for " + doiStr + " Coverage...");

	    // No progress amount is reported while running, so the bar animates until setFinished
	    // makes it determinate; the painted string starts empty.
	    verifyProgressBar.setIndeterminate(true);
	    verifyProgressBar.setString("");
	    verifyProgressBar.setStringPainted(true);

	    cancelVerifyBtn.setText("Cancel");
	    cancelVerifyBtn.addActionListener(new ActionListener() { 
				@Override
				public void actionPerformed(ActionEvent evt) {
					cancelVerifyBtnActionPerformed(evt);
				} 
	    });
	    
	    // The panel stacks the label, the bar (preferred width 337) and a trailing-aligned Cancel
	    // button, with container gaps around them.
	    GroupLayout testSetPanelLayout = new GroupLayout(testSetPanel);
	    testSetPanel.setLayout(testSetPanelLayout);
	    testSetPanelLayout.setHorizontalGroup(
		    testSetPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			    .addGroup(testSetPanelLayout.createSequentialGroup()
				    .addContainerGap()
				    .addGroup(testSetPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					    .addComponent(verifyProgressBar, GroupLayout.PREFERRED_SIZE, 337, GroupLayout.PREFERRED_SIZE)
					    .addComponent(checkTestSetLabel)
					    .addGroup(GroupLayout.Alignment.TRAILING, testSetPanelLayout.createSequentialGroup()
						    .addComponent(cancelVerifyBtn)
						    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)))
				    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
	    );
	    testSetPanelLayout.setVerticalGroup(
		    testSetPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			    .addGroup(testSetPanelLayout.createSequentialGroup()
				    .addContainerGap()
				    .addComponent(checkTestSetLabel, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
				    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				    .addComponent(verifyProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				    .addGroup(testSetPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					    .addComponent(cancelVerifyBtn))
				    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
	    );

	    // The content pane holds only the bordered panel, stretched horizontally and kept at its
	    // preferred height.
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
    }
                
    private void closeBtnActionPerformed(ActionEvent evt) {
        this.dispose();
    }
    
    /**
     * Asks the owning window to stop verification; this handler does not dispose the dialog
     * itself.
     */
    private void cancelVerifyBtnActionPerformed(ActionEvent evt) {
        parentFrame.cancelVerify();
    }

    /**
     * Standalone launch on the event dispatch thread with a new main window and the mixed mode
     * (-1).
     */
    public static void main(String args[]) {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                new VerifyProgressDialog(new FireEyeMainWin(), true, -1).setVisible(true);
            }
        });
    }
    
    public void doClose() {
        this.dispose();
    }
    
    /**
     * A cancel sets the text "Verify Cancelled"; otherwise the bar gets "100% Completed" and value
     * 100, which fills it because initOtherComponents set the maximum to 100. In both cases the
     * bar turns determinate and the dialog is disposed at once.
     */
    void setFinished(boolean _isCancelled) {
        if(_isCancelled) {
            verifyProgressBar.setString("Verify Cancelled");
        } else {
             verifyProgressBar.setString("100% Completed");
             verifyProgressBar.setValue(100);
        }
        verifyProgressBar.setIndeterminate(false);
        verifyProgressBar.setBorderPainted(true);
        verifyProgressBar.setStringPainted(true);
        this.dispose();
    }
    
    /**
     * Clamps the packed size to the screen so the offsets never go negative, then centres. For
     * example, a 350x100 dialog on a 1920x1080 screen lands at (785, 490).
     */
    private void initOtherComponents(FireEyeMainWin _parent) {
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension abounds = this.getSize();
        if (abounds.height > dim.height) {
            abounds.height = dim.height;
        }
        if (abounds.width > dim.width) {
            abounds.width = dim.width;
        }
        
        this.setLocation((dim.width - abounds.width) / 2, (dim.height - abounds.height) / 2);
        verifyProgressBar.setMaximum(100);
    }
}
