/*
 * Exports the existing test set of a SUT to a CSV file or an Excel workbook. Both exports write
 * the same header comments (generation time, the meaning of '*', the degree of interaction or
 * "unknown", and the counts), then a row of parameter names, then one row per test. Each stored
 * cell value is decoded the same way: -1 is the don't-care '*', -10 or lower selects an invalid
 * value, and any other value indexes the parameter's values, with the column found through the
 * parameter's ID. Failures are caught and reported in a message dialog over the window given to
 * the constructor.
 */
package edu.torvilio.cse.fireeye.gui.model;

import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.common.SUT;
import edu.torvilio.cse.fireeye.common.TestSet;
import edu.torvilio.cse.fireeye.gui.FireEyeMainWin;
import edu.torvilio.cse.fireeye.util.CSVPrinter;

import java.awt.Component;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Date;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ExcelCSVFileHandler {
	
	/**
	 * Parent for the error dialogs. The no-argument constructor leaves it null, and JOptionPane
	 * then uses a default frame.
	 */
	private FireEyeMainWin callerInstance;
	
	public ExcelCSVFileHandler(){
		
	}
	
	public ExcelCSVFileHandler(FireEyeMainWin win){
		callerInstance = win;
	}
	
	public void generateCVSFile(SUT sut) {
		
	}

	/**
	 * The file at pathToFile is created or truncated when the PrintWriter opens it. A missing
	 * directory raises FileNotFoundException, which the catch turns into the error dialog.
	 */
	public void generateCSVFile(SUT sut, String doiStr, String pathToFile){
		PrintWriter p = null;
		try{
			
			TestSet ts=sut.getExistingTestSet();
			int numOfTests=ts.getNumOfTests();
			int numOfParams=ts.getNumOfParams();
			ts.getOutputParams().size();
			
			
			File csvFile = new File(pathToFile);
			p = new PrintWriter(csvFile);
			CSVPrinter printer = new CSVPrinter(p);
			
			printer.printlnComment("ACTS Test Suite Generation: "+(new Date()));
			printer.printlnComment(" '*' represents don't care value ");
			if(doiStr!= null &&  !doiStr.isEmpty()){
				printer.printlnComment("Degree of interaction coverage: "+doiStr);
			}else{
				printer.printlnComment("Degree of interaction coverage: unknown");
			}
			
			printer.printlnComment("Number of parameters: "+ts.getNumOfParams());
			printer.printlnComment("Maximum number of values per parameter: "+sut.getMaxDomainSize());
			printer.printlnComment("Number of configurations: "+ts.getNumOfTests());
			
			// The name row follows sut.getParams(), while each data row walks sut.getParam(j) for
			// as many columns as the test set reports.
			for(Parameter pa : sut.getParams()){
				printer.write(pa.getName());
			}
			printer.writeln();
		
			for(int i=0;i<numOfTests;i++)
			{
				for(int j=0;j<numOfParams;j++)
				{
					
					Parameter param= sut.getParam(j);
					// The test set may store parameters in another column order, so the column
					// comes from the parameter's ID rather than from j.
					int col=ts.getColumnID(param.getID());
					int value=ts.getValue(i, col);
					
					// Invalid values are stored from -10 downward: -10 maps to invalid index 0,
					// and -12 maps to (-1)*(-12+10) = 2.
					if(value<=-10)
					{
						int invalidValueIndex = (-1)*(value-(-10));
						printer.write(param.getInvalidValue(invalidValueIndex));
					}
					else if(value!=-1){
						// Both branches write param.getValue(value), so the parameter type does
						// not change the output.
						if(param.getParamType() == Parameter.PARAM_TYPE_ENUM)
							printer.write(param.getValue(value));
						else
							printer.write(param.getValue(value));
					}
					else if(value==-1){
						// Nothing in this method turns quoting back on after the first star.
						printer.setAlwaysQuote(false);
						printer.write("*");
					}
				}
				printer.writeln();
			}
		
			// The finally block closes the writer again when an exception skipped this point, and
			// closing a PrintWriter twice has no effect.
			p.close();
			printer.close();
		}catch(Exception ex){
			ex.printStackTrace();
			JOptionPane.showMessageDialog(callerInstance, "A problem has occurred during export.");
		}finally{
			if(p != null)
				p.close();
		}

	}
	
	/**
	 * Rows 0 to 5 hold '#' comment lines in column A. Row 6 is the header, with "Test Case No." in
	 * column A and parameter names from column B. Test i goes to row 7 + i, with its one-based
	 * number in column A.
	 */
	public void generateExcelFile(SUT sut, String doiStr, String path) 
{
		
		String name=sut.getName();
		WritableWorkbook workbook=null;
		
		try
		{

		workbook = Workbook.createWorkbook(new File(path));
		WritableSheet sheet = workbook.createSheet(name+"-Test Set", 0);
		
		TestSet ts=sut.getExistingTestSet();
		
		int numOfTests=ts.getNumOfTests();
		
		int numOfParams=ts.getNumOfParams();
		
		int row=0;
		
		Label opLabel = new Label(0, row++, "# ACTS Test Suite Generation: "+(new Date()));
		sheet.addCell(opLabel);
		
		opLabel = new Label(0, row++, "#  '*' represents don't care value ");
		sheet.addCell(opLabel);
		
		if(doiStr!= null &&  !doiStr.isEmpty()){
			opLabel = new Label(0, row++, "# Degree of interaction coverage: "+doiStr);
		}else{
			opLabel = new Label(0, row++, "# Degree of interaction coverage: unknown");
		}
		sheet.addCell(opLabel);
		opLabel = new Label(0, row++, "# Number of parameters: "+ts.getNumOfParams());
		sheet.addCell(opLabel);
		opLabel = new Label(0, row++, "# Maximum number of values per parameter: "+sut.getMaxDomainSize());
		sheet.addCell(opLabel);
		opLabel = new Label(0, row++, "# Number of configurations: "+ts.getNumOfTests());
		sheet.addCell(opLabel);
		
		
		
		Label label;
		
		label = new Label(0, row, "Test Case No.");
		sheet.addCell(label);
		
				
		for(int j=0;j<numOfParams;j++)
		{
			Parameter param= sut.getParam(j);
			label=new Label(j+1, row, param.getName());
			sheet.addCell(label);
			
		}
		
		// After the six comment lines, row is 6, so this step makes the data start one row below
		// the header.
		row++;
		for(int i=0;i<numOfTests;i++)
		{
			label=new Label(0, row+i, (i+1)+"");
			sheet.addCell(label);
			
			for(int j=0;j<numOfParams;j++)
			{
				Parameter param= sut.getParam(j);
				
				int col=ts.getColumnID(param.getID());
				int value=ts.getValue(i, col);
				
				if(value<=-10)
				{
					int invalidValueIndex = (-1)*(value-(-10));
					label=new Label(j+1, row+i, param.getInvalidValue(invalidValueIndex));
					sheet.addCell(label);
				}
				else if(value!=-1)
				{
					label=new Label(j+1, row+i, param.getValue(value));
					sheet.addCell(label);
				}
				else if(value==-1)
				{
					label=new Label(j+1, row+i, "*");
					sheet.addCell(label);
				}
			}			
		}
		
	
		// The workbook reaches disk only here. An exception before this point leaves it unwritten,
		// and the catch below closes it.
		workbook.write();
		workbook.close();
		
		}
		catch(Exception ex)
		{
			if(workbook!=null)
			{
				// Any close error is ignored so the dialog still shows; unlike the CSV export, no
				// stack trace is printed.
				try { workbook.close(); } catch(Exception closeEx) { }
			}
			JOptionPane.showMessageDialog(callerInstance, "A problem has occurred during export.");
		}
	}
	
	/**
	 * Table cell renderer built on a JList, so a cell value containing line breaks is shown as one
	 * list item per line, styled like the table header through UIManager.
	 */
	class CountColumnRenderer extends JList implements javax.swing.table.TableCellRenderer
	{
		private TableCellRenderer __defaultRenderer;

		public CountColumnRenderer()
		{
			this.setOpaque(true);
		    this.setForeground(UIManager.getColor("TableHeader.foreground"));
		    this.setBackground(UIManager.getColor("TableHeader.background"));
		    this.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		      
		      // The cast relies on the default list cell renderer being a DefaultListCellRenderer,
		      // which extends JLabel. Its items are centred, and its preferred height is set 10
		      // pixels above its current height.
		      ListCellRenderer renderer = this.getCellRenderer();
		      ((JLabel) renderer).setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		      
		      int hgt = ((JLabel) renderer).getHeight();
		      int wdt = ((JLabel) renderer).getWidth();
		      Dimension dim = new Dimension(wdt,hgt+10);
		      ((JLabel) renderer).setSize(wdt, hgt+10);
		      ((JLabel) renderer).setPreferredSize(dim);
		      this.setCellRenderer(renderer);
		      
		}
		 
		/**
		 * A null value gives an empty list, and "a\nb" gives two items, "a" and "b".
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,int row, int column) {
			   
		      // Set the font.
		      setFont(table.getFont());

		      // Create a temporary String.
		      String str = value == null ? "" : value.toString();

		      // Add the rows of the column
		      BufferedReader br = new BufferedReader(new StringReader(str));
		      String aLine;
		      Vector<String> v = new Vector();
		      
		      try{
		        while ((aLine = br.readLine()) != null)
		          v.addElement(aLine);
		      }
		      catch(IOException ex) {ex.printStackTrace();}

		      setListData(v);

		      // Since the renderer is a component, return itself
		      return this;
		   }
		
		
	}

	/**
	 * Fixes the given column at 30 pixels by setting its preferred, current, minimum and maximum
	 * width, and caps column 0 at 30 as well. It then installs a CountColumnRenderer and prints
	 * the maximum width to standard output.
	 */
	private void setUpCountColumn(JTable jTable, TableColumn tableColumn)
	{
		tableColumn.setPreferredWidth(30);
		tableColumn.setWidth(30);
		tableColumn.setMaxWidth(30);
		tableColumn.setMinWidth(30);
		jTable.getColumnModel().getColumn(0).setMaxWidth(30);
		CountColumnRenderer renderer = new CountColumnRenderer();
		tableColumn.setCellRenderer(renderer);
		
		
		System.out.println("getHeaderValue"+tableColumn.getMaxWidth());
		
	}
	
}
