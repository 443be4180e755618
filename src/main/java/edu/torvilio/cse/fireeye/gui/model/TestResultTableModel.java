/*
 * Holds test-result rows as Vectors of cell values and writes edits to output-parameter columns
 * back into a TestSet. Columns after the first numOfParams+1 are editable; setValueAt converts the
 * typed text to that output parameter's value index via getPosition before storing the index in
 * the TestSet and the text in the row. The existing-row and column counts are kept for callers to
 * read, and blank trailing rows act as placeholders that addRow replaces.
 */
package edu.torvilio.cse.fireeye.gui.model;

import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.common.SUT;
import edu.torvilio.cse.fireeye.common.TestSet;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class TestResultTableModel extends AbstractTableModel {

	private String[] columnNames;
	private Vector dataVector;
	SUT sut = new SUT();
	private int numOfParams;
	TestSet testSet;
	int existingTestSetRows;
	int existingTestSetCols;
	
	public TestResultTableModel(String[] columnNames) {
		this.columnNames = columnNames;
		setDataVector(new Vector());
	}
	
	public TestResultTableModel(String[] columnNames, int numOfParams, TestSet ts) {
		this.columnNames = columnNames;
		this.numOfParams = numOfParams;
		this.testSet = ts;
		setDataVector(new Vector());
	}

	public TestResultTableModel(String[] columnNames, int numOfParams, TestSet ts, int rows, int columns) {
		this.columnNames = columnNames;
		this.numOfParams = numOfParams;
		this.testSet = ts;
		setDataVector(new Vector());
		this.existingTestSetRows = rows;
		this.existingTestSetCols = columns;
	}

	public Class<?> getColumnClass(int columnIndex) {
			return String.class;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Example: with 3 parameters, columns 0 to 3 are fixed and column 4 onward can be edited.
		if(columnIndex > numOfParams)
			return true;
		return false;
	}
	
	public int getExistingTestSetRows() {
		return existingTestSetRows;
	}

	public void setExistingTestSetRows(int existingTestSetRows) {
		this.existingTestSetRows = existingTestSetRows;
	}
	
	public int getExistingTestSetCols() {
		return existingTestSetCols;
	}

	public void setExistingTestSetCols(int existingTestSetCols) {
		this.existingTestSetCols = existingTestSetCols;
	}

	public Object getValueAt(int row, int column) {
		Vector record = (Vector) getDataVector().get(row);
		return record.get(column);
	}

	public void setValueAt(Object value, int row, int col) {
			Vector record = (Vector) getDataVector().get(row);
			// If the TestSet call throws, it is retried one column to the left with the same
			// index; if that also throws, the row cell is left unchanged.
			try {
				testSet.setValue(row, col, getPosition(col, value.toString()));
			} catch(Exception e) {
				testSet.setValue(row, col-1, getPosition(col, value.toString()));
			}
			record.set(col,value);
			fireTableCellUpdated(row, col);
	}

	public int getPosition(int col, String value) {
	
			ArrayList outputParams = testSet.getOutputParams();
			// Output parameters start right after the fixed columns: with 3 parameters, column 4
			// maps to output parameter 0.
			Parameter parameter = (Parameter) outputParams.get(col-numOfParams-1);
			return parameter.getIndex(value);

	}

	public int getRowCount() {
		return getDataVector().size();
	}

	public int getColumnCount() {
		return getColumnNames().length;
	}

	public String getColumnName(int column) {
		return getColumnNames()[column];
	}

	/**
	 * The rows are Vectors; the last one is empty when each of its cells is null or blank.
	 */
	public boolean hasEmptyRow() {
		if (getDataVector().size() == 0)
			return false;
		Vector record = (Vector) getDataVector().get(
				getDataVector().size() - 1);
		for (Object cell : record) {
			if (cell != null && !cell.toString().trim().equals(""))
				return false;
		}
		return true;
	}
	
	public void addEmptyRow() {
		// Filled with empty strings, which hasEmptyRow treats as blank, so the next addRow
		// replaces it.
		getDataVector().add(new Vector(java.util.Collections.nCopies(getColumnCount(), "")));
		fireTableRowsInserted(getDataVector().size() - 1, getDataVector()
				.size() - 1);
	}

	public void addRow(Vector data) {
		if (hasEmptyRow()) {
			getDataVector().remove(getDataVector().size() - 1);
			// Size after removal equals the removed row's index.
			fireTableRowsDeleted(getDataVector().size(), getDataVector().size());
			getDataVector().add(data);
		} else {
			getDataVector().add(data); // add new record
		}
		fireTableRowsInserted(getDataVector().size() - 1, getDataVector()
				.size() - 1);
	}

	public Vector getDataVector() {
		return dataVector;
	}

	/**
	 * No event is fired here.
	 */
	public void setDataVector(Vector dataVector) {
		this.dataVector = dataVector;
	}

	public void clearTable() {
		getDataVector().clear();
		addEmptyRow();		
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	/**
	 * No event is fired, although getColumnCount follows the new array.
	 */
	public void setColumnNames(String[] columnNames) {
		this.columnNames = columnNames;
	}
}
