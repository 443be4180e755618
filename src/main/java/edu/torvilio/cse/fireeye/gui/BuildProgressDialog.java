/*
 * Shows an undecorated modal dialog with an indeterminate progress bar while a test set is built,
 * and a Cancel button that calls cancelBuild on the owning FireEyeMainWin. The constructor lays
 * out the components first, then stores the owner and centers the dialog, because centering needs
 * the size that pack sets. setFinished switches the bar to a final message and disposes the
 * dialog, while doClose disposes it unchanged.
 */
package edu.torvilio.cse.fireeye.gui;

import java.awt.Dimension;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

public class BuildProgressDialog extends javax.swing.JDialog {

    private static final long serialVersionUID = 4665036930249661401L;
    private FireEyeMainWin parentFrame;

    /** Creates new form BuildProgressDialog */
    public BuildProgressDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // Must run before initOtherComponents, which needs the bar to exist and the size set by
        // pack.
        initComponents();
        // The owner must be a FireEyeMainWin, or this cast throws ClassCastException; main passes
        // one too.
        parentFrame = (FireEyeMainWin) parent;
        initOtherComponents(parentFrame);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        testSetPanel = new javax.swing.JPanel();
        genTestSetLabel = new javax.swing.JLabel();
        buildProgressBar = new javax.swing.JProgressBar();
        cancelBuildBtn = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("ACTS Build Progress");
        // Forces modality, so the dialog is modal whatever the modal argument to the constructor
        // was.
        setModal(true);
        setName("ACTS Build Progress"); // NOI18N
        setResizable(false);
        // With no window decorations there is no title bar or close button, so the title set above
        // is not shown and Cancel is the user's only control.
        setUndecorated(true);

        testSetPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(153, 153, 153)));

        genTestSetLabel.setText("Generating Test Set...");

        // The bar animates with an empty label until setFinished sets a final message.
        buildProgressBar.setIndeterminate(true);
        buildProgressBar.setString("");
        buildProgressBar.setStringPainted(true);

        cancelBuildBtn.setText("Cancel");
        cancelBuildBtn.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // parentFrame is assigned after initComponents, but a click can only come after
                // the constructor has finished, so it is set by then.
                cancelBuildBtnActionPerformed(evt);
            }
        });

        GroupLayout testSetPanelLayout = new GroupLayout(testSetPanel);
        testSetPanel.setLayout(testSetPanelLayout);
        testSetPanelLayout.setHorizontalGroup(
            testSetPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(testSetPanelLayout.createSequentialGroup()
            .addContainerGap()
            .addGroup(testSetPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(buildProgressBar, GroupLayout.PREFERRED_SIZE, 337, GroupLayout.PREFERRED_SIZE)
            .addComponent(genTestSetLabel)
            .addGroup(GroupLayout.Alignment.TRAILING, testSetPanelLayout.createSequentialGroup()
            .addComponent(cancelBuildBtn)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        testSetPanelLayout.setVerticalGroup(
            testSetPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(testSetPanelLayout.createSequentialGroup()
            .addContainerGap()
            .addComponent(genTestSetLabel, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(buildProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(testSetPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(cancelBuildBtn))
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

        // Sizes the dialog to the layout's preferred size, which initOtherComponents reads to
        // center it.
        pack();
    }

    private void closeBtnActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    private void cancelBuildBtnActionPerformed(java.awt.event.ActionEvent evt) {
        parentFrame.cancelBuild();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                // When run on its own, a new FireEyeMainWin is created only to serve as the owner
                // the constructor casts to.
                new BuildProgressDialog(new FireEyeMainWin(), true).setVisible(true);
            }
        });
    }

    public void doClose() {
        dispose();
    }

    /**
     * When cancelled, the bar shows "Build Cancelled"; otherwise it shows 100% and is filled to
     * the maximum set in initOtherComponents. In both cases the dialog is then disposed.
     */
    void setFinished(boolean cancelled) {
        if (cancelled) {
            buildProgressBar.setString("Build Cancelled");
        } else {
            buildProgressBar.setString("100% Completed");
            buildProgressBar.setValue(100);
        }
        buildProgressBar.setIndeterminate(false);
        buildProgressBar.setBorderPainted(true);
        buildProgressBar.setStringPainted(true);

        dispose();
    }

    // Variables declaration - do not modify
    private javax.swing.JProgressBar buildProgressBar;
    public javax.swing.JButton cancelBuildBtn;
    public javax.swing.JLabel genTestSetLabel;
    private javax.swing.JPanel testSetPanel;

    // End of variables declaration
    private void initOtherComponents(FireEyeMainWin parentFrame) {

        //Center the window
        Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = this.getSize();

        // Clamps the size to the screen so the centering offsets below cannot go negative.
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        // Centers on the screen: a 400-pixel-wide dialog on a 1920-pixel-wide screen is placed at
        // x = (1920 - 400) / 2 = 760.
        setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

        // A maximum of 100 lets setValue(100) in setFinished fill the bar completely.
        buildProgressBar.setMaximum(100);
    }
}
