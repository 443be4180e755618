/*
 * Table model that shows constraints in one untitled column, one row per Constraint held in a
 * vector. A blank constraint at the end of the vector serves as a placeholder: clearTable leaves
 * exactly one such row, and addRow drops it before appending, so the new row appears where the
 * placeholder was.
 */
package edu.torvilio.cse.fireeye.gui.model;

import edu.torvilio.cse.fireeye.common.Constraint;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ConstraintTableModel extends AbstractTableModel {
  public static final int PARAM_NAME_INDEX = 0;
  public static final int HIDDEN_INDEX = 1;
  /**
   * With one column name, getColumnCount is 1 and a JTable never asks for HIDDEN_INDEX.
   */
  private String[] columnNames = {""};
  
  private Vector<Constraint> dataVector = null;
  

  public ConstraintTableModel() {
    super();
    dataVector = new Vector();
  }

  public boolean isCellEditable(int row, int column) {
    return false;
  }

  public Class getColumnClass(int column) {
    switch (column) {
      case PARAM_NAME_INDEX:
      case HIDDEN_INDEX:
        return String.class;
      default: return Object.class;
    }
  }

  public Object getValueAt(int row, int column) {
	  Constraint data = (Constraint)getDataVector().get(row);
    switch (column) {
      case PARAM_NAME_INDEX:
        return data.getText();
      default:
      	// Any other column yields a new plain Object.
      	return new Object();
    }
  }

  public void setValueAt(Object value, int row, int column) {
	  Constraint data = (Constraint)getDataVector().get(row);
    switch (column) {
      case PARAM_NAME_INDEX:
        data.setText( (String) value);
        break;
      default:
        System.out.println("invalid index");
    }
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
   * Only the last row is checked, and an empty vector counts as having no blank row.
   */
  public boolean hasEmptyRow() {
	  
	  if(getDataVector().size()==0) {
		  return false;
	  }
	  
    Constraint data = (Constraint)getDataVector().get(getDataVector().size() -
        1);
    if (data.getText() == null) {
      return true;
    }
    if (data.getText().trim().equals("")) {
      return true;
    }
    return false;
  }

  public void addEmptyRow() {
	  getDataVector().add(new Constraint(""	,null) );
    fireTableRowsInserted(getDataVector().size() - 1,
                          getDataVector().size() - 1);
  }

  public void addRow(Constraint data) {
	  
    // A placeholder row at the end is removed, and the new row takes its place after the
    // earlier rows.
    if (hasEmptyRow()){
    	// After the removal the size equals the removed row's index, so both events name the same
    	// slot. With three rows and a blank last one, row 2 is reported deleted and the new data
    	// is then reported inserted at row 2.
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
 * Swaps the backing vector without firing any table event.
 */
public void setDataVector(Vector dataVector) {
	this.dataVector = dataVector;
}

public void clearTable() {
	
	// The clear fires no deletion event, and only the insert of the new blank row 0 is reported.
	getDataVector().clear();
	this.addEmptyRow();
}
}
