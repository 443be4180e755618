package edu.torvilio.cse.fireeye.common;

import java.util.ArrayList;

/**
 * A test set: one column per input parameter in list order, then one per output parameter. A
 * cell holds a value index, -1 for don't care, -10-i for invalid value i, or 1000000000 for a
 * blank output cell.
 */
public class TestSet {
	private ArrayList<Parameter> params;
	private ArrayList<Parameter> outputParams;
	private ArrayList<int[]> tests = new ArrayList<int[]>();
	/** The seed block kept first when a test set is extended. */
	private int existingRows;
	private int existingCols;
	private ArrayList<Integer> strikethroughRowIndices = new ArrayList<Integer>();

	public TestSet(ArrayList<Parameter> params) {
		this(params, new ArrayList<Parameter>());
	}

	public TestSet(ArrayList<Parameter> params, ArrayList<Parameter> outputParams) {
		this.params = params;
		this.outputParams = outputParams == null ? new ArrayList<Parameter>() : outputParams;
	}

	/** The column of the input parameter with this ID, or -1. */
	public int getColumnID(int paramID) {
		for (int i = 0; i < params.size(); i++) {
			if (params.get(i).getID() == paramID)
				return i;
		}
		return -1;
	}

	/** The column of the output parameter with this ID, or -1. */
	public int getOutputParamColumnID(int paramID) {
		for (int i = 0; i < outputParams.size(); i++) {
			if (outputParams.get(i).getID() == paramID)
				return params.size() + i;
		}
		return -1;
	}

	public boolean containsParam(Parameter param) {
		return getColumnID(param.getID()) != -1;
	}

	public boolean containsOutputParam(Parameter param) {
		return getOutputParamColumnID(param.getID()) != -1;
	}

	/** The number of input parameters. */
	public int getNumOfParams() {
		return params.size();
	}

	public ArrayList<Parameter> getParams() {
		return params;
	}

	public ArrayList<Parameter> getOutputParams() {
		return outputParams;
	}

	/** The parameter of a column, input or output. */
	public Parameter getParam(int col) {
		// Columns past the inputs index the outputs. A column past both throws
		// IndexOutOfBoundsException.
		if (col < params.size())
			return params.get(col);
		return outputParams.get(col - params.size());
	}

	public int getNumOfTests() {
		return tests.size();
	}

	public int[] getTest(int i) {
		// The row array itself, so writes to it change the set.
		return tests.get(i);
	}

	public int getValue(int row, int col) {
		return tests.get(row)[col];
	}

	public void setValue(int row, int col, int value) {
		tests.get(row)[col] = value;
	}

	/**
	 * Adds a test, widened to every column when it is shorter; new output cells are blank.
	 */
	public void addTest(int[] test) {
		// A test longer than the width keeps all its cells. A shorter one gets -1 in missing input
		// cells and 1000000000 in missing output cells. Example: two inputs, one output, {3}
		// becomes {3, -1, 1000000000}.
		int width = params.size() + outputParams.size();
		int[] row = new int[Math.max(width, test.length)];
		for (int i = 0; i < row.length; i++)
			row[i] = i < test.length ? test[i] : (i < params.size() ? -1 : 1000000000);
		tests.add(row);
	}

	public int getExistingRows() {
		return existingRows;
	}

	public void setExistingRows(int existingRows) {
		this.existingRows = existingRows;
	}

	public int getExistingCols() {
		return existingCols;
	}

	public void setExistingCols(int existingCols) {
		this.existingCols = existingCols;
	}

	/** The seed rows that break a constraint. */
	public ArrayList<Integer> getStrikethroughRowIndices() {
		return strikethroughRowIndices;
	}

	@Override
	public String toString() {
		StringBuffer rval = new StringBuffer();
		for (int col = 0; col < params.size() + outputParams.size(); col++) {
			rval.append(col > 0 ? "," : "").append(getParam(col).getName());
		}
		rval.append("\n");
		for (int[] test : tests) {
			for (int col = 0; col < test.length; col++) {
				// Only -1 prints as *. Invalid and blank cells print their raw numbers.
				rval.append(col > 0 ? "," : "").append(test[col] == -1 ? "*" : String.valueOf(test[col]));
			}
			rval.append("\n");
		}
		return rval.toString();
	}
}
