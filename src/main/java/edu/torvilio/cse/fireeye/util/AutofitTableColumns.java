package edu.torvilio.cse.fireeye.util;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Measures table columns so they can be sized to their content.
 */
public class AutofitTableColumns {

	/**
	 * The widest preferred width of a column's cells, and of its header when asked, plus the
	 * margin.
	 */
	public static int getMaxColumnWidth(JTable table, int col, boolean header, int margin) {
		TableColumn column = table.getColumnModel().getColumn(col);
		// col is a view index and picks the renderer. The model index reads the value, so moved
		// columns still measure their own data.
		int modelCol = column.getModelIndex();
		int width = 0;
		if (header && table.getTableHeader() != null) {
			TableCellRenderer renderer = column.getHeaderRenderer();
			if (renderer == null)
				renderer = table.getTableHeader().getDefaultRenderer();
			// Row -1 is passed for the header cell.
			Component c = renderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col);
			width = c.getPreferredSize().width;
		}
		for (int row = 0; row < table.getRowCount(); row++) {
			TableCellRenderer renderer = table.getCellRenderer(row, col);
			Component c = renderer.getTableCellRendererComponent(table, table.getModel().getValueAt(row, modelCol), false, false, row, col);
			width = Math.max(width, c.getPreferredSize().width);
		}
		// With no rows and no header the result is just the margin.
		return width + margin;
	}
}
