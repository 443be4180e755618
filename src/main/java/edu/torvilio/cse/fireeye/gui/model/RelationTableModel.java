/*
 * Table model over a vector of RelationTableData rows, showing the strength in column 0 and the
 * parameter name in column 1 under column names given by the caller. A blank row at the end acts
 * as a placeholder: clearTable leaves one such row and addRow replaces it, so the new row lands
 * where the placeholder was.
 */
package edu.torvilio.cse.fireeye.gui.model;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class RelationTableModel extends AbstractTableModel {
  public static final int PARAM_NAME_INDEX = 1;
  public static final int STRENGTH_INDEX = 0;
  public static final int HIDDEN_INDEX = 2;

  /**
   * getColumnCount is the length of this array. With a third name the HIDDEN_INDEX column is
   * shown, and each of its cells is a new plain Object.
   */
  protected String[] columnNames;

  public String[] getColumnNames() {
    return columnNames;
  }

  /**
   * Every element must be a RelationTableData, because getValueAt, setValueAt and hasEmptyRow cast
   * without checking.
   */
  private Vector dataVector = null;

  public RelationTableModel(String[] columnNames) {
    super();
    this.columnNames = columnNames;
    this.setDataVector(new Vector());
  }

  public boolean isCellEditable(int row, int column) {
    return false;
  }

  public Class getColumnClass(int column) {
    switch (column) {
      case STRENGTH_INDEX:
      case PARAM_NAME_INDEX:
      case HIDDEN_INDEX: 
        return String.class;
      default: return Object.class;
    }
  }

  public Object getValueAt(int row, int column) {
    RelationTableData record = (RelationTableData)getDataVector().get(row);
    switch (column) {
      case STRENGTH_INDEX:
        return record.getStrength();
      case PARAM_NAME_INDEX:
        return record.getParamName();
      default:
      	return new Object();
    }
  }

  public void setValueAt(Object value, int row, int column) {
    RelationTableData record = (RelationTableData)getDataVector().get(row);
    switch (column) {
      case STRENGTH_INDEX:
        record.setStrength( (String) value);
        break;
      case PARAM_NAME_INDEX:
        record.setParamName( (String) value);
        break;
      default:
        System.out.println("invalid index");
    }
    // The cell event fires even for an unknown column, after the message is printed.
    fireTableCellUpdated(row, column);
  }

  public int getRowCount() {
    return getDataVector().size();
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public String getColumnName(int column) {
    return columnNames[column];
  }

  

  /**
   * A row is blank when each field is null or whitespace-only.
   */
  public boolean hasEmptyRow() {
    if (getDataVector().size() == 0) {
      return false;
    }
    RelationTableData paramRecord = (RelationTableData)getDataVector().get(getDataVector().size() -
        1);
    if (paramRecord.getParamName() == null&&paramRecord.getStrength()==null) {
      return true;
    }
    // This test also covers whitespace: name "  " with strength null counts as blank, while name "
    // " with strength "2" does not.
    if ((paramRecord.getParamName() == null || paramRecord.getParamName().trim().equals(""))
        && (paramRecord.getStrength() == null || paramRecord.getStrength().trim().equals(""))) {
      return true;
    }
    return false;
  }

  public void addEmptyRow() {
    // The new row counts as the placeholder only if hasEmptyRow finds both of its fields null or
    // whitespace.
    getDataVector().add(new RelationTableData());
    fireTableRowsInserted(getDataVector().size() - 1,
                          getDataVector().size() - 1);
  }

  public void addRow(RelationTableData data) {
	  
    // A blank row at the end is removed, and the new row takes its place after the earlier rows.
    if (hasEmptyRow()){
    	// After the removal the size equals the removed index. With four rows and a blank last
    	// one, row 3 is reported deleted and the new data is then reported inserted at row 3.
    	getDataVector().remove(getDataVector().size() - 1);
    	fireTableRowsDeleted(getDataVector().size(), getDataVector().size());
    	getDataVector().add(data);
    }
    else
    	getDataVector().add(data);
    
    	
    // Reports the insert at the last index.
    fireTableRowsInserted(getDataVector().size() - 1,
                          getDataVector().size() - 1);
   
  }

public Vector getDataVector() {
	return dataVector;
}

/**
 * Swaps the backing vector without firing a table event.
 */
public void setDataVector(Vector dataVector) {
	this.dataVector = dataVector;
}

public void clearTable() {
	
	// No deletion event is fired for the cleared rows, and only the new blank row 0 is reported.
	getDataVector().clear();
	
	this.addEmptyRow();
}
}
