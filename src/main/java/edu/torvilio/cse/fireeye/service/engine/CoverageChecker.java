package edu.torvilio.cse.fireeye.service.engine;

import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.common.SUT;
import edu.torvilio.cse.fireeye.common.TestSet;
import edu.torvilio.cse.fireeye.service.constraint.ConstraintManager;
import edu.torvilio.cse.fireeye.util.Util;

import java.util.ArrayList;

/**
 * Coverage of a test set: at the strength TestGenProfile gives (or the system's relations when
 * mixed), and with its constraints unless they are ignored, how many valid value combinations
 * there are, how many the tests cover, which are missing, and the ratio after each test. Don't
 * care cells and invalid values cover nothing, and a row that breaks a constraint counts for
 * nothing.
 */
public class CoverageChecker {
	private TestSet ts;
	private SUT sut;
	private long numOfCombinations;
	private long numOfCovered;
	private ArrayList<String> missing = new ArrayList<String>();
	private float[] ratios;

	public CoverageChecker(TestSet ts, SUT sut) {
		this.ts = ts;
		this.sut = sut;
	}

	/**
	 * Measures the coverage; true when every valid combination is covered. A bad constraint or a
	 * system with no valid test throws, as a build does.
	 */
	public boolean check() {
		ArrayList<Parameter> params = sut.getParams();
		RelationManager relationMgr = IpoEngine.relationsFor(sut);
		ConstraintManager constraintMgr = IpoEngine.constraintsFor(sut);
		ArrayList<TupleTree> trees = new ArrayList<TupleTree>();
		// Groups are built for each last parameter k, so every combination falls in exactly one
		// group.
		for (int k = 0; k < params.size(); k++) {
			TupleTreeGroup group = new TupleTreeGroup(params, relationMgr, k);
			group.setConstraintManager(constraintMgr);
			group.build();
			// Combinations the constraints forbid are dropped, so the total counts only valid
			// ones.
			group.removeInvalidTuples();
			for (int i = 0; i < group.getNumOfTrees(); i++)
				trees.add(group.getTree(i));
		}
		numOfCombinations = 0;
		for (TupleTree tree : trees) {
			// This count is taken before any test has covered a tree.
			tree.initializeIterator();
			while (tree.nextTuple() != null)
				numOfCombinations++;
		}
		numOfCovered = 0;
		ratios = new float[ts.getNumOfTests()];
		for (int r = 0; r < ts.getNumOfTests(); r++) {
			if (Thread.currentThread().isInterrupted())
				Util.abort("The coverage check was cancelled.");
			int[] row = new int[params.size()];
			for (int i = 0; i < row.length; i++) {
				int col = ts.getColumnID(params.get(i).getID());
				// Parameters the test set has no column for, and negative cells, are don't care.
				row[i] = col == -1 || ts.getValue(r, col) < 0 ? -1 : ts.getValue(r, col);
			}
			// A row that breaks a constraint adds nothing to the covered count.
			if (constraintMgr == null || constraintMgr.isValid(row)) {
				for (TupleTree tree : trees) {
					int[] values = new int[tree.getParams().size()];
					for (int i = 0; i < values.length; i++)
						values[i] = row[params.indexOf(tree.getParams().get(i))];
					// A combination is counted only when cover reports it as covered by this row.
					if (tree.cover(values))
						numOfCovered++;
				}
			}
			// A system with no combinations to cover counts as fully covered.
			ratios[r] = numOfCombinations == 0 ? 1f : (float) numOfCovered / numOfCombinations;
		}
		missing.clear();
		for (TupleTree tree : trees) {
			tree.initializeIterator();
			for (Tuple t = tree.nextTuple(); t != null; t = tree.nextTuple())
				missing.add(t.toString());
		}
		return numOfCovered == numOfCombinations;
	}

	/** The number of valid value combinations to cover. */
	public long getNumOfCombinations() {
		return numOfCombinations;
	}

	public long getNumOfCoveredCombinations() {
		return numOfCovered;
	}

	/** The valid combinations no test covers, as "[A=x, B=y]". */
	public ArrayList<String> getMissingCombinations() {
		return missing;
	}

	/** The share of the combinations covered after each test, as the coverage graph plots it. */
	public float[] getCoverageRatios() {
		return ratios;
	}

	/**
	 * Copies of the parameters whose values are the valid then the invalid values; names, IDs,
	 * types, base choices and invalid values stay.
	 */
	public static ArrayList<Parameter> expandedParametersForNT(ArrayList<Parameter> params) {
		ArrayList<Parameter> rval = new ArrayList<Parameter>();
		for (Parameter p : params) {
			Parameter copy = new Parameter(p.getName());
			copy.setID(p.getID());
			copy.setActiveID(p.getActiveID());
			copy.setType(p.getParamType());
			copy.setInputOrOutput(p.getInputOrOutput());
			// Invalid values follow the valid ones, so with 3 valid and 2 invalid values the
			// invalid ones are indices 3 and 4.
			copy.getValues().addAll(p.getValues());
			copy.getValues().addAll(p.getInvalidValues());
			copy.getInvalidValues().addAll(p.getInvalidValues());
			copy.getBaseChoiceValues().addAll(p.getBaseChoiceValues());
			rval.add(copy);
		}
		return rval;
	}
}
