/*
 * Builds integer-valued test systems and checks generated test sets against a brute-force oracle.
 * validTests walks every full test, tuples turns rows into string keys per column group, and
 * assertCovers requires that the rows hold every key the valid tests hold. generate always passes
 * a null seed, so the delegate builds a fresh set using the options on the TestGenProfile
 * singleton; tests set those options, and reset restores them after each test.
 */
package edu.torvilio.cse.fireeye.service.engine;

import static org.junit.jupiter.api.Assertions.*;

import edu.torvilio.cse.fireeye.common.Constraint;
import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.common.Relation;
import edu.torvilio.cse.fireeye.common.SUT;
import edu.torvilio.cse.fireeye.common.TestGenProfile;
import edu.torvilio.cse.fireeye.common.TestGenProfile.Algorithm;
import edu.torvilio.cse.fireeye.common.TestGenProfile.ConstraintMode;
import edu.torvilio.cse.fireeye.common.TestSet;
import edu.torvilio.cse.fireeye.service.FireEyeServiceDelegate;
import edu.torvilio.cse.fireeye.service.exception.OperationServiceException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Generation through the service delegate, checked against a brute-force oracle. */
public class EngineTest {
	/**
	 * Lets one test body run the same checks over the three IPOG variants.
	 */
	static final Algorithm[] IPOG_FAMILY = {Algorithm.ipog, Algorithm.ipog_d, Algorithm.ipog_list};

	@AfterEach
	void reset() {
		// The profile is one shared instance, so each changed option is reset here for the next
		// test.
		TestGenProfile p = TestGenProfile.instance();
		p.setDOI(2);
		p.setAlgorithm(Algorithm.ipog);
		p.setConstraintMode(ConstraintMode.forbiddentuples);
		p.setIgnoreConstraints(false);
	}

	/** A system of parameters with these domain sizes (int values 0..d-1) and constraints. */
	static SUT system(int[] domains, String... constraints) {
		SUT sut = new SUT();
		sut.setName("S");
		for (int i = 0; i < domains.length; i++) {
			// Each value's text equals its index, so constraints can name values as plain numbers.
			Parameter p = new Parameter("P" + i);
			p.setID(i);
			for (int v = 0; v < domains[i]; v++)
				p.addValue(String.valueOf(v));
			sut.addParam(p);
		}
		for (String c : constraints)
			sut.addConstraint(new Constraint(c, new Constraint(c, sut.getParams()).getUsedParams()));
		return sut;
	}

	/** Does the full test meet every constraint. */
	static boolean valid(SUT sut, int[] test) {
		HashMap<String, String> env = new HashMap<String, String>();
		for (int i = 0; i < sut.getNumOfParams(); i++)
			env.put(sut.getParam(i).getName(), sut.getParam(i).getValue(test[i]));
		for (Constraint c : sut.getConstraints()) {
			// The first constraint that evaluates false rejects the test. With no constraints,
			// every test passes.
			if (!(Boolean) c.getExpression().evaluate(env))
				return false;
		}
		return true;
	}

	/** Every valid full test. */
	static List<int[]> validTests(SUT sut) {
		ArrayList<int[]> rval = new ArrayList<int[]>();
		int n = sut.getNumOfParams();
		int[] t = new int[n];
		while (true) {
			if (valid(sut, t))
				rval.add(t.clone());
			// This works like an odometer. The last index is bumped, and any index that reaches
			// its domain size resets to 0 and carries left; for domains {2, 2} the order is 00,
			// 01, 10, 11. The walk ends when the carry passes index 0.
			int i = n - 1;
			while (i >= 0 && ++t[i] == sut.getParam(i).getDomainSize())
				t[i--] = 0;
			if (i < 0)
				return rval;
		}
	}

	/** The value combinations of the column groups that the tests hold. */
	static HashSet<String> tuples(List<int[]> tests, List<int[]> groups) {
		HashSet<String> rval = new HashSet<String>();
		for (int[] test : tests) {
			for (int[] g : groups) {
				StringBuilder key = new StringBuilder();
				boolean set = true;
				for (int c : g) {
					// A negative value, such as -1 for an unset value or -10 for an invalid value,
					// drops the whole key, so such rows never count toward coverage.
					set &= test[c] >= 0;
					// For group {0, 2} and row [1, 0, 2], the key is "0=1 2=2 ".
					key.append(c).append('=').append(test[c]).append(' ');
				}
				if (set)
					rval.add(key.toString());
			}
		}
		return rval;
	}

	static List<int[]> groups(int n, int t) {
		ArrayList<int[]> rval = new ArrayList<int[]>();
		// Each mask must mark exactly t of the n columns, because g has room for t indexes.
		for (int[] mask : Combinatorics.getParamCombos(n, t)) {
			int[] g = new int[t];
			for (int i = 0, j = 0; i < n; i++)
				if (mask[i] == 1)
					g[j++] = i;
			rval.add(g);
		}
		return rval;
	}

	/** Rows break no constraint (with constraints) and cover every valid combination of the groups. */
	static void assertCovers(SUT sut, TestSet ts, List<int[]> groups, boolean constrained) {
		ArrayList<int[]> rows = new ArrayList<int[]>();
		for (int r = 0; r < ts.getNumOfTests(); r++) {
			// copyOf cuts each row down to the parameter count, or pads it with zeros.
			int[] row = java.util.Arrays.copyOf(ts.getTest(r), sut.getNumOfParams());
			if (constrained)
				assertTrue(valid(sut, row), "row " + r + " breaks a constraint");
			rows.add(row);
		}
		// Without constraints, the required keys come from a constraint-free system with the same
		// domain sizes. Keys hold only indexes, so value names do not matter.
		HashSet<String> missing = tuples(constrained ? validTests(sut) : validTests(system(domains(sut))), groups);
		missing.removeAll(tuples(rows, groups));
		// Comparing against an empty set makes a failure print the missing keys.
		assertEquals(new HashSet<String>(), missing);
	}

	static int[] domains(SUT sut) {
		int[] d = new int[sut.getNumOfParams()];
		for (int i = 0; i < d.length; i++)
			d[i] = sut.getParam(i).getDomainSize();
		return d;
	}

	static TestSet generate(SUT sut) throws OperationServiceException {
		return new FireEyeServiceDelegate().generateTestSet(null, sut);
	}

	@Test
	void ipogCoversEveryStrengthUpToTheNumberOfParameters() throws Exception {
		SUT sut = system(new int[] {3, 2, 4, 2, 3});
		// Strengths 5 and 6 are capped at 5 groups, the full combination of all five parameters.
		// Even strengths use ipog and odd strengths use ipog_list.
		for (int t = 1; t <= 6; t++) {
			TestGenProfile.instance().setAlgorithm(t % 2 == 0 ? Algorithm.ipog : Algorithm.ipog_list);
			TestGenProfile.instance().setDOI(t);
			TestSet ts = generate(sut);
			// The delegate also stores the result on the system as its existing test set.
			assertSame(ts, sut.getExistingTestSet());
			assertCovers(sut, ts, groups(5, Math.min(t, 5)), false);
		}
	}

	@Test
	void mixedStrengthCoversEachRelationAtItsStrength() throws Exception {
		SUT sut = system(new int[] {2, 3, 2, 3, 2});
		ArrayList<Parameter> p = sut.getParams();
		sut.addRelation(new Relation(2, new ArrayList<Parameter>(p)));
		sut.addRelation(new Relation(3, new ArrayList<Parameter>(p.subList(1, 4))));
		// A strength of -1 makes generation follow the relations: pairs over all five parameters
		// and triples over P1 to P3.
		TestGenProfile.instance().setDOI(-1);
		for (Algorithm a : IPOG_FAMILY) {
			TestGenProfile.instance().setAlgorithm(a);
			TestSet ts = generate(sut);
			assertCovers(sut, ts, groups(5, 2), false);
			assertCovers(sut, ts, List.of(new int[] {1, 2, 3}), false);
			// The set must stay under 36 rows, the product of P0 to P3's domain sizes.
			assertTrue(ts.getNumOfTests() < 3 * 2 * 3 * 2);
		}
	}

	@Test
	void ipogDCoversLikeIpogWithAndWithoutBush() throws Exception {
		TestGenProfile.instance().setAlgorithm(Algorithm.ipog_d);
		// fixed prime domain: the first half comes from Bush's orthogonal array
		SUT bush = system(new int[] {3, 3, 3, 3, 3, 3, 3});
		SUT mixed = system(new int[] {2, 4, 3, 2, 3, 2});
		for (int t = 1; t <= 4; t++) {
			TestGenProfile.instance().setDOI(t);
			assertCovers(bush, generate(bush), groups(7, t), false);
			assertCovers(mixed, generate(mixed), groups(6, t), false);
		}
		// at strength 3, P2 copies P0: the group tracks (P0, P2, P3), whose copied pairs miss tuples
		ArrayList<Parameter> p = system(new int[] {2, 2, 2, 2}).getParams();
		BinaryTupleTreeGroup group = new BinaryTupleTreeGroup(new ArrayList<Parameter>(p.subList(0, 2)),
				new ArrayList<Parameter>(p.subList(2, 4)), 1, 3);
		group.build();
		assertEquals(1, group.trees.size());
		assertEquals("[P0, P2, P3]", group.trees.get(0).getParams().stream().map(Parameter::getName).toList().toString());
	}

	@Test
	void constraintsHoldInBothModesForBothAlgorithms() throws Exception {
		SUT sut = system(new int[] {3, 3, 2, 4}, "P0 = 0 => P1 != 0", "P2 + P3 < 4", "!(P1 = 2 && P3 = 3)");
		for (ConstraintMode mode : ConstraintMode.values()) {
			for (Algorithm a : IPOG_FAMILY) {
				for (int t = 2; t <= 3; t++) {
					TestGenProfile.instance().setConstraintMode(mode);
					TestGenProfile.instance().setAlgorithm(a);
					TestGenProfile.instance().setDOI(t);
					// Each constraint mode, algorithm and strength 2 or 3 must give rows that all
					// meet the constraints and cover every pair or triple that some valid test
					// holds.
					assertCovers(sut, generate(sut), groups(4, t), true);
				}
			}
		}
		TestGenProfile.instance().setIgnoreConstraints(true);
		// With constraints ignored, rows are not checked for validity, and the rows must cover
		// every triple of the full domains.
		assertCovers(sut, generate(sut), groups(4, 3), false);
	}

	@Test
	void solverModeAllowsWhatForbiddenTuplesAllow(@TempDir Path dir) throws Exception {
		// a quoted number, a remainder of a negative number, and a division guarded against zero
		Path file = dir.resolve("s.txt");
		Files.writeString(file, "[System]\nName: S\n[Parameter]\nQ (int): 1, 2, 4, 8\nK (enum): lo, hi\n"
				+ "X (int): -3, -1, 0, 2, 5\nY (int): 0, 2, 3\nT (int): 2, 4, 8\n[Constraint]\nQ = \"4\" => K = \"lo\"\n"
				+ "X % Y != 1 || K = \"lo\"\nY = 0 || T / Y <= 4\n");
		SUT sut = new SUTInfoReader(file.toString()).getSUT();
		// Both modes are judged by the expression evaluator in valid, so the solver path must
		// accept and reject the same tests.
		for (ConstraintMode mode : new ConstraintMode[] {ConstraintMode.solver, ConstraintMode.forbiddentuples}) {
			TestGenProfile.instance().setConstraintMode(mode);
			assertCovers(sut, generate(sut), groups(5, 2), true);
		}
	}

	@Test
	void partialTestsAreJudgedByTheirCompletions() {
		// P0 = 1 forces P1 = 1, and P1 = 1 forbids P2 = 0: so (P0 = 1, P2 = 0) has no completion
		SUT sut = system(new int[] {2, 2, 2}, "P0 = 1 => P1 = 1", "P1 = 1 => P2 != 0");
		for (ConstraintMode mode : ConstraintMode.values()) {
			TestGenProfile.instance().setConstraintMode(mode);
			// The manager is initialized again after each mode change, before isValid is queried.
			sut.getConstraintManager().init(sut.getParams());
			// -1 leaves P1 unset. [1, -1, 0] has no completion, [1, -1, 1] is completed by P1 = 1,
			// and [0, -1, 0] is completed by P1 = 0.
			assertFalse(sut.getConstraintManager().isValid(new int[] {1, -1, 0}), mode.name());
			assertTrue(sut.getConstraintManager().isValid(new int[] {1, -1, 1}), mode.name());
			assertTrue(sut.getConstraintManager().isValid(new int[] {0, -1, 0}), mode.name());
		}
	}

	@Test
	void unsolvableAndMalformedConstraintsAreReported() {
		for (ConstraintMode mode : ConstraintMode.values()) {
			TestGenProfile.instance().setConstraintMode(mode);
			OperationServiceException e = assertThrows(OperationServiceException.class,
					() -> generate(system(new int[] {2, 2}, "P0 = 0", "P0 = 1 || P1 > 5")));
			assertTrue(e.getMessage().contains("No test"), e.getMessage());
		}
		// The cases are: an unknown parameter, a doubled operator, a text value that P0 does not
		// hold, and an unclosed parenthesis.
		for (String bad : new String[] {"P9 = 1", "P0 = = 1", "P0 = \"x\"", "(P0 = 1"}) {
			SUT sut = system(new int[] {2, 2});
			Parameter enumParam = sut.getParam(0);
			// P0 is made an enum, so comparing it with the text "x" is read against its values.
			enumParam.setType(Parameter.PARAM_TYPE_ENUM);
			sut.addConstraint(new Constraint(bad, sut.getParams()));
			OperationServiceException e = assertThrows(OperationServiceException.class, () -> generate(sut));
			assertFalse(e.getMessage().isEmpty());
		}
	}

	@Test
	void extendingKeepsTheSeedFirstAndMarksBrokenRows() throws Exception {
		SUT sut = system(new int[] {3, 3, 3}, "P0 != 2 || P1 != 2");
		// The seed holds only P0 and P1, so each seed row gets -1 in the new column P2.
		TestSet seed = new TestSet(new ArrayList<Parameter>(sut.getParams().subList(0, 2)));
		seed.addTest(new int[] {0, 0});
		seed.addTest(new int[] {2, 2});
		seed.addTest(new int[] {-10, 1});
		for (Algorithm a : IPOG_FAMILY) {
			TestGenProfile.instance().setAlgorithm(a);
			TestSet ts = new FireEyeServiceDelegate().generateTestSet(seed, sut);
			assertArrayEquals(new int[] {0, 0, -1}, ts.getTest(0));
			assertArrayEquals(new int[] {2, 2, -1}, ts.getTest(1));
			assertArrayEquals(new int[] {-10, 1, -1}, ts.getTest(2));
			assertEquals(3, ts.getExistingRows());
			assertEquals(2, ts.getExistingCols());
			// [2, 2] breaks the constraint and is marked. The invalid row [-10, 1] is not marked.
			assertEquals(List.of(1), ts.getStrikethroughRowIndices());
			TestSet rest = new TestSet(sut.getParams());
			for (int r = 3; r < ts.getNumOfTests(); r++)
				rest.addTest(ts.getTest(r));
			// The generated rows alone, from index 3 on, must cover every valid pair without help
			// from the seed.
			assertCovers(sut, rest, groups(3, 2), true);
		}
	}

	@Test
	void binaryTreeChainsTrackMissingTuples() {
		SUT sut = system(new int[] {2, 3, 2});
		BinaryTupleTree tree = new BinaryTupleTree(sut.getParams());
		int count = 0;
		tree.initializeIterator();
		while (tree.nextTuple() != null)
			count++;
		// The iterator yields 12 tuples, which is 2 * 3 * 2, one for each full combination of the
		// three parameters.
		assertEquals(12, count);
		assertTrue(tree.cover(new int[] {0, 0, 0}));
		// The first cover reports a newly covered tuple, and repeating it reports nothing new.
		assertFalse(tree.cover(new int[] {0, 0, 0}));
		tree.cover(new int[] {0, 0, 1});
		// After 000 and 001 are covered, the next missing tuple in index order is 010.
		assertEquals("[P0=0, P1=1, P2=0]", tree.getNextMissingTuple().toString());
		// The remaining 10 of the 12 tuples are covered one by one, after which isCovered returns
		// null.
		for (int i = 0; i < 10; i++)
			tree.coverNextMissingTuple();
		assertNull(tree.isCovered());
	}
}
