/*
 * Starts the application. It checks the Java version, warns on systems other than Windows, shows a
 * splash screen and attaches a file log handler. It then launches FireEyeMainWin by class name and
 * removes the splash. On Java versions below 1.6 it shows an error message instead and starts
 * nothing.
 */
package edu.torvilio.cse.fireeye.gui;

import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class Splasher
{
	/**
	 * Shared logger; once the handler below is attached, its records also go to acts.log.
	 */
	public static Logger log = Logger.getLogger("edu.torvilio.cse");
	private static FileHandler handler = null;
  public static void main(String[] args)
	{
		String version = System.getProperty("java.version");

		// For example, "1.8.0_292" and "11.0.2" pass, since neither starts with any listed prefix,
		// while "1.5.0_22" is rejected.
		if( !(version.startsWith("1.5")       //i.e. version !>= 1.6
		      || version.startsWith("1.4")
		      || version.startsWith("1.3")
		      || version.startsWith("1.2")
		      || version.startsWith("1.1")
		      || version.startsWith("1.0"))
		   )
		{
			String OS_Name = System.getProperty("os.name");
			
			// When os.name is null, no warning is shown.
			if(OS_Name != null && !OS_Name.startsWith("Windows"))
			{
				StringBuffer aboutStr = new StringBuffer();
				aboutStr.append("We recommend the use of ACTS on Windows.\n");
				aboutStr.append("Some GUI features may not work well on other platforms.\n");
				System.out.println(aboutStr.toString());
				javax.swing.JOptionPane.showMessageDialog(null, aboutStr.toString()
						, "Supported OS Message ", javax.swing.JOptionPane.INFORMATION_MESSAGE);

			}

			SplashWindow.initSplash();
			try
			{
				// The log file goes in the working directory. If it cannot be opened, a warning is
				// logged and startup continues without it.
				handler = new FileHandler(System.getProperty("user.dir")+ java.io.File.separator + "acts.log");
				handler.setFormatter(new SimpleFormatter());
				log.addHandler(handler);
			}
			catch(Exception ex)
			{
				log.log(Level.WARNING, ex.getMessage());
			}
			SplashWindow.invokeMain("edu.torvilio.cse.fireeye.gui.FireEyeMainWin", args);
			SplashWindow.disposeSplash();
			// These records are written after the splash is removed, and also go to the file when
			// the handler was attached.
			log.log(Level.INFO, "ACTS Started Successfully!");
			log.log(Level.INFO, "Java Version:" + version);
			log.log(Level.INFO, "OS Name:" + OS_Name);
		}
		else
		{
			StringBuffer aboutStr = new StringBuffer();
			aboutStr.append("Unsupported JDK Version");
			aboutStr.append("\n\nExpected Version:  1.6 or Higher");
			aboutStr.append("\n\nFound Version :" + version);
			
			System.out.println(aboutStr.toString());	
			javax.swing.JOptionPane.showMessageDialog(null, aboutStr.toString());
		}
	}
}
