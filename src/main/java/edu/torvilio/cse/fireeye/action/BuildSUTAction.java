/*
 * Fills the main window's build result table from a test set or from opened build data, and asks
 * the inherited delegate to generate test sets. Each display path turns stored value indices into
 * cell text, wraps the model in a TableSorter, then calls setUpCountColumn, setUpRowHeaderTable
 * and setUpTableColumns in that order. Column 0, the 1-based test number, gets its width and
 * renderer, is moved into the scroll pane's row header, and the remaining columns are fitted to
 * the viewport. Output columns are headed "out:" plus the upper-cased output name. Window state is
 * reached through fireEyeGui, set only by the frame constructor.
 */
package edu.torvilio.cse.fireeye.action;

import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.common.SUT;
import edu.torvilio.cse.fireeye.common.TestSet;
import edu.torvilio.cse.fireeye.data.SUTData;
import edu.torvilio.cse.fireeye.gui.FireEyeMainWin;
import edu.torvilio.cse.fireeye.gui.model.RowCellRenderer;
import edu.torvilio.cse.fireeye.gui.model.TableSorter;
import edu.torvilio.cse.fireeye.gui.model.TestResultTableModel;
import edu.torvilio.cse.fireeye.service.exception.OperationServiceException;
import edu.torvilio.cse.fireeye.util.AutofitTableColumns;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class BuildSUTAction extends BaseFormAction{

	/**
	 * Main window whose build result table, row header table, output parameter controls and column
	 * counters the display methods update; the cast in the constructor throws ClassCastException
	 * for any other frame type.
	 */
	private FireEyeMainWin fireEyeGui;
	private int existingRows;
	private int existingColumns;
	public BuildSUTAction(){}

	public BuildSUTAction(JFrame callingFrame) {
		fireEyeGui = (FireEyeMainWin) callingFrame;
	}


	/**
	 * Passes the request to the inherited delegate and returns its test set unchanged; a failure
	 * is printed and then rethrown, so callers still receive the OperationServiceException.
	 */
	public TestSet buildSUT(TestSet ts,SUT data) throws OperationServiceException {
		TestSet testSet = null;
		try {
			testSet = delegate.generateTestSet(ts,data);
		} catch(OperationServiceException ex){
			ex.printStackTrace();
			throw ex;
		}
		return testSet;
	}
	/*
	 * Shows opened system data, including output parameter columns, in the build tab test result table
	 */
	public boolean displayOpenedSysData(SUTData sut, TestSet set){
		boolean displayed=false;
		Vector dataVec = sut.getBuildData();
		int numOfParams = sut.getParameters().size();
		int numOfOutputParams = sut.getOutputParameters().size();
		// Subtracting the output count gives the number passed on as input parameters: with 5
		// parameters of which 2 are outputs, 3 goes to the table model and the window.
		numOfParams = numOfParams-numOfOutputParams;
		// Without stored build data or a header nothing is touched and false is returned.
		if (dataVec != null && sut.getBuildDataHeader()!=null){
			String [] columnNames = (String [])sut.getBuildDataHeader().toArray(new String[0]);
			// Header names come first, then one "out:" column per output parameter: header [" ",
			// "A", "B"] with output "res" gives [" ", "A", "B", "out:RES"].
			String [] columnForTable = new String[columnNames.length + sut.getOutputParameters().size()];

			for(int i=0;i<columnNames.length;i++) {
				columnForTable[i] = columnNames[i];
			}

			for(int i=0;i<sut.getOutputParameters().size();i++){
				columnForTable[columnNames.length + i] = "out:"+sut.getOutputParameters().get(i).getOutputParamname().toUpperCase();
			}

			JTable table = fireEyeGui.getBuildResultTable();
			TableColumnModel colModel = table.getColumnModel();

			TestResultTableModel tableMdl = new TestResultTableModel(columnForTable,numOfParams,set);
			// Cells come from the formatted copy of the build data, not from dataVec itself;
			// dataVec only sets the row count used for the count column width.
			tableMdl.setDataVector(htmlDataVectorFromSUTData(sut));
			// The output controls are only shown here, never hidden, so they stay visible from any
			// earlier display.
			if(numOfOutputParams>0){
				fireEyeGui.outputParameterCheckBox.setSelected(true);
				fireEyeGui.outputParameterCheckBox.setVisible(true);
				fireEyeGui.mainToolBarOutputParameterLabel.setVisible(true);
			}

			fireEyeGui.setNoOfParams(numOfParams);
			fireEyeGui.setNoOfColumns(columnForTable.length);

			// Order matters: openSut sets up the count column while it is still column 0,
			// setUpRowHeaderTable then moves that column out, and widths are fitted only to the
			// columns left behind.
			openSut(dataVec, table, tableMdl, 0, 0);
			setUpRowHeaderTable(table);
			setUpTableColumns(table,colModel);
			displayed=true;
			return displayed;
		}
		return displayed;

	}

	/**
	 * invoke the sorter table over the test result table
	 */
	private void openSut(Vector dataVec, JTable table, TestResultTableModel tableMdl, int rows, int cols) {

		// Wrapping the model in a TableSorter linked to the header makes header clicks sort rows;
		// the sorter becomes the table's model, so the listener below is attached to the sorter.
		TableSorter sorter = new TableSorter(tableMdl);
		table.setModel(sorter);
		sorter.setTableHeader(table.getTableHeader());

		table.getModel().addTableModelListener(new TableModelListener(){
			public void tableChanged(TableModelEvent e){
				// Any model change, such as a sort or an edit, replaces the default renderer with
				// one built from -1, -1 and null, in place of the one setUpCountColumn built from
				// the row, column and strike-through arguments.
				table.setDefaultRenderer(Object.class,new RowCellRenderer(-1,-1,null));

			}
		});		
		// Uses the window's table rather than the table argument; both callers pass that same
		// table. The size of dataVec decides the count column width.
		setUpCountColumn(fireEyeGui.getBuildResultTable(),fireEyeGui.getBuildResultTable().getColumnModel().getColumn(0), dataVec.size(),rows, cols,null);

	}


	/*
	 * Shows opened system data in the build tab test result table
	 */
	public boolean displayOpenedSysData(SUTData sut){
		boolean displayed=false;
		Vector dataVec = sut.getBuildData();
		if (dataVec != null && sut.getBuildDataHeader()!=null){

			// Only the stored header forms the columns, so no output columns are added and no
			// parameter count or test set reaches the model; output controls and window counters
			// are left as they were.
			String [] columnNames = (String [])sut.getBuildDataHeader().toArray(new String[0]);
			JTable table = fireEyeGui.getBuildResultTable();
			TableColumnModel colModel = table.getColumnModel();

			TestResultTableModel tableMdl = new TestResultTableModel(columnNames);
			tableMdl.setDataVector(htmlDataVectorFromSUTData(sut));

			openSut(dataVec, table, tableMdl, 0, 0);
			setUpRowHeaderTable(table);
			setUpTableColumns(table,colModel);
			displayed=true;
		}
		return displayed;	
	}

	/**
	 * Restores the test result table from the existing test set of the SUT.
	 * @param sut
	 */
	public boolean restoreTestResultTable(SUT sut){
		boolean rval=false;
		TestSet ts = sut.getExistingTestSet();
		if(ts!=null){
			int numOfTests = ts.getNumOfTests();
			JTable table = fireEyeGui.getBuildResultTable();
			// Only parameters present in both the SUT and the test set become columns, in SUT
			// order, so a SUT parameter the test set lacks gets no column.
			ArrayList commonParams = new ArrayList();

			for(int i=0;i<sut.getParameters().size();i++){
				Parameter param = sut.getParam(i);
				if(ts.containsParam(param)){
					commonParams.add(param);
				}
			}
			int numOfParams = commonParams.size();
			ArrayList commonOutputParams = new ArrayList();
			for (int i=0;i<sut.getOutputParameters().size();i++){
				Parameter outputParam = sut.getOutputParam(i);
				if(ts.containsOutputParam(outputParam)){
					commonOutputParams.add(outputParam);
				}
			}
			int numOfOutputParams = commonOutputParams.size();

			// One extra slot holds the count column: 3 common inputs and 1 common output give 5
			// names.
			String[] columnNames = new String[numOfParams+numOfOutputParams+1];
			columnNames[0] = " ";

			Vector dataVector = new Vector();
			for(int j = 0; j < numOfParams; j++) {
				Parameter param = (Parameter)commonParams.get(j);	
				columnNames[j + 1] = param.getName();
			}

			for (int k = 0;k < numOfOutputParams;k++){
				Parameter parameter = (Parameter)commonOutputParams.get(k);
				columnNames[numOfParams+k+1] = "out:"+parameter.getOutputParamname().toUpperCase();
			}
			Vector rowData = null;

			for(int i = 0;i < numOfTests; i++) {
				int count = i + 1;
				rowData = new Vector();
				rowData.add(0, count + "");

				for(int j = 0; j < numOfParams; j++) {
					Parameter param = (Parameter)commonParams.get(j);
					int col = ts.getColumnID(param.getID());
					int value = ts.getValue(i, col);
					// -1 shows as "*"; other values are checked before use, and any out-of-range
					// index ends the restore with false before the table is changed.
					if (value != -1) {
						if ( value >= param.getValues().size()) {
							return false;
						}
						// invalid values are stored as -10 and below
						int invalidValueIndex = -1*(value - -10);

						// The mapping is -(value + 10): -10 gives 0 and -12 gives 2. A valid index
						// such as 3 gives -13, which passes this check; a value from -9 to -2
						// gives a negative index and is rejected below.
						if (invalidValueIndex >= param.getInvalidValues().size()) {
							return false;
						}

						if (value >= 0) {

							rowData.add(j+1,param.getValue(value));

						} else {
							if (invalidValueIndex < 0) {
								return false;
							}

							rowData.add(j+1,param.getInvalidValue(invalidValueIndex));

						}
					} else {
						rowData.add(j+1,"*");	
					}
				}

				for(int k = 0;k < numOfOutputParams;k++){
					Parameter parameter = (Parameter)commonOutputParams.get(k);
					// Output columns sit after all of the test set's input columns, so the k-th
					// common output is read from column getNumOfParams() + k.
					int col = ts.getNumOfParams()+k;
					ArrayList arrayList = new ArrayList();
					int value = ts.getValue(i, col);
					// -1 and 1000000000 both leave the cell blank; outputs changed during import
					// are read from the output value list instead of the value list.
					if (value != -1 && value != 1000000000) {						
						if(parameter.isChangedDuringImport()){
							arrayList.add(parameter.getOutputValue(value));
						}else{
							arrayList.add(parameter.getValue(value));
						}
					} else {
						arrayList.add("");
					}
					rowData.addAll(arrayList);
				}
				dataVector.add(rowData);
			}

			// The rows built above only supply the row count; the model's cells come from
			// htmlDataVectorFromTestSet, which walks every SUT parameter and skips those without a
			// test set column.
			TestResultTableModel tableMdl = new TestResultTableModel(columnNames, numOfParams, ts);
			tableMdl.setDataVector(htmlDataVectorFromTestSet(ts,sut));

			if(ts.getOutputParams().size()>0){
				fireEyeGui.outputParameterCheckBox.setSelected(true);
				fireEyeGui.outputParameterCheckBox.setVisible(true);
				fireEyeGui.mainToolBarOutputParameterLabel.setVisible(true);
			}
			// The window gets the SUT's full parameter count, not the common count used for the
			// columns.
			fireEyeGui.setNoOfParams(sut.getNumOfParams());
			fireEyeGui.setNoOfColumns(columnNames.length);

			TableSorter sorter = new TableSorter(tableMdl);
			table.setModel(sorter);
			sorter.setTableHeader(table.getTableHeader());

			TableColumnModel colModel = table.getColumnModel();


			table.getModel().addTableModelListener(new TableModelListener(){
				public void tableChanged(TableModelEvent e){
					table.setDefaultRenderer(Object.class,new RowCellRenderer(-1,-1,null));

				}
			});

			// The test set's existing rows and columns go to the cell renderer; no strike-through
			// indices are passed on this path.
			setUpCountColumn(table,colModel.getColumn(0), dataVector.size(),ts.getExistingRows(),ts.getExistingCols(),null);
			setUpRowHeaderTable(table);

			setUpTableColumns(table,colModel);

			rval = true;
		}
		return rval;	
	}


	/**
	 * Create columns according to the input values;
	 */
	public Vector[] displaySUT(SUT sut){

		// Returns null without an existing test set; otherwise a two-element array of a header
		// vector and the plain row vectors.
		TestSet ts = sut.getExistingTestSet();
		if(ts!=null){
			int numOfTests = ts.getNumOfTests();
			int numOfParams = sut.getParameters().size();
			int numOfOutputParams = sut.getOutputParameters().size();

			JTable table = fireEyeGui.getBuildResultTable();

			String[] columnNames = new String[numOfParams+numOfOutputParams+1];
			columnNames[0] = " ";
			// headerVec holds " " plus the input parameter names only; output names appear in
			// columnNames but not in the returned header.
			Vector headerVec = new Vector();
			Vector[] vecArr = new Vector[2];
			headerVec.add(" ");
			Vector dataVector = new Vector();
			for(int j = 0; j < numOfParams; j++) {
				Parameter param = sut.getParam(j);	
				columnNames[j + 1] = param.getName();
				headerVec.add(param.getName());
			}
			for (int k = 0;k < numOfOutputParams;k++){
				Parameter parameter = sut.getOutputParam(k);
				columnNames[numOfParams+k+1] = "out:"+parameter.getOutputParamname().toUpperCase();
			}
			Vector rowData = null;
			for(int i = 0;i < numOfTests; i++) {
				int count = i + 1;
				rowData = new Vector();
				rowData.add(0, count + "");

				for(int j = 0; j < numOfParams; j++) {
					Parameter param = sut.getParam(j);
					int col = ts.getColumnID(param.getID());
					int value = ts.getValue(i, col);
					// No range checks are made here: -10 and below map to invalid value -(value +
					// 10), -1 shows as "*", and anything else is used as a value index.
					if (value  <= -10){
						int invalidValueIndex = -1*(value - -10);
						rowData.add(j+1,param.getInvalidValue(invalidValueIndex));
					}else if(value != -1) {
						rowData.add(j + 1, param.getValue(value));
					} else {
						rowData.add(j+1, "*");
					}
				}
				for(int k = 0;k < numOfOutputParams;k++){
					Parameter parameter = sut.getOutputParam(k);
					int col = ts.getNumOfParams()+k;
					ArrayList arrayList = new ArrayList();
					int value = ts.getValue(i, col);
					if (value != -1 && value != 1000000000) {						
						if(parameter.isChangedDuringImport()){
							arrayList.add(parameter.getOutputValue(value));
						}else{
							arrayList.add(parameter.getValue(value));
						}				
					} else {
						arrayList.add("");
					}
					rowData.addAll(arrayList);
				}
				dataVector.add(rowData);
			}
			TestResultTableModel tableMdl = new TestResultTableModel(columnNames, numOfParams, ts);
			tableMdl.setDataVector(htmlDataVectorFromTestSet(ts,sut));
			if(ts.getOutputParams().size()>0){
				fireEyeGui.outputParameterCheckBox.setSelected(true);
				fireEyeGui.outputParameterCheckBox.setVisible(true);
				fireEyeGui.mainToolBarOutputParameterLabel.setVisible(true);
			}
			fireEyeGui.setNoOfParams(sut.getNumOfParams());
			fireEyeGui.setNoOfColumns(columnNames.length);
			// Only this display path also enables export and clears the out-of-sync flag.
			fireEyeGui.exportMenu.setEnabled(true);
			fireEyeGui.setOutOfSyncStatus(false);

			TableSorter sorter = new TableSorter(tableMdl);
			table.setModel(sorter);
			sorter.setTableHeader(table.getTableHeader());

			TableColumnModel colModel = table.getColumnModel();


			table.getModel().addTableModelListener(new TableModelListener(){
				public void tableChanged(TableModelEvent e){
					table.setDefaultRenderer(Object.class,new RowCellRenderer(-1,-1,null));

				}
			});

			// Strike-through row indices from the test set reach the renderer only on this path.
			setUpCountColumn(table,colModel.getColumn(0), dataVector.size(),ts.getExistingRows(),ts.getExistingCols(),ts.getStrikethroughRowIndices());
			setUpRowHeaderTable(table);

			setUpTableColumns(table,colModel);
			// The returned rows are the plain text rows, not the HTML-formatted ones shown in the
			// table.
			vecArr[0] = headerVec;
			vecArr[1] = dataVector;
			return vecArr;
		}
		return null;
	}

	/**
	 * Set up the count column
	 */
	private void setUpCountColumn(JTable jTable, TableColumn tableColumn,int size, int rows,int cols, ArrayList<Integer> strikethroughRowIndices) {
		// The column is fixed at 30 pixels, or 50 once there are more than 99 rows so three-digit
		// numbers fit: 100 rows gives 50. Min, max and preferred widths are all set to the same
		// value, so the width cannot change.
		int width = 30;

		if(size>99){
			width = 50;
		}

		tableColumn.setPreferredWidth(width);
		tableColumn.setWidth(width);
		tableColumn.setMaxWidth(width);
		tableColumn.setMinWidth(width);
		jTable.getColumnModel().getColumn(0).setMaxWidth(width);
		CountColumnRenderer renderer = new CountColumnRenderer();

		tableColumn.setCellRenderer(renderer);
		// rows, cols and strikethroughRowIndices go only to this default renderer; the model
		// listener set by the callers replaces it on the next model change.
		jTable.setDefaultRenderer(Object.class,new RowCellRenderer(rows,cols,strikethroughRowIndices));

		jTable.setIntercellSpacing(new Dimension(1, 1));
		jTable.setGridColor(Color.lightGray);
		// With reordering off, view column 0 stays the count column until setUpRowHeaderTable
		// moves it.
		jTable.getTableHeader().setReorderingAllowed(false);
	}

	/**
	 * Moves the first column out of the main table into the row header table.
	 * Also sets some presentation properties of the row header table to look like a regular row header.
	 */
	private void setUpRowHeaderTable(JTable table) {
		JTable rowHeaderTable = fireEyeGui.getBuildResultRowHeaderTable();
		// The row header table shares the main table's model and selection model, so selecting a
		// row number selects the same row and sorting moves both together; automatic column
		// creation is off so setting the model does not rebuild its columns.
		rowHeaderTable.setAutoCreateColumnsFromModel(false);
		rowHeaderTable.setModel(table.getModel());
		rowHeaderTable.setSelectionModel(table.getSelectionModel());
		rowHeaderTable.setFocusable(false);

		// remove all columns to make space in the column model
		int columnsCount = rowHeaderTable.getColumnCount();
		// Columns are removed from the last index down, clearing whatever an earlier call left in
		// the row header.
		for (int i = columnsCount - 1; i >= 0; i--) {
			TableColumn oldColumn = rowHeaderTable.getColumnModel().getColumn(i);
			rowHeaderTable.getColumnModel().removeColumn(oldColumn);
		}

		// The same TableColumn object moves to the row header, keeping the width and renderer set
		// by setUpCountColumn; each call moves whatever sits at view index 0 at that moment.
		TableColumnModel columnModel = table.getColumnModel();
		TableColumn column = columnModel.getColumn(0);
		columnModel.removeColumn(column);
		rowHeaderTable.getColumnModel().addColumn(column);

		Container parentContainer = table.getParent();
		// The row header and its corner header are installed only when the table sits directly in
		// a scroll pane's viewport; otherwise the column is still removed from the main table.
		if (parentContainer instanceof JViewport) {
			Container parentParentContainer = parentContainer.getParent();
			if (parentParentContainer instanceof JScrollPane) {
				JScrollPane scrollPane = (JScrollPane) parentParentContainer;
				rowHeaderTable.setPreferredScrollableViewportSize(rowHeaderTable.getPreferredSize());
				scrollPane.setRowHeaderView(rowHeaderTable);
				scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, rowHeaderTable.getTableHeader());
			}
		}
	}

	/**
	 * Set up the output Column
	 */
	private void setUpOutputParamsColumn(JTable jTable, TableColumn tableColumn,int size,int noOfParams, int numOfOutputParams, Parameter parameter) {
		// Picks the cell editor for an output column from the parameter's type and values, and
		// changes the parameter's value lists along the way.
		JComboBox comboBox = null;
		JTextField textfield = null;

		int type = parameter.getParamType();
		// For int and enum parameters that changed during import, the values are moved to the
		// output value list and the value list is emptied, so the check below sends them to the
		// text field branch.
		if((type == Parameter.PARAM_TYPE_ENUM) || (type == Parameter.PARAM_TYPE_INT)){
			if (parameter.isChangedDuringImport()) {
				parameter.setOutputValues(parameter.getValues());
				parameter.setValues(new ArrayList());
			}
		}

		// A non-empty value list shows as something other than "[]". A boolean then gets a
		// blank/true/false combo box, and other types get a free text field.
		if(!parameter.getValues().toString().trim().equals("[]")){
			if(parameter.getParamType()==Parameter.PARAM_TYPE_BOOL){
				comboBox = new JComboBox();
				comboBox.addItem("");
				comboBox.addItem("true");
				comboBox.addItem("false");
				tableColumn.setCellEditor(new DefaultCellEditor(comboBox));
			} else {
				textfield = new JTextField();
				tableColumn.setCellEditor(new DefaultCellEditor(textfield));
			}
		} else{
			if (parameter.isChangedDuringImport()) {
				// Moves the values set aside above back into the value list, while the editor is
				// still chosen as for an empty list.
				parameter.setValues(parameter.getOutputValues());
			}

			textfield = new JTextField();
			tableColumn.setCellEditor(new DefaultCellEditor(textfield));
		}

		// The default renderer here is built with no arguments, unlike the one in
		// setUpCountColumn.
		jTable.setDefaultRenderer(Object.class,new RowCellRenderer());
		jTable.setIntercellSpacing(new Dimension(1, 1));
		jTable.setGridColor(Color.lightGray);
		jTable.getTableHeader().setReorderingAllowed(false);
	}


	private void setUpTableColumns(JTable table,TableColumnModel colModel){

		// Fits each column to its widest content, spreads spare viewport width evenly, then
		// applies a 30-pixel floor and 10 pixels of icon space. Example: 4 columns of 100 with
		// 1-pixel spacing make 403; in an 800 viewport the 397 spare gives 99 each, less 10 is 89,
		// so each preferred width is 100 + 89 + 10 = 199.
		int columnCount = table.getColumnCount();
		int tableWidth = 0;
		Dimension d = table.getIntercellSpacing();
		int iconSpace = 10;
		if(columnCount>0){
			int[] columnWidth = new int[columnCount];
			for(int i=0;i<columnCount;i++){
				columnWidth[i] = AutofitTableColumns.getMaxColumnWidth(table,i,true,5);
				tableWidth += columnWidth[i];
			}
			tableWidth += ((columnCount-1)*d.width);

			int viewSize = fireEyeGui.getViewPortForPane();
			int viewSizeDiff = viewSize - tableWidth;
			if(viewSizeDiff >0){
				int valueCols = columnCount;
				// Integer division drops the remainder, and subtracting 10 can make extraSpace
				// negative: 20 spare over 4 columns gives 5 - 10 = -5, shrinking each column down
				// toward the floor applied below.
				int extraSpace = viewSizeDiff/valueCols;
				//To avoid horizontal scroll bar
				extraSpace -= iconSpace;
				for(int k=0;k<columnCount;k++){
					columnWidth[k] += extraSpace;
				}
			}

			int iconWidth = 30;
			for(int j=0;j<columnCount;j++){
				if(columnWidth[j]<iconWidth){
					columnWidth[j]=iconWidth;
				}
				colModel.getColumn(j).setPreferredWidth(columnWidth[j]+iconSpace);
			}
		}
	}


	/**
	 * Draws count column cells in table header colors, one list row per line of the cell text,
	 * since a JList shows each element on its own line.
	 */
	class CountColumnRenderer extends JList implements TableCellRenderer {
		public CountColumnRenderer() {
			setOpaque(true);
			setForeground(UIManager.getColor("TableHeader.foreground"));
			setBackground(UIManager.getColor("TableHeader.background"));
			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			ListCellRenderer renderer = getCellRenderer();
			((JLabel)renderer).setHorizontalAlignment(JLabel.CENTER);

			// Adds 10 pixels to the label's current height for its size and preferred size,
			// keeping the current width.
			int hgt = ((JLabel)renderer).getHeight();
			int wdt = ((JLabel)renderer).getWidth();
			Dimension dim = new Dimension(wdt,hgt+10);
			((JLabel)renderer).setSize(wdt,hgt+10);
			((JLabel)renderer).setPreferredSize(dim);
			setCellRenderer(renderer);
		}

		public Component getTableCellRendererComponent(JTable table,Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			setFont(table.getFont());
			// Null shows as empty; the text is split on line breaks, so "1\n2" becomes two list
			// rows.
			String str = (value == null) ? "" : value.toString();
			BufferedReader br = new BufferedReader(new StringReader(str));
			String line;
			Vector v = new Vector();
			try {
				while((line = br.readLine()) != null){
					v.addElement(line);
				}
			}catch(IOException ex){
				ex.printStackTrace();
			}
			setListData(v);
			// The same renderer instance is returned for every cell, so font and list data are
			// reset on each call.
			return this;
		}
	}

	/**
	 * Creates a new data vector to load into the test result table, using
	 * HTML formatting for invalid test values with a red font, then the output values.
	 * @return new Vector of data
	 */
	private Vector htmlDataVectorFromTestSet(TestSet ts, SUT sut) {
		Vector htmlDataVector = new Vector();
		// A null test set yields an empty vector.
		if(ts != null){
			int numOfTests = ts.getNumOfTests();
			int numOfParams = sut.getParameters().size();
			Vector htmlRowData = null;
			for(int i = 0; i < numOfTests; i++) {
				int count = i + 1;
				htmlRowData = new Vector();
				htmlRowData.add(0, count + "");
				for(int j = 0; j < numOfParams; j++) {
					Parameter param = sut.getParam(j);
					int col = ts.getColumnID(param.getID());
					int value = -1;
					// A SUT parameter missing from the test set has no column, as in the header, so
					// the row goes on with the next parameter.
					if (col == -1) {
						continue;
					}
					value = ts.getValue(i, col);
					// Invalid values are wrapped in a red font tag and base choices in bold tags;
					// valid values that are not base choices and "*" stay plain.
					if (value  <= -10) {
						int invalidValueIndex = -1*(value - -10);
						htmlRowData.add("<font color=\"red\">"+param.getInvalidValue(invalidValueIndex)+"</font>");
					} else if (value != -1) {
						if(param.isBaseChoice(value)){
							htmlRowData.add("<b>" + param.getValue(value) + "</b>");
						} else {
							htmlRowData.add(param.getValue(value));
						}
					} else {
						htmlRowData.add("*");
					}
				}
				// The output cells follow, as displaySUT writes them: a value, or blank.
				for(int k = 0; k < ts.getOutputParams().size(); k++){
					// Outputs follow the test set's own output list and are always shown through
					// getValue, whatever isChangedDuringImport returns.
					int value = ts.getValue(i, ts.getNumOfParams()+k);
					Parameter parameter = ts.getOutputParams().get(k);
					htmlRowData.add(value != -1 && value != 1000000000 ? parameter.getValue(value) : "");
				}
				htmlDataVector.add(htmlRowData);
			}
			return htmlDataVector;
		}
		return htmlDataVector;
	}

	/**
	 * Creates a new data vector to load into the test result table, using
	 * HTML formatting for invalid test values with a red font.
	 * @return new Vector of data
	 */
	private Vector htmlDataVectorFromSUTData(SUTData sut) {
		Vector htmlDataVector = new Vector();
		Vector dataVec = sut.getBuildData();
		if (dataVec != null){
			// Each build data row holds the count at position 0, so parameter j is read from
			// position j + 1.
			int numOfTests = dataVec.size();
			int numOfParams = sut.getParameters().size();
			Vector htmlRowData = null;
			for(int i = 0; i < numOfTests; i++) {
				int count = i + 1;
				htmlRowData = new Vector();
				htmlRowData.add(0, count + "");
				for(int j = 0; j < numOfParams; j++) {
					Parameter param = sut.getParameters().get(j);
					int row = i;
					int col = j + 1;	
					String stringValue = ((Vector)dataVec.get(row)).get(col).toString();
					// Text is matched first against valid values, then against invalid ones; a
					// result of -1 from both shows as "*", and a valid index shows the parameter's
					// own value text, bold when it is the base choice.
					int value = param.getIndex(stringValue);
					if(value == -1){
						value = param.getInvalidValueIndex(stringValue);	
					}
					if (value  <= -10) {
						int invalidValueIndex = -1*(value - -10);
						htmlRowData.add(j+1,"<font color=\"red\">"+param.getInvalidValue(invalidValueIndex)+"</font>");
					} else if (value != -1) {
						if(param.isBaseChoice(value)){
							htmlRowData.add(j+1, "<b>" + param.getValue(value) + "</b>");
						} else {
							htmlRowData.add(j+1, param.getValue(value));
						}
					} else {
						htmlRowData.add(j+1, "*");
					}
				}
				htmlDataVector.add(htmlRowData);
			}
			return htmlDataVector;

		}

		return htmlDataVector;
	}
	
	
}
