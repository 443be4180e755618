package edu.torvilio.cse.fireeye.service.engine;

import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.common.Relation;
import edu.torvilio.cse.fireeye.common.SUT;
import edu.torvilio.cse.fireeye.common.TestGenProfile;
import edu.torvilio.cse.fireeye.common.TestSet;
import edu.torvilio.cse.fireeye.service.constraint.ConstraintManager;
import edu.torvilio.cse.fireeye.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Builds a t-way test set one parameter at a time (IPOG): each new parameter first gets the value
 * that covers most missing tuples in every row (horizontal growth), then the tuples still missing
 * go into rows whose cells allow them, or into new rows (vertical growth). The strength, the
 * constraint handling and whether constraints count come from TestGenProfile; the SUT's existing
 * test set, when there is one, is kept as the first rows.
 */
public class IpoEngine {
	private SUT sut;
	private ArrayList<Parameter> params;
	private RelationManager relationMgr;
	private ConstraintManager constraintMgr;
	private TestSet seed;
	private int numOfSeedRows;
	/** The rows, one value index per input parameter, -1 for don't care. */
	private ArrayList<int[]> rows = new ArrayList<int[]>();
	/** Seed rows that break a constraint: they cover nothing. */
	private HashSet<Integer> brokenRows = new HashSet<Integer>();
	private TestSet ts;

	public IpoEngine(SUT sut) {
		this.sut = sut;
		this.params = sut.getParams();
	}

	public TestSet getTestSet() {
		return ts;
	}

	/** IPOG over every parameter in list order; ipog_list tracks the tuples in TupleLists. */
	public void build(TestGenProfile.Algorithm flag) {
		prepare();
		for (int k = 0; k < params.size(); k++) {
			if (flag == TestGenProfile.Algorithm.ipog_list)
				growWithLists(k);
			else
				grow(k, newGroup(k));
		}
		finish();
	}

	/**
	 * One IPOG step over TupleLists: values are chosen by counting the uncovered tuples they
	 * would cover, and tuples that fit no existing row are set aside until every tuple has been
	 * tried in the existing rows.
	 */
	private void growWithLists(int k) {
		int[] domains = new int[params.size()];
		for (int i = 0; i < domains.length; i++)
			domains[i] = params.get(i).getDomainSize();
		ArrayList<TupleList> lists = new ArrayList<TupleList>();
		for (int[] group : relationMgr.getAllParamComboIdx(new ArrayList<Parameter>(params.subList(0, k + 1)))) {
			TupleList list = new TupleList(domains, group);
			int size = list.getMissingCount();
			// Tuples the constraints forbid are marked covered at once, so nothing tries to place
			// them.
			for (int idx = 0; idx < size && constraintMgr != null; idx++) {
				if (!constraintMgr.isValid(list.makeTuple(idx)))
					list.setCover(idx);
			}
			lists.add(list);
		}
		if (lists.isEmpty())
			return;
		growRows(k, row -> {
			int gain = 0;
			for (TupleList list : lists) {
				int[] group = list.getParamIdx();
				int[] values = new int[group.length - 1];
				for (int i = 0; i < values.length; i++)
					values[i] = row[group[i]];
				// The group's last position is the new parameter k; the other positions take the
				// row's values.
				gain += list.countUncoveredTuplesRelatedByValueOfParam(group, values, values.length, k, row[k]);
			}
			return gain;
		}, row -> cover(row, lists));
		// The first pass places tuples only in existing rows and sets aside those that fit none;
		// the second pass places every remaining tuple, making new rows where needed, and then the
		// loop ends.
		for (boolean newRows = false; ; newRows = true) {
			for (TupleList list : lists) {
				int[] tuple;
				while ((tuple = list.peekNextTuple()) != null) {
					checkCancel();
					int[] group = list.getParamIdx();
					int[] values = new int[group.length];
					for (int i = 0; i < group.length; i++)
						values[i] = tuple[group[i]];
					int[] row = findRow(group, values);
					if (row == null && !newRows) {
						list.setNextTupleAsValid();
						continue;
					}
					if (row == null) {
						row = new int[params.size()];
						Arrays.fill(row, -1);
						rows.add(row);
					}
					for (int i = 0; i < group.length; i++)
						row[group[i]] = values[i];
					cover(row, lists);
				}
				// Set-aside tuples come back for the next pass.
				list.resetValidTuples();
			}
			if (newRows)
				break;
		}
	}

	private static void cover(int[] row, ArrayList<TupleList> lists) {
		// an invalid value's code covers nothing, as a don't care cell
		int[] values = Arrays.stream(row).map(v -> Math.max(v, -1)).toArray();
		for (TupleList list : lists) {
			int idx = list.getIndex(values);
			if (idx != -1)
				list.setCover(idx);
		}
	}

	/**
	 * IPOG with the doubling construction: a test set for the first half of the parameters (Bush's
	 * orthogonal array where it applies, IPOG elsewhere) is copied onto the second half, and each
	 * second-half parameter then gets the tuples the copy missed, tracked in binary tuple trees.
	 */
	public void buildOnlyPT(TestGenProfile.Algorithm flag) {
		prepare();
		int n = params.size();
		// The first half rounds up: 5 parameters split as 3 and 2.
		int half = (n + 1) / 2;
		int doi = TestGenProfile.instance().getDOI();
		int fixedDomain = params.get(0).getDomainSize();
		// fixedDomain becomes -1 unless every first-half parameter has the same domain size.
		for (int i = 1; i < half; i++) {
			if (params.get(i).getDomainSize() != fixedDomain)
				fixedDomain = -1;
		}
		int strength = Math.min(doi, half);
		// The orthogonal array is used only with no seed rows, no constraints, a positive strength
		// of at least 2 and one domain size across the first half.
		if (seed == null && constraintMgr == null && doi > 0 && strength >= 2 && fixedDomain != -1
				&& Bush.isApplicable(fixedDomain, half)) {
			for (int[] oaRow : new Bush(half, fixedDomain, strength).getMatrix()) {
				int[] row = new int[n];
				Arrays.fill(row, -1);
				System.arraycopy(oaRow, 0, row, 0, half);
				rows.add(row);
			}
		} else {
			for (int k = 0; k < half; k++)
				grow(k, newGroup(k));
		}
		// Starts after the seed rows, so they are never copied over.
		for (int r = numOfSeedRows; r < rows.size(); r++) {
			int[] row = rows.get(r);
			for (int j = half; j < n; j++)
				row[j] = row[j - half] == -1 ? -1 : row[j - half] % params.get(j).getDomainSize();
			// If the copy breaks a constraint, the second half is cleared for growth to fill.
			if (constraintMgr != null && !constraintMgr.isValid(row))
				Arrays.fill(row, half, n, -1);
		}
		ArrayList<Parameter> firstGroup = new ArrayList<Parameter>(params.subList(0, half));
		ArrayList<Parameter> secondGroup = new ArrayList<Parameter>(params.subList(half, n));
		for (int k = half; k < n; k++) {
			BinaryTupleTreeGroup group = new BinaryTupleTreeGroup(firstGroup, secondGroup, k - half, doi);
			group.build();
			// Parameter groups from the relations that the binary group lacks are added, matched
			// by their sorted IDs; a single-parameter group gets a plain TupleTree.
			HashSet<String> present = new HashSet<String>();
			for (TupleTree tree : group.trees)
				present.add(key(tree.getParams()));
			for (ArrayList<Parameter> combo : relationMgr.getParamCombos(new ArrayList<Parameter>(params.subList(0, k + 1)))) {
				if (present.add(key(combo)))
					group.trees.add(combo.size() > 1 ? new BinaryTupleTree(combo) : new TupleTree(combo));
			}
			group.setConstraintManager(constraintMgr);
			group.removeInvalidTuples();
			grow(k, group);
		}
		finish();
	}

	private String key(ArrayList<Parameter> combo) {
		int[] ids = new int[combo.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = combo.get(i).getID();
		// Sorting makes the same parameters in any order give the same key.
		Arrays.sort(ids);
		return Arrays.toString(ids);
	}

	/**
	 * The parameter groups to cover: the system's relations for mixed strength (DOI -1), else one
	 * relation over every parameter at the profile's strength, capped at their number.
	 */
	static RelationManager relationsFor(SUT sut) {
		ArrayList<Parameter> params = sut.getParams();
		if (params.isEmpty())
			Util.abort("The system has no parameters.");
		int doi = TestGenProfile.instance().getDOI();
		ArrayList<Relation> relations = new ArrayList<Relation>();
		if (doi == -1) {
			for (Relation r : sut.getRelations()) {
				ArrayList<Parameter> members = new ArrayList<Parameter>();
				for (Parameter p : params) {
					if (r.contains(new ArrayList<Parameter>(Arrays.asList(p))))
						members.add(p);
				}
				// Members keep the system's parameter order, and the strength is capped at their
				// number.
				relations.add(new Relation(Math.min(r.getStrength(), members.size()), members));
			}
			if (relations.isEmpty())
				Util.abort("Mixed strength needs at least one relation.");
		} else {
			if (doi < 1)
				Util.abort("The strength must be at least 1.");
			relations.add(new Relation(Math.min(doi, params.size()), new ArrayList<Parameter>(params)));
		}
		// stronger relations first: RelationManager.filter relies on that order
		relations.sort((a, b) -> b.getStrength() - a.getStrength());
		RelationManager rval = new RelationManager();
		rval.setRelations(relations);
		rval.removeRedundantRelations();
		return rval;
	}

	/** The system's constraint manager, initialised, or null when there are none or they are ignored. */
	static ConstraintManager constraintsFor(SUT sut) {
		if (TestGenProfile.instance().isIgnoreConstraints() || sut.getConstraints().isEmpty())
			return null;
		ConstraintManager rval = sut.getConstraintManager();
		rval.init(sut.getParams());
		// Constraints no test can meet abort before any row is built.
		if (!rval.isSolvable())
			Util.abort("No test can meet all the constraints.");
		return rval;
	}

	/**
	 * Base choice: the rows BaseChoice builds, after the seed rows as the IPOG builds keep them.
	 * Constraints no test can meet are refused, as there.
	 */
	public void buildBaseChoice() {
		prepareSeed();
		TestSet tests = new BaseChoice(sut).build();
		for (int r = 0; r < tests.getNumOfTests(); r++)
			rows.add(Arrays.copyOf(tests.getTest(r), params.size()));
		finish();
	}

	/** Relations, constraints and the seed rows. */
	private void prepare() {
		relationMgr = relationsFor(sut);
		prepareSeed();
	}

	/** Constraints and the seed rows. */
	private void prepareSeed() {
		constraintMgr = constraintsFor(sut);
		seed = sut.getExistingTestSet();
		ts = new TestSet(params, sut.getOutputParameters());
		if (seed != null) {
			int cols = 0;
			int[] map = new int[params.size()];
			for (int i = 0; i < map.length; i++) {
				map[i] = seed.getColumnID(params.get(i).getID());
				if (map[i] != -1)
					cols++;
			}
			for (int r = 0; r < seed.getNumOfTests(); r++) {
				int[] row = new int[params.size()];
				for (int i = 0; i < row.length; i++)
					row[i] = map[i] == -1 ? -1 : seed.getValue(r, map[i]);
				// A seed row that breaks a constraint is kept and struck through, but covers
				// nothing in growth.
				if (constraintMgr != null && !constraintMgr.isValid(row)) {
					brokenRows.add(r);
					ts.getStrikethroughRowIndices().add(r);
				}
				rows.add(row);
			}
			numOfSeedRows = rows.size();
			ts.setExistingRows(numOfSeedRows);
			ts.setExistingCols(cols);
		}
	}

	/** The tuple trees of every parameter group that ends with parameter k. */
	private TupleTreeGroup newGroup(int k) {
		TupleTreeGroup group = new TupleTreeGroup(params, relationMgr, k);
		group.setConstraintManager(constraintMgr);
		group.build();
		group.removeInvalidTuples();
		return group;
	}

	/** The columns of a tree's parameters. */
	private int[] columns(TupleTree tree) {
		int[] rval = new int[tree.getParams().size()];
		for (int i = 0; i < rval.length; i++)
			rval[i] = params.indexOf(tree.getParams().get(i));
		return rval;
	}

	/** The row's values for a tree, or null where one is unset. */
	private int[] values(int[] row, int[] cols) {
		int[] rval = new int[cols.length];
		for (int i = 0; i < cols.length; i++) {
			// A negative cell is don't care or an invalid value code, so the row covers no tuple
			// of this tree.
			if (row[cols[i]] < 0)
				return null;
			rval[i] = row[cols[i]];
		}
		return rval;
	}

	/** Covers what the row covers; returns how many tuples were missing. */
	private int cover(int[] row, ArrayList<TupleTree> trees, ArrayList<int[]> cols, boolean mark) {
		int rval = 0;
		for (int t = 0; t < trees.size(); t++) {
			int[] values = values(row, cols.get(t));
			// With mark false, tuples are only counted, to rate a candidate value; nothing is
			// covered.
			if (values != null && (mark ? trees.get(t).cover(values) : trees.get(t).isMissing(values)))
				rval++;
		}
		return rval;
	}

	private void checkCancel() {
		if (Thread.currentThread().isInterrupted())
			Util.abort("The build was cancelled.");
	}

	/**
	 * Horizontal growth for parameter k: the rows that hold k mark what they cover (seed rows
	 * that break a constraint excepted), then each grown row without a value for k takes the valid
	 * value of the largest gain, or stays don't care when none gains.
	 */
	private void growRows(int k, java.util.function.ToIntFunction<int[]> gain, java.util.function.Consumer<int[]> cover) {
		for (int r = 0; r < rows.size(); r++) {
			// Every row holding k, seed rows included, marks its coverage before any value is
			// chosen.
			if (!brokenRows.contains(r) && rows.get(r)[k] != -1)
				cover.accept(rows.get(r));
		}
		// Only grown rows get new values; seed rows stay as given.
		for (int r = numOfSeedRows; r < rows.size(); r++) {
			checkCancel();
			int[] row = rows.get(r);
			if (row[k] != -1)
				continue;
			// bestGain starts at 0, so a value is taken only if it gains something; on ties the
			// lowest value wins.
			int best = -1, bestGain = 0;
			for (int v = 0; v < params.get(k).getDomainSize(); v++) {
				row[k] = v;
				// A value that breaks a constraint is never chosen.
				if (constraintMgr != null && !constraintMgr.isValid(row))
					continue;
				int g = gain.applyAsInt(row);
				if (g > bestGain) {
					best = v;
					bestGain = g;
				}
			}
			row[k] = best;
			if (best != -1)
				cover.accept(row);
		}
	}

	/** Horizontal then vertical growth for parameter k. */
	private void grow(int k, TupleTreeGroup group) {
		ArrayList<TupleTree> trees = new ArrayList<TupleTree>();
		ArrayList<int[]> cols = new ArrayList<int[]>();
		for (int i = 0; i < group.getNumOfTrees(); i++) {
			trees.add(group.trees.get(i));
			cols.add(columns(group.trees.get(i)));
		}
		if (trees.isEmpty())
			return;
		growRows(k, row -> cover(row, trees, cols, false), row -> cover(row, trees, cols, true));
		for (int t = 0; t < trees.size(); t++) {
			Tuple tuple;
			while ((tuple = trees.get(t).getNextMissingTuple()) != null) {
				checkCancel();
				int[] values = new int[cols.get(t).length];
				for (int i = 0; i < values.length; i++)
					values[i] = tuple.getPair(trees.get(t).getParams().get(i)).value;
				// findRow never returns a seed row, so missing tuples never change seed rows.
				int[] row = findRow(cols.get(t), values);
				if (row == null) {
					row = new int[params.size()];
					Arrays.fill(row, -1);
					rows.add(row);
				}
				for (int i = 0; i < values.length; i++)
					row[cols.get(t)[i]] = values[i];
				// The tuple is marked first, then everything else the row now covers.
				trees.get(t).cover(values);
				cover(row, trees, cols, true);
			}
		}
	}

	/** A grown row whose cells hold or allow these values and stays valid with them. */
	private int[] findRow(int[] cols, int[] values) {
		for (int r = numOfSeedRows; r < rows.size(); r++) {
			int[] row = rows.get(r);
			boolean fits = true;
			for (int i = 0; i < cols.length && fits; i++)
				fits = row[cols[i]] == -1 || row[cols[i]] == values[i];
			if (!fits)
				continue;
			if (constraintMgr != null) {
				int[] candidate = row.clone();
				for (int i = 0; i < cols.length; i++)
					candidate[cols[i]] = values[i];
				if (!constraintMgr.isValid(candidate))
					continue;
			}
			return row;
		}
		return null;
	}

	/**
	 * With constraints, the don't care cells of grown rows get values that keep the row valid;
	 * then the rows go into the test set, seed rows with their output values.
	 */
	private void finish() {
		// Without constraints, don't care cells stay -1.
		for (int r = numOfSeedRows; r < rows.size() && constraintMgr != null; r++) {
			int[] row = rows.get(r);
			for (int k = 0; k < row.length; k++) {
				// Each don't care cell takes the lowest value that keeps the row valid, and stays
				// -1 if none does.
				for (int v = 0; row[k] == -1 && v < params.get(k).getDomainSize(); v++) {
					row[k] = v;
					if (!constraintMgr.isValid(row))
						row[k] = -1;
				}
			}
		}
		ArrayList<Parameter> outputs = sut.getOutputParameters();
		for (int r = 0; r < rows.size(); r++) {
			int[] test = Arrays.copyOf(rows.get(r), params.size() + outputs.size());
			for (int j = 0; j < outputs.size(); j++) {
				int col = r < numOfSeedRows ? seed.getOutputParamColumnID(outputs.get(j).getID()) : -1;
				// Grown rows, and seed rows without that output column, get 1000000000.
				test[params.size() + j] = col == -1 ? 1000000000 : seed.getValue(r, col);
			}
			ts.addTest(test);
		}
	}
}
