/*
 * Shows an undecorated modal dialog with an indeterminate progress bar while coverage ratios are
 * computed, and a Cancel button that calls cancelCoverageRatioCalc on the owning FireEyeMainWin.
 * The constructor builds the layout, then stores the owner and centers the dialog using the packed
 * size. setNoOfWorkToDo adds the job count to the label, and setFinished shows a final message and
 * disposes the dialog. Every bar update goes through getRatioProgresBar, so it acts on whatever
 * bar the field holds at the time.
 */
package edu.torvilio.cse.fireeye.gui;

import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

public class GraphProgressDialog extends javax.swing.JDialog {

    private FireEyeMainWin parentFrame;

    /** Creates new form GraphProgressDialog */
    public GraphProgressDialog(Frame parent, boolean modal) {
        super(parent, modal);
        // Builds the components first, because centering and setMaximum in initOtherComponents
        // need the packed size and the bar.
        initComponents();
        // The owner must be a FireEyeMainWin, as main passes.
        parentFrame = (FireEyeMainWin) parent;
        initOtherComponents(parentFrame);

    }

    /**
     * A cancelled run shows "Operation Cancelled"; otherwise the bar shows 100% and is filled to
     * its maximum of 100. In both cases the dialog is then disposed.
     */
    public void setFinished(boolean cancelled) {
        if (cancelled) {
            getRatioProgresBar().setString("Operation Cancelled");
        } else {
            getRatioProgresBar().setString("100% Completed");
            getRatioProgresBar().setValue(100);
        }

        getRatioProgresBar().setIndeterminate(false);
        getRatioProgresBar().setBorderPainted(true);
        getRatioProgresBar().setStringPainted(true);

        dispose();
    }

    public void setNoOfWorkToDo(int numOfTests) {
        // Appends to the current text with no separator: "Computing Ratios..." and 12 give
        // "Computing Ratios...12 Ratios to compute", and every later call appends again.
        String oldText = textProgressInfoLabel.getText();
        String newTxt = oldText + numOfTests + " Ratios to compute";
        textProgressInfoLabel.setText(newTxt);
    }

    private void initOtherComponents(FireEyeMainWin parentFrame) {

        //Center the window
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        java.awt.Dimension frameSize = this.getSize();

        // Clamps the size to the screen so the centered position below stays on screen.
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        // Places the dialog so it has equal margins on each side of the screen.
        setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

        // Sets the scale that setFinished's setValue(100) fills.
        getRatioProgresBar().setMaximum(100);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        progressPanel = new javax.swing.JPanel();
        textProgressInfoLabel = new javax.swing.JLabel();
        ratioProgresBar = new javax.swing.JProgressBar();
        cancelBtn = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Makes the dialog modal regardless of the modal argument given to the constructor.
        setModal(true);
        setResizable(false);
        // With no title bar or close button, Cancel is the only control the user can use.
        setUndecorated(true);

        progressPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(102, 102, 102)));

        textProgressInfoLabel.setText("Computing Ratios...");

        ratioProgresBar.setIndeterminate(true);
        // No string is set, so until setFinished sets one the bar paints its default percentage
        // text.
        ratioProgresBar.setStringPainted(true);

        cancelBtn.setText("Cancel");
        cancelBtn.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelBtnActionPerformed(evt);
            }
        });

        GroupLayout progressPanelLayout = new GroupLayout(progressPanel);
        progressPanel.setLayout(progressPanelLayout);
        progressPanelLayout.setHorizontalGroup(
            progressPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(progressPanelLayout.createSequentialGroup()
            .addContainerGap()
            .addGroup(progressPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(textProgressInfoLabel, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
            .addGroup(progressPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addGroup(progressPanelLayout.createSequentialGroup()
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(cancelBtn))
            .addComponent(ratioProgresBar, GroupLayout.PREFERRED_SIZE, 331, GroupLayout.PREFERRED_SIZE)))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        progressPanelLayout.setVerticalGroup(
            progressPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(progressPanelLayout.createSequentialGroup()
            .addComponent(textProgressInfoLabel)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(ratioProgresBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(progressPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(cancelBtn))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Unlike the build dialog, the panel keeps its preferred width instead of stretching with
        // the window.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(progressPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(progressPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );

        pack();
    }

    private void stopButtonActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    private void cancelBtnActionPerformed(java.awt.event.ActionEvent evt) {
        // Only forwards the request to the owner; the dialog stays open until setFinished disposes
        // it.
        parentFrame.cancelCoverageRatioCalc();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                GraphProgressDialog dialog = new GraphProgressDialog(new FireEyeMainWin(), true);
                // In a standalone run, closing the window ends the whole JVM.
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    /**
     * @return the ratioProgresBar
     */
    public javax.swing.JProgressBar getRatioProgresBar() {
        return ratioProgresBar;
    }

    /**
     * @param ratioProgresBar the ratioProgresBar to set
     */
    public void setRatioProgresBar(javax.swing.JProgressBar ratioProgresBar) {
        // Replacing the field changes which bar setFinished and initOtherComponents act on, but
        // does not add the new bar to the layout built in initComponents.
        this.ratioProgresBar = ratioProgresBar;
    }

    // Variables declaration - do not modify
    public javax.swing.JButton cancelBtn;
    private javax.swing.JPanel progressPanel;
    private javax.swing.JProgressBar ratioProgresBar;
    public javax.swing.JLabel textProgressInfoLabel;
    // End of variables declaration
}
