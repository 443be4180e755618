/*
 * Wraps a table model and maps each view row to a model row through a cached index array. The
 * array is rebuilt on demand after a header click or a change in the wrapped model. Every read and
 * write goes through modelRow, so edits land on the right underlying row. Before any column is
 * chosen, rows pass through unchanged.
 */
package edu.torvilio.cse.fireeye.gui.model;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Shows the rows of another table model sorted by a column: a click on a header sorts by that
 * column, a second click reverses the order. Numbers sort as numbers, other cells as text without
 * their HTML markup.
 */
public class TableSorter extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	private TableModel model;
	private Integer[] order;
	private int sortColumn = -1;
	private boolean ascending = true;

	public TableSorter(TableModel model) {
		this.model = model;
		// Any change in the wrapped model drops the cached order and is re-fired with this sorter
		// as the source; the event's row numbers are passed on as they are.
		model.addTableModelListener(e -> {
			order = null;
			fireTableChanged(new TableModelEvent(TableSorter.this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
		});
	}

	public TableModel getModel() {
		return model;
	}

	public void setTableHeader(JTableHeader header) {
		header.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int viewCol = header.columnAtPoint(e.getPoint());
				if (viewCol != -1)
					sortBy(header.getTable().convertColumnIndexToModel(viewCol));
			}
		});
	}

	/** Sorts by a model column; the same column again reverses the order. */
	public void sortBy(int column) {
		// Worked example: the first click on column 2 sets ascending to true because the column
		// differs from the old one; a second click on column 2 flips it to false, and a third
		// flips it back to true.
		ascending = column != sortColumn || !ascending;
		sortColumn = column;
		order = null;
		fireTableDataChanged();
	}

	private int modelRow(int row) {
		if (sortColumn == -1)
			return row;
		// The order is rebuilt lazily, both when it was dropped and when the row count no longer
		// matches. Arrays.sort on objects is stable, so rows with equal cells keep their model
		// order in both directions.
		if (order == null || order.length != model.getRowCount()) {
			order = new Integer[model.getRowCount()];
			for (int i = 0; i < order.length; i++)
				order[i] = i;
			Comparator<Integer> byValue = (a, b) -> compare(model.getValueAt(a, sortColumn), model.getValueAt(b, sortColumn));
			Arrays.sort(order, ascending ? byValue : byValue.reversed());
		}
		return order[row];
	}

	private static int compare(Object a, Object b) {
		String x = text(a), y = text(b);
		try {
			// Cells are compared as numbers only when both parse. For example, "9" sorts before
			// "10", but "10" and "abc" are compared as text, ignoring case.
			return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
		} catch (NumberFormatException e) {
			return x.compareToIgnoreCase(y);
		}
	}

	private static String text(Object o) {
		// Tags are stripped before comparing, so "<html><b>5</b></html>" sorts as 5; a null cell
		// counts as the empty string.
		return o == null ? "" : o.toString().replaceAll("<[^>]*>", "").trim();
	}

	public int getRowCount() {
		return model.getRowCount();
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(modelRow(row), column);
	}

	public Object getValueAt(int row, int column) {
		return model.getValueAt(modelRow(row), column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, modelRow(row), column);
	}
}
