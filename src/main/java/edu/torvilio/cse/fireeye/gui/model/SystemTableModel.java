/*
 * Holds ParamData records as table rows, exposing parameter name, a type label and value as String
 * columns whose cells report as not editable. addRow rewrites a record's value into an HTML list
 * where base-choice items are bold and invalid items red, then either replaces a trailing blank
 * placeholder row or appends. clearTable empties the vector and leaves one placeholder row, and
 * each mutation fires the matching AbstractTableModel event so attached tables repaint.
 */
package edu.torvilio.cse.fireeye.gui.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang3.StringEscapeUtils;

public class SystemTableModel extends AbstractTableModel {
	public static final int PARAM_NAME_INDEX = 0;
	public static final int PARAM_VALUE_INDEX = 2;
	public static final int HIDDEN_INDEX = 4;
	public static final int PARAM_TYPE_INDEX = 1;
	protected String[] columnNames;
	/**
	 * Raw Vector of ParamData; setDataVector swaps it without firing any event.
	 */
	private Vector dataVector;
	
	public String[] getColumnNames(){
		return columnNames;
	}
	
	public SystemTableModel(String[] columnNames) {
		this.columnNames = columnNames;
		setDataVector(new Vector());
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}

	/**
	 * Any index other than the four constants, such as 3, reports Object.
	 */
	public Class getColumnClass(int column) {
		switch (column) {
		case PARAM_NAME_INDEX:
		case PARAM_TYPE_INDEX:
		case PARAM_VALUE_INDEX:
		case HIDDEN_INDEX:
			return String.class;
		default:
			return Object.class;
		}
	}

	public Object getValueAt(int row, int column) {
		ParamData record = (ParamData) getDataVector().get(row);
		switch (column) {
		case PARAM_NAME_INDEX:
			return record.getParamName();
		case PARAM_TYPE_INDEX:
			// A type of -1 has no type name, so the value is shown instead
			if (record.getParamType() == -1)
				return record.getParamValue();
			return getParamType(record.getParamType(), record.isRange());

		case PARAM_VALUE_INDEX:
			return record.getParamValue();
		default:
			// HIDDEN_INDEX and any other column return a fresh placeholder object.
			return new Object();
		}
	}

	/**
	 * PARAM_TYPE_INT is Number, or Range when isRange is set; PARAM_TYPE_ENUM is Enum; any other
	 * value is reported as Boolean.
	 */
	private String getParamType(int paramType, boolean isRange) {
		if (paramType == ParamData.PARAM_TYPE_INT) {
			if (isRange)
				return "Range";
			else
				return "Number";
		} else if (paramType == ParamData.PARAM_TYPE_ENUM)
			return "Enum";
		else
			return "Boolean";
	}

	public void setValueAt(Object value, int row, int column) {
		ParamData record = (ParamData) getDataVector().get(row);
		switch (column) {
		case PARAM_NAME_INDEX:
			record.setParamName((String) value);
			break;
		case PARAM_VALUE_INDEX:
			record.setParamValue((String) value);
			break;
		// Type and other columns are not stored, but the update event below still fires.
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
	 * A row counts as empty when each field is null or blank.
	 */
	public boolean hasEmptyRow() {
		if (getDataVector().size() == 0)
			return false;
		ParamData paramRecord = (ParamData) getDataVector().get(
				getDataVector().size() - 1);
		if (paramRecord.getParamName() == null
				&& paramRecord.getParamValue() == null)
			return true;
		if ((paramRecord.getParamName() == null || paramRecord.getParamName().trim().equals(""))
				&& (paramRecord.getParamValue() == null || paramRecord.getParamValue().trim().equals("")))
			return true;
		return false;
	}

	public void addEmptyRow() {
		getDataVector().add(new ParamData());
		fireTableRowsInserted(getDataVector().size() - 1, getDataVector()
				.size() - 1);
	}

	/**
	 * Rebuilds the value as HTML, for example "[a,b]" with base choice "a" becomes
	 * "<html>[<b>a</b>,b]</html>". A null vector marks nothing.
	 */
	public void addRow(ParamData data) {
		// Runs only when at least one marker vector is present; a missing one is replaced by an
		// empty vector so both loops can iterate.
		if( data.getBaseChoiceValues() != null || data.getInvalidValues() != null ){
			Vector<String> baseChoiceValues =  data.getBaseChoiceValues() == null ? new Vector<String>() : data.getBaseChoiceValues();
			Iterator itr = baseChoiceValues.iterator();
			Vector<String> invalidValues =  data.getInvalidValues() == null ? new Vector<String>() : data.getInvalidValues();
			Iterator itr1 = invalidValues.iterator();
			
			String[] paramValues = null;
			
			// A value already rebuilt by an earlier addRow is stripped back to plain text first,
			// so tags and entities are not escaped twice.
			if( isHtmlData(data.getParamValue()) )	
				paramValues = removeHtmlData(removeHeaderAndTail(data.getParamValue())).split(",");
			else
				paramValues = removeHeaderAndTail(data.getParamValue()).split(",");
		
			// Parallel to paramValues; an empty string marks an item not yet styled.
			ArrayList<String> escapedValues = new ArrayList<String>();
			for( int i = 0; i < paramValues.length ; i++  ){
				escapedValues.add("");
			}
			
			while(itr.hasNext()) {
				String baseChoice = itr.next().toString();
				for( int i = 0; i < paramValues.length ; i++  ){
					// Each base-choice entry may itself be a comma list, and an item is bolded
					// when it equals any part exactly.
					String[] baseChoices = baseChoice.split(",");
					ArrayList<String> baseChoiceArrayList = new ArrayList<String>();
					for(int k =0; k < baseChoices.length; k++) {
						baseChoiceArrayList.add(baseChoices[k]);
					}
					
					String paramValue = paramValues[i];
					if(baseChoiceArrayList.contains(paramValue)) {
						String escapedStr = StringEscapeUtils.escapeHtml4(paramValues[i]);
						escapedValues.set(i, "<b>"+escapedStr+"</b>");
					}
				}
			}
			
			// This loop runs after the bold one, so an item that is both a base choice and invalid
			// ends up red only.
			while(itr1.hasNext()) {
				String invalids = itr1.next().toString();
				for( int i = 0; i < paramValues.length ; i++  ){
					String[] invalidStrings = invalids.split(",");
					ArrayList<String> invalidValuesArrayList = new ArrayList<String>();
					for(int k =0; k < invalidStrings.length; k++) {
						invalidValuesArrayList.add(invalidStrings[k]);
					}
					
					String paramValue = paramValues[i];
					if(invalidValuesArrayList.contains(paramValue)) {
						String escapedStr = StringEscapeUtils.escapeHtml4(paramValues[i]);
						escapedValues.set(i, "<font color=\"red\">"+escapedStr+"</font>");
					}
				}
			}
			
			// Remaining items are escaped as plain text; an empty list body splits into one empty
			// item, giving "<html>[]</html>".
			for( int i = 0; i < paramValues.length ; i++  ){
				if(escapedValues.get(i).isEmpty()) {
					String escapedStr = StringEscapeUtils.escapeHtml4(paramValues[i]);
					escapedValues.set(i, escapedStr);
				}
			}
			
			StringBuffer buffer = new StringBuffer();
			buffer.append("<html>["+escapedValues.get(0));
			for( int i = 1; i < escapedValues.size() ; i++  ){
				buffer.append(","+escapedValues.get(i));
			}
			buffer.append("]</html>");
			
			// Example: value "[a,b<c]" with base choice "a" and invalid "b<c" becomes
			// "<html>[<b>a</b>,<font color="red">b&lt;c</font>]</html>".
			data.setParamValue(buffer.toString());					
		}
		
		// A trailing empty row is a placeholder: it is removed, and the record takes its place
		// after the rows before it.
		if (hasEmptyRow()) {
			getDataVector().remove(getDataVector().size() - 1);
			// After removal the size equals the removed row's index, so the deleted event names
			// the old last row, e.g. 4 rows become 3 and row 3 is reported.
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

	public void setDataVector(Vector dataVector) {
		this.dataVector = dataVector;
	}

	public void clearTable() {
		getDataVector().clear();
		addEmptyRow();
	}

	public void moveRow(int startIndex, int endIndex, int toIndex) {
		// index out of bounds check not performed
		Vector removed = new Vector();
		// Removing from the end down keeps lower indices valid and collects rows in reverse;
		// inserting each at toIndex then pushes earlier ones down, restoring the original order.
		// Example: [x,a,b,y] moving 1..2 to 0 gives [a,b,x,y]. toIndex counts positions in the
		// list after removal.
		for (int i = endIndex; i >= startIndex; i--) {
			removed.add(dataVector.remove(i));
		}

		for (int i = 0; i <= endIndex - startIndex; i++) {
			dataVector.insertElementAt(removed.get(i), toIndex);
		}

		// The repaint range covers both the old and new spans: moving 1..2 to 0 refreshes rows 0
		// through 2.
		int firstRow = Math.min(startIndex, toIndex);
		int lastRow = Math.max(endIndex, toIndex + (endIndex - startIndex));
		fireTableRowsUpdated(firstRow, lastRow);
	}
	
	/**
	 * Keeps the text after the first "[" and before the last "]"; a missing bracket leaves that
	 * end unchanged, so "<html>[a,b]</html>" gives "a,b".
	 */
	private String removeHeaderAndTail(String origStr) {
		String recStr = origStr;
		int ind = recStr.indexOf("[");
		if(ind != -1)
			recStr = recStr.substring(ind+1);

		int ind1 = recStr.lastIndexOf("]");
		if(ind1 != -1)
			recStr = recStr.substring(0, ind1);
		return recStr;
	}
	
	public String removeHtmlData(String origStr) {
		String recStr = origStr;
				
		if(recStr.contains("<html>"))
			recStr = recStr.replace("<html>", "");
					
		if(recStr.contains("</html>"))
			recStr = recStr.replace("</html>", "");
		
		if(recStr.contains("<b>"))
			recStr = recStr.replace("<b>", "");
		
		if(recStr.contains("</b>"))
			recStr = recStr.replace("</b>", "");
		
		if(recStr.contains("<font color=\"red\">"))
			recStr = recStr.replace("<font color=\"red\">", "");
		
		if(recStr.contains("</font>"))
			recStr = recStr.replace("</font>", "");
		
		// Unescaping last undoes escapeHtml4 from addRow, so an item such as "b&lt;c" compares
		// equal to its marker text again.
		recStr = StringEscapeUtils.unescapeHtml4(recStr);
		
		return recStr;
	}
	
	/**
	 * Detects only the exact tags addRow writes; any one of them is enough.
	 */
	public boolean isHtmlData(String origStr) {
		String recStr = origStr;
							
		if(recStr.contains("<html>"))
			return true;
				
		if(recStr.contains("</html>"))
			return true;
	
		if(recStr.contains("<b>"))
			return true;
	
		if(recStr.contains("</b>"))
			return true;
		
		if(recStr.contains("<font color=\"red\">"))
			return true;
		
		if(recStr.contains("</font>"))
			return true;
		
		return false;
	}
}
