package edu.torvilio.cse.fireeye.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Method;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * The window shown while the program starts, and the start of the main window's class.
 */
public class SplashWindow {
	private static JWindow splash;

	/** Shows the splash window, unless there is no screen. */
	public static void initSplash() {
		// JWindow cannot be created without a screen. The field then stays null, and disposeSplash
		// does nothing.
		if (GraphicsEnvironment.isHeadless())
			return;
		splash = new JWindow();
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		panel.setBackground(Color.WHITE);
		JLabel title = new JLabel("FireEye", SwingConstants.CENTER);
		title.setFont(title.getFont().deriveFont(Font.BOLD, 28f));
		panel.add(title, BorderLayout.CENTER);
		panel.add(new JLabel("Combinatorial test generation - starting...", SwingConstants.CENTER), BorderLayout.SOUTH);
		splash.getContentPane().add(panel);
		splash.setSize(360, 160);
		splash.setLocationRelativeTo(null);
		splash.setVisible(true);
	}

	/** Calls the main method of the named class with the arguments. */
	public static void invokeMain(String className, String[] args) {
		try {
			Method main = Class.forName(className).getMethod("main", String[].class);
			// The cast passes the array as main's single argument instead of spreading it as
			// varargs.
			main.invoke(null, (Object) args);
		} catch (Exception e) {
			// An exception thrown inside main arrives wrapped in InvocationTargetException.
			throw new IllegalStateException("Cannot start " + className + ": " + e, e);
		}
	}

	/**
	 * Does nothing when no splash is shown; clearing the field makes a second call do nothing.
	 */
	public static void disposeSplash() {
		if (splash != null) {
			splash.dispose();
			splash = null;
		}
	}
}
