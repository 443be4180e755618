package edu.torvilio.cse.fireeye.gui.controls;

import java.util.List;

/**
 * An entry of the completion popup.
 */
public interface CustomDisplayItem {
	/** The values shown beside the entry in value mode. */
	public List getValues();

	/**
	 * The entry's main text; getLeftDisplayText and getRightDisplayText give two more texts for
	 * the same entry.
	 */
	public String getDisplayText();

	/** A click on the entry: in value mode (val) it shows its values, else it is inserted. */
	public void paramAddAction(boolean val, int selectedIndex);

	/** A click on one of the entry's values. */
	public void valueAddAction(String value);

	public int getSortPriority();

	public String getLeftDisplayText();

	public String getRightDisplayText();
}
