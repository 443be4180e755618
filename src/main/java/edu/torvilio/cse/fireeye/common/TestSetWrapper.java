/*
 * Renders a TestSet for a given SUT as CSV, Excel, a labeled per-configuration text layout or raw
 * numbers, and parses a CSV or CSV-RC file back into a TestSet. The CSV, Excel and labeled writers
 * walk the tests by row and the SUT's input parameters by position. They map each parameter ID to
 * its test set column and decode each cell the same way: -1 is a don't care, values at or below
 * -10 point into the parameter's invalid values, and other values index its valid values. Most
 * String overloads open a file and delegate to a PrintWriter variant, while the no-argument
 * overloads target standard output. readTestSet replaces the held test set and registers it on the
 * SUT, so later output calls print the imported data.
 */
package edu.torvilio.cse.fireeye.common;

import edu.torvilio.cse.fireeye.service.exception.OperationServiceException;
import edu.torvilio.cse.fireeye.util.CSVPrinter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/** Writes a test set in several formats and reads one back from a CSV file.
*/
public class TestSetWrapper {	
	/**
	 * Import-type labels that readTestSet compares case-insensitively; only CSV_RC_FORMAT changes
	 * parsing, and any other string is read as plain CSV.
	 */
	public static final String CSV_RC_FORMAT = "CSV-RC Format";
	public static final String CSV_R_FORMAT = "CSV Format";
	/**
	 * Every output method reads this set, and readTestSet swaps it for the imported one, so this
	 * field is the state the two sides share.
	 */
	private TestSet ts;
	private SUT sut;
	
	/**
	 * This starts with an empty test set over the system's input and output parameters.
	 * readTestSet replaces it once a header is parsed.
	 */
	public TestSetWrapper(SUT sut){
		this.sut = sut;
		this.ts = new TestSet(sut.getParams(), sut.getOutputParameters());
	}
	
	/**
	 * The writers look columns up by the SUT's parameter IDs, so this set is expected to hold the
	 * SUT's parameters.
	 */
	public TestSetWrapper(TestSet ts, SUT sut){
		this.ts = ts;
		this.sut = sut;
	}
	
	public void outputInCSVFormat(){
		PrintWriter writer = new PrintWriter(System.out);
		outputInCSVFormat(writer);
	}
	
	/**
	 * PrintWriter(File) creates or truncates the file; a FileNotFoundException is an IOException,
	 * so it is printed here rather than reported to the caller.
	 */
	public void outputInCSVFormat(String fn){
		try{	
			File file = new File(fn);
			PrintWriter writer = new PrintWriter(file);
			outputInCSVFormat(writer);
			writer.close();
		}catch(IOException ex){
			ex.printStackTrace();
		}
	}
		
	/**
	 * The header row follows the order of sut.getParams(), and each cell's column is found through
	 * getColumnID because the test set's column order need not match. Output parameters are not
	 * written. Any exception is printed, so a failure partway leaves a partial file.
	 */
	private void outputInCSVFormat(PrintWriter writer){
		try{
			int numOfTests = ts.getNumOfTests();
			int numOfParams = ts.getNumOfParams();						
			
			CSVPrinter printer = new CSVPrinter(writer);
			printer.printlnComment("ACTS Test Suite Generation: " + new Date());
			printer.printlnComment(" '*' represents don't care value ");
			// The coverage degree comes from the shared profile singleton, not from the test set,
			// so it reflects the profile at write time.
			printer.printlnComment("Degree of interaction coverage: " + TestGenProfile.instance().getDOI());
			printer.printlnComment("Number of parameters: " + ts.getNumOfParams());
			printer.printlnComment("Maximum number of values per parameter: " + sut.getMaxDomainSize());				
			printer.printlnComment("Number of configurations: " + ts.getNumOfTests());
			for(Parameter pa : sut.getParams()){
				printer.write(pa.getName());
			}
			printer.writeln();
			
			for(int i = 0; i < numOfTests; i++){
				for(int j = 0; j < numOfParams; j++){	
					Parameter param = sut.getParam(j);
					int col = ts.getColumnID(param.getID());
					int value = ts.getValue(i, col);
					
					//values at or below -10 encode an index into the invalid values
					if(value <= -10){
						// Recovers the invalid-value index: -10 gives 0, and -12 gives -1 * (-12 +
						// 10) = 2.
						int invalidValueIndex = -1 * (value - -10);
						printer.write(param.getInvalidValue(invalidValueIndex));
					}else
					if(value != -1){						
						if(param.getParamType() == Parameter.PARAM_TYPE_ENUM)
							printer.write(param.getValue(value));	
						else
							printer.write(param.getValue(value));	
					}else{
						printer.write("*");
					}
				}
				printer.writeln();
			}
		}catch(Exception e){
			e.printStackTrace();
		}		
	} 
	
	/**
	 * Rows 0 to 5 hold the '#' comment lines in column 0, and row 6 holds "Test Case No." followed
	 * by the parameter names in columns 1..n. Test i lands on row 7+i with its 1-based number in
	 * column 0.
	 */
	public void outputInExcelFormat(String fn) {
        String name = sut.getName();         
        WritableWorkbook workbook = null;
		try {
			workbook = Workbook.createWorkbook(new File(fn));
			WritableSheet sheet = workbook.createSheet(name+"-Test Set", 0);
			
			int numOfTests = ts.getNumOfTests();
			int numOfParams = ts.getNumOfParams();
			
			int row = 0;
			//Add comments header
			Label opLabel = new Label(0, row++, "# ACTS Test Suite Generation: " + new Date());
	        sheet.addCell(opLabel);	
	        opLabel = new Label(0, row++, "#  '*' represents don't care value ");
	        sheet.addCell(opLabel);	
	        opLabel = new Label(0, row++, "# Degree of interaction coverage: " + TestGenProfile.instance().getDOI());
	        sheet.addCell(opLabel);	
	        opLabel = new Label(0, row++, "# Number of parameters: " + ts.getNumOfParams());
	        sheet.addCell(opLabel);	
	        opLabel = new Label(0, row++, "# Maximum number of values per parameter: " + sut.getMaxDomainSize());
	        sheet.addCell(opLabel);	
	        opLabel = new Label(0, row++, "# Number of configurations: " + ts.getNumOfTests());
	        sheet.addCell(opLabel);	
	        
			Label label = new Label(0, row, "Test Case No.");
	        sheet.addCell(label);
	        for(int j = 0; j < numOfParams; j++){
	        	Parameter param = sut.getParam(j);
	   	        label = new Label(j+1, row, param.getName());
	   	        sheet.addCell(label);	   
	        }
	        
	        // Moves past the header row, so the first test (i = 0) is written to row 7.
	        row++;
			for(int i = 0; i < numOfTests; i++){
				label = new Label(0, row+i, ""+(i+1));
				sheet.addCell(label);
				for(int j = 0; j < numOfParams; j++){	
					Parameter param = sut.getParam(j);
					int col = ts.getColumnID(param.getID());
					int value = ts.getValue(i, col);
					
					if(value <= -10){
						int invalidValueIndex = -1 * (value - -10);
						label = new Label(j+1, row+i, param.getInvalidValue(invalidValueIndex));
						sheet.addCell(label);	
					}else
					if(value != -1){						
						label = new Label(j+1, row+i, param.getValue(value));
						sheet.addCell(label);				
					}else{
						label = new Label(j+1, row+i, "*");
						sheet.addCell(label);
					}					
				}
			} 
			
			// Cells exist only in memory until write(); close() then releases the file.
			workbook.write(); 
			workbook.close();
		} catch (Exception ex) {
			// On failure the workbook is closed and any error from close() is ignored, so the
			// exception that gets printed is the original one.
			if (workbook != null) {
				try { workbook.close(); } catch (Exception closeEx) { }
			}
			ex.printStackTrace();
		}
    }
	
	public void outputInNistFormat() {
		PrintWriter writer = new PrintWriter(System.out);
		outputInNistFormat(writer);
		writer.close();
	}
	
	public void outputInNistFormat(String fn){
		try{	
			File file = new File(fn);
			PrintWriter writer = new PrintWriter(file);
			outputInNistFormat(writer);
			writer.close();
		}catch(IOException ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Prints a supplied coverage-degree string instead of the profile's value.
	 */
	public void outputInNistFormat(String fn, String doiStr){
		try{	
			File file = new File(fn);
			PrintWriter writer = new PrintWriter(file);
			outputInNistFormat(writer, doiStr);
			writer.close();
		}catch(IOException ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Writes one block per configuration, numbering the inputs 1..n as "j = name=value" and
	 * numbering the output parameters from n+1.
	 */
	private void outputInNistFormat(PrintWriter writer){			
		writer.println("# ACTS Test Suite Generation: " + new Date());
		writer.println("#  \"(don't care)\" represents don't care value ");
		writer.println("# Degree of interaction coverage: " + TestGenProfile.instance().getDOI());
		writer.println("# Number of parameters: " + ts.getNumOfParams());
		writer.println("# Maximum number of values per parameter: " + sut.getMaxDomainSize());				
		writer.println("# Number of configurations: " + ts.getNumOfTests());
		writer.println("------------Test Cases--------------");
		writer.println();
		
		int numOfTests = ts.getNumOfTests();
		int numOfParams = ts.getNumOfParams();
		int numOfOutputParams = ts.getOutputParams().size();
		for(int i = 0; i < numOfTests; i++){
			writer.println("Configuration #" + (i+1) +":");
			writer.println();
			for(int j = 0; j < numOfParams; j++){	
				Parameter param = sut.getParam(j);
				int col = ts.getColumnID(param.getID());
				int value = ts.getValue(i, col);
				
				
				if(value <= -10){
					int invalidValueIndex = -1 * (value - -10);
					writer.println(""+(j+1) + " = " + param.getName() + "=" + param.getInvalidValue(invalidValueIndex));
				}else
				if(value != -1){						
					writer.println(""+(j+1) + " = " + param.getName() + "=" + param.getValue(value));
				}else{
					// A don't-care input keeps its number but drops its name.
					writer.println(""+(j+1) + " = (don't care)");
				}
			}
			
			// Output values are read at column numOfParams+k directly, not through a column
			// lookup, so output columns are taken to follow the inputs in order.
			for(int k = 0; k < numOfOutputParams; k++){
				Parameter opParam = sut.getOutputParam(k);
				int opValue = ts.getValue(i, numOfParams+k);
				
				// An output holding -1 is left out entirely, unlike an input don't care. The value
				// 1000000000 prints the name with nothing after the equals sign.
				if(opValue != -1){
					if(opValue == 1000000000){
						writer.println(""+(numOfParams+k+1) + " = " + opParam.getOutputParamname() + "=");						
					}
					else{
						writer.println(""+(numOfParams+k+1) + " = " + opParam.getOutputParamname() + "=" + opParam.getValue(opValue));
					}
				}
			}
			
			writer.println();
			writer.println("-------------------------------------");
			writer.println();
		}
		// Flushed, not closed: the no-argument variant writes to System.out, which stays open.
		writer.flush();
	}
	
	/**
	 * Unlike the PrintWriter overload above, this one closes the writer itself when it is done.
	 */
	private void outputInNistFormat(PrintWriter writer, String doiStr){			
		writer.println("# ACTS Test Suite Generation: " + new Date());
		writer.println("#  \"(don't care)\" represents don't care value ");
		// A null or empty string falls back to "unknown".
		if(doiStr != null && !doiStr.isEmpty()){
			writer.println("# Degree of interaction coverage: " + doiStr); 
		}
		else{
			writer.println("# Degree of interaction coverage: unknown");
		}
		writer.println("# Number of parameters: " + ts.getNumOfParams());
		writer.println("# Maximum number of values per parameter: " + sut.getMaxDomainSize());				
		writer.println("# Number of configurations: " + ts.getNumOfTests());
		writer.println("------------Test Cases--------------");
		writer.println();
		
		int numOfTests = ts.getNumOfTests();
		int numOfParams = ts.getNumOfParams();	
		
		int numOfOutputParams = ts.getOutputParams().size();
		for(int i = 0; i < numOfTests; i++){
			writer.println("Configuration #" + (i+1) +":");
			writer.println();
			for(int j = 0; j < numOfParams; j++){	
				Parameter param = sut.getParam(j);
				int col = ts.getColumnID(param.getID());
				int value = ts.getValue(i, col);
				
				if(value <= -10){
					int invalidValueIndex = -1 * (value - -10);
					writer.println(""+(j+1) + " = " + param.getName() + "=" + param.getInvalidValue(invalidValueIndex));
				}else
				if(value != -1){						
					writer.println(""+(j+1) + " = " + param.getName() + "=" + param.getValue(value));
				}else{
					writer.println(""+(j+1) + " = (don't care)");
				}
			}
			
			for(int k = 0; k < numOfOutputParams; k++){
				Parameter opParam = sut.getOutputParam(k);
				int opValue = ts.getValue(i, numOfParams+k);
				
				if(opValue != -1){
					if(opValue == 1000000000){
						writer.println(""+(numOfParams+k+1) + " = " + opParam.getOutputParamname() + "=");						
					}
					else{
						writer.println(""+(numOfParams+k+1) + " = " + opParam.getOutputParamname() + "=" + opParam.getValue(opValue));
					}
				}
			}
			
			writer.println();
			writer.println("-------------------------------------");
			writer.println();
		}
		writer.close();
	}

	public void outputInNumericFormat(){
		PrintWriter writer = new PrintWriter(System.out);
		outputInNumericFormat(writer);
	}

	public void outputInNumericFormat(String fn){
		try{	
			File file = new File(fn);
			PrintWriter writer = new PrintWriter(file);
			outputInNumericFormat(writer);
			writer.close();
		}catch(IOException ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Prints one line per test with the stored numbers separated by spaces, showing only -1 as
	 * "*". Encoded invalid values (at or below -10) are printed as raw numbers, and output
	 * parameters are not written.
	 */
	public void outputInNumericFormat(PrintWriter writer) {
		ts.getOutputParams().size();
				
		writer.println("# ACTS Test Suite Generation: " + new Date());
		writer.println("#  '*' represents don't care value ");
		writer.println("# Degree of interaction coverage: " + TestGenProfile.instance().getDOI());
		writer.println("# Number of parameters: " + ts.getNumOfParams());
		writer.println("# Maximum number of values per parameter: " + sut.getMaxDomainSize());				
		writer.println("# Number of configurations: " + ts.getNumOfTests());
		
		int numOfTests = ts.getNumOfTests();
		int numOfParams = ts.getNumOfParams();		
		for(int i = 0; i < numOfTests; i++){
			for(int j = 0; j < numOfParams; j++){	
				Parameter param = sut.getParam(j);
				int col = ts.getColumnID(param.getID());
				int value = ts.getValue(i, col);				
				
				if(value == -1){
					writer.print("* ");
				}
				else{
					writer.print(value + " ");
				}
			}
			writer.println();			
		}
		// Flushed, not closed, so calling this on System.out leaves standard output open.
		writer.flush();		
	}


	/**
	 * The first line that is neither blank nor starting with '#' is the header, mapping each name
	 * to an input or output column; every later such line becomes one test. It throws
	 * OperationServiceException for a bad header, an unknown name, a wrong cell count, an unknown
	 * value or a read failure.
	 */
	public TestSet readTestSet(String path, String importType) throws OperationServiceException{
		try(BufferedReader reader = new BufferedReader(new FileReader(path))){
			String line = null;	
			boolean header = true;
			int columnIDs[] = null;	
			// Starts at -1 so the header becomes 0 and the first data row becomes 1; line numbers
			// in error messages count only non-blank, non-comment lines.
			int lineNum = -1;
			ArrayList<Parameter> headerParams = new ArrayList<Parameter>();
			while((line = reader.readLine()) != null){
				line = line.trim();
				
				//if line is empty or a comment line, then continue
				if(line.length()==0 || line.startsWith("#")){
                    continue;
				}
				lineNum = lineNum + 1;
				if(header){
					// A plain split drops trailing empty strings, so cells from a header that ends
					// in commas are lost rather than caught by the empty-name check; an empty name
					// in the middle still throws.
					String[] names = line.split(",");
					String[] paramNames;
					
					// In CSV-RC the first column is a row label and is dropped; it is rejected
					// only if it matches an input parameter name.
					if(importType.equalsIgnoreCase(CSV_RC_FORMAT)){
						boolean isParameter = false;
						if(!(names[0].isEmpty())){
								for(Parameter param : sut.getParams()){
									if(param.getName().equals(names[0])){
										isParameter = true;
										break;
									}
								}
						}
						
						if(isParameter){
							throw new OperationServiceException("The first column name " + names[0] + " is a parameter. " +
									"Please choose CSV format instead of CSV-RC.");
						}
						paramNames = Arrays.copyOfRange(names, 1, names.length);				
					}
					else{
						paramNames = names;
					}
					columnIDs = new int[paramNames.length];
					int i=0;
					Parameter param = null;
					for(String name : paramNames){
						if(name.isEmpty()){
							throw new OperationServiceException("There is an empty parameter name. Please " +
									"make sure there is no extra commas.");
						}
						
						// Input names are tried before output names, and the shared index i keeps
						// columnIDs aligned with headerParams in header order.
						if((param = sut.getParam(name.trim())) != null){
							columnIDs[i++] = ts.getColumnID(param.getID()) ;
						}
						else{
							if((param = sut.getOutputParam(name.trim())) != null){
								columnIDs[i++] = ts.getOutputParamColumnID(param.getID());
								param.setChangedDuringImport(false);
							}
							else{
								throw new OperationServiceException("Parameter " + name + " does not exist in system configuration.");					
							}
						}
						headerParams.add(param);
						
					}
					// The set is rebuilt empty once the header is parsed; the column IDs above
					// were taken from the set held before this line.
					ts = new TestSet(sut.getParams(), sut.getOutputParameters());
					System.out.println(ts);
					header = false;
					continue;
				}
				
								
                //read the entire line and split it [values separated by ','], keeping empty
                //last cells, which are don't cares
                String[] values = line.split(",", -1);
                String[] paramValues;
                
                if(importType.equalsIgnoreCase(CSV_RC_FORMAT)){
                	paramValues = Arrays.copyOfRange(values, 1, values.length);
                }
                else{
                	paramValues = values;
                }
               
                //Make sure the number of values matches the number of 
                //params
                if(paramValues.length == columnIDs.length){
                	int noOfParams = sut.getNumOfParams();
                	int noOfOutputParams = sut.getNumOfOutputParams();
                	// Sized for all input and output parameters and filled with -1, so any
                	// parameter missing from the header stays a don't care.
                	int testData[] = new int[noOfParams+noOfOutputParams];
                	Arrays.fill(testData, -1);
                    for(int j=0; j < paramValues.length; j++){
                    	// Empty and "*" cells leave the -1 in place.
                    	if(!paramValues[j].isEmpty() && !paramValues[j].equals("*")){
                    		//get the parameter index
                    		int index = -1;
                    		index = headerParams.get(j).getIndex(paramValues[j].trim());                    		
                    		if(index >= 0){
                    			testData[columnIDs[j]] = index;
                    		}
                    		else{
                    			// If no valid value matches, the invalid values are searched. A
                    			// result above -10 means no match and throws; otherwise the result
                    			// is stored as is, in the same at-or-below -10 encoding that the
                    			// writers decode.
                    			index = headerParams.get(j).getInvalidValueIndex(paramValues[j].trim()); 
                    			if(index > -10){
                    				throw new OperationServiceException("Invalid parameter value: " +
                    					paramValues[j].trim() + " for parameter " + headerParams.get(j).getName() + " in line "+ lineNum + ".");                    				
                    			}
                    			testData[columnIDs[j]] = index;
                    		}                   				
                    			
                    	}
                    	
                    }                  
                    ts.addTest(testData);
                }   
                else{
                	throw new OperationServiceException("The number of values in each row does not match " +
                			"the number of params in the Test Set section");   	
                }
			}
		}catch(IOException ioe){
			ioe.printStackTrace();
			throw new OperationServiceException("An error occurred when reading the input file.");
		}	
		// If the file had no header line, ts is still the set held before the call, and that set
		// is what gets stored and returned.
		sut.setExistingTestSet(ts);
		return ts;
	}

	private int getFileLength(String path) throws Exception{
		int noOfLines = 0;
		try(BufferedReader reader = new BufferedReader(new FileReader(path))){
			while(reader.readLine() != null){
				noOfLines++;
			}
		}
		return noOfLines;
	}	
}
