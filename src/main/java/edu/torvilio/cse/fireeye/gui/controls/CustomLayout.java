package edu.torvilio.cse.fireeye.gui.controls;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Where the completion popup goes: just below the caret of the text component that asked for it.
 */
public class CustomLayout {
	/** The rows the parameter list shows; 0 shows them all, up to the list's maximum. */
	public static int DATA_SIZE = 0;
	private JTextComponent caller;
	private int xPos;
	private int yPos;

	public CustomLayout(JTextComponent caller) {
		this.caller = caller;
		// The fallback is the component's bottom-left corner, in the component's own coordinates.
		Point p = new Point(0, caller.getHeight());
		try {
			Rectangle caret = caller.modelToView2D(caller.getCaretPosition()).getBounds();
			// Caret bottom edge: a caret at y 20 with height 16 puts the popup at y 36.
			p = new Point(caret.x, caret.y + caret.height);
		} catch (BadLocationException e) {
			// an unknown caret place leaves the popup below the component
		}
		// A component that is not showing has no screen place, so the point stays relative to the
		// component.
		if (caller.isShowing())
			SwingUtilities.convertPointToScreen(p, caller);
		xPos = p.x;
		yPos = p.y;
	}

	public JComponent getCallerComponent() {
		return caller;
	}

	public int getXPos() {
		return xPos;
	}

	public int getYPos() {
		return yPos;
	}
}
