/*
 * Wraps a single list of completion entries in a scroll pane and hands the given listeners to that
 * list. setData retitles the border, refills the list and may select a row. The getters read the
 * selection back, casting the selected value to a completion entry.
 */
package edu.torvilio.cse.fireeye.gui.controls;

import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionListener;

/**
 * The completion popup's list of parameters.
 */
public class CustomScrollPane extends JScrollPane {
	private static final long serialVersionUID = 1L;
	private CustomJList list;

	public CustomScrollPane(ListSelectionListener selectionListener, MouseListener mouseListener) {
		list = new CustomJList(12, mouseListener);
		// A null selection listener is skipped, so the pane can be built with only a mouse
		// listener.
		if (selectionListener != null)
			list.addListSelectionListener(selectionListener);
		setViewportView(list);
	}

	/** Shows the items under the title, selecting the one at index (none for -1). */
	public void setData(List data, String title, int index) {
		setBorder(BorderFactory.createTitledBorder(title));
		list.setScrollData(data);
		if (index >= 0)
			list.setSelectedIndex(index);
	}

	public CustomDisplayItem getSelectedCompletionItem() {
		// The cast holds only while setData is given CustomDisplayItem objects.
		return (CustomDisplayItem) list.getSelectedValue();
	}

	public int getSelectedIndex() {
		return list.getSelectedIndex();
	}

	public CustomJList getList() {
		return list;
	}
}
