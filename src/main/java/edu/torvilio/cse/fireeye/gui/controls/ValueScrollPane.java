package edu.torvilio.cse.fireeye.gui.controls;

import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionListener;

/**
 * The completion popup's list of the chosen parameter's values.
 */
public class ValueScrollPane extends JScrollPane {
	private static final long serialVersionUID = 1L;
	private CustomJList list;

	public ValueScrollPane(ListSelectionListener selectionListener, MouseListener mouseListener) {
		list = new CustomJList(12, mouseListener);
		// The listener is optional; null adds none.
		if (selectionListener != null)
			list.addListSelectionListener(selectionListener);
		setViewportView(list);
	}

	/** Shows the values under the title, selecting the one at index (none for -1). */
	public void setData(List data, String title, int index) {
		setBorder(BorderFactory.createTitledBorder(title));
		// Unlike the parameter pane, this fills the list with setData.
		list.setData(data);
		if (index >= 0)
			list.setSelectedIndex(index);
	}

	/** The selected value, or null. */
	public String getSelectedCompletionItem() {
		Object value = list.getSelectedValue();
		// Values are shown by their toString text, so that is what this returns.
		return value == null ? null : value.toString();
	}

	public int getSelectedIndex() {
		return list.getSelectedIndex();
	}

	public CustomJList getList() {
		return list;
	}
}
