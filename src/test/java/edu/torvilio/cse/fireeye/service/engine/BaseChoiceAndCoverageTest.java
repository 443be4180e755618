/*
 * Tests base-choice generation and the coverage checker on one small system: three integer
 * parameters, one constraint, base choices and an invalid value. Each test configures the shared
 * TestGenProfile singleton, generates through EngineTest.generate or the service delegate, and
 * then compares exact rows, row counts or pair counts.
 */
package edu.torvilio.cse.fireeye.service.engine;

import static org.junit.jupiter.api.Assertions.*;

import edu.torvilio.cse.fireeye.common.Constraint;
import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.common.SUT;
import edu.torvilio.cse.fireeye.common.TestGenProfile;
import edu.torvilio.cse.fireeye.common.TestGenProfile.Algorithm;
import edu.torvilio.cse.fireeye.common.TestGenProfile.ConstraintMode;
import edu.torvilio.cse.fireeye.common.TestSet;
import edu.torvilio.cse.fireeye.service.FireEyeServiceDelegate;
import edu.torvilio.cse.fireeye.service.exception.OperationServiceException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class BaseChoiceAndCoverageTest {

	/**
	 * Puts the singleton profile back to strength 2, ipog, constraints honored and forbidden
	 * tuples, so a setting changed by one test does not carry into the next.
	 */
	@AfterEach
	void reset() {
		TestGenProfile.instance().setDOI(2);
		TestGenProfile.instance().setAlgorithm(Algorithm.ipog);
		TestGenProfile.instance().setIgnoreConstraints(false);
		TestGenProfile.instance().setConstraintMode(ConstraintMode.forbiddentuples);
	}

	/** P0: 0..2 base 0, invalid "x"; P1: 0..1 base 1; P2: 0..2 base 0 and 2; P2 = 1 needs P1 = 1. */
	static SUT system() {
		SUT sut = EngineTest.system(new int[] {3, 2, 3}, "P2 = 1 => P1 = 1");
		sut.getParam(0).getBaseChoiceValues().add("0");
		sut.getParam(0).addInvalidValue("x");
		sut.getParam(1).getBaseChoiceValues().add("1");
		sut.getParam(2).getBaseChoiceValues().addAll(List.of("0", "2"));
		return sut;
	}

	@Test
	void baseChoiceVariesOneParameterAtATime() throws Exception {
		SUT sut = system();
		TestGenProfile.instance().setAlgorithm(Algorithm.basechoice);
		TestSet ts = EngineTest.generate(sut);
		// The rows are joined as Arrays.toString text, so a single assertEquals checks every value
		// and the row order.
		String rows = "";
		for (int r = 0; r < ts.getNumOfTests(); r++)
			rows += java.util.Arrays.toString(ts.getTest(r));
		// base tests (0,1,0) and (0,1,2), each varied where it holds a first base choice; the
		// invalid value of P0 is stored as -10
		assertEquals("[0, 1, 0][1, 1, 0][2, 1, 0][-10, 1, 0][0, 0, 0][0, 1, 1][0, 1, 2]"
				+ "[1, 1, 2][2, 1, 2][-10, 1, 2][0, 0, 2]", rows);
		// a second builder for another system leaves the first one's system alone
		BaseChoice first = new BaseChoice(sut);
		new BaseChoice(EngineTest.system(new int[] {2, 2}));
		// Building the first builder again gives the same count as the delegate produced, 11 rows.
		assertEquals(ts.getNumOfTests(), first.build().getNumOfTests());
	}

	@Test
	void baseChoiceFollowsTheBuildOptions() throws Exception {
		TestGenProfile.instance().setAlgorithm(Algorithm.basechoice);
		SUT sut = system();
		// P0 != 1 removes the two variants [1, 1, 0] and [1, 1, 2], so 11 rows become 9.
		sut.addConstraint(new Constraint("P0 != 1", sut.getParams()));
		assertEquals(9, EngineTest.generate(sut).getNumOfTests());
		TestGenProfile.instance().setIgnoreConstraints(true);
		// With constraints ignored, the two removed rows come back and the count is 11 again.
		assertEquals(11, EngineTest.generate(sut).getNumOfTests());
		TestGenProfile.instance().setIgnoreConstraints(false);

		// extending keeps the current rows first
		TestSet seed = new TestSet(sut.getParams());
		seed.addTest(new int[] {2, 0, 1});
		seed.addTest(new int[] {1, 0, 0});
		// The two seed rows stay at indices 0 and 1 and nine generated rows follow, starting with
		// the base test (0, 1, 0), which gives 11 in all.
		TestSet ts = new FireEyeServiceDelegate().generateTestSet(seed, sut);
		assertEquals(11, ts.getNumOfTests());
		assertArrayEquals(new int[] {2, 0, 1}, ts.getTest(0));
		assertArrayEquals(new int[] {0, 1, 0}, ts.getTest(2));
		assertEquals(2, ts.getExistingRows());
		// Both seed rows break a constraint and are marked: [2, 0, 1] has P2 = 1 without P1 = 1,
		// and [1, 0, 0] has P0 = 1.
		assertEquals(List.of(0, 1), ts.getStrikethroughRowIndices());

		sut.addConstraint(new Constraint("P0 = 1", sut.getParams()));
		// P0 = 1 together with P0 != 1 leaves no valid test, so generation fails with a message
		// that contains "No test".
		OperationServiceException e = assertThrows(OperationServiceException.class, () -> EngineTest.generate(sut));
		assertTrue(e.getMessage().contains("No test"), e.getMessage());
	}

	@Test
	void anInvalidValueThatIsNoNumberGetsItsRow(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("s.txt");
		Files.writeString(file, "[System]\nName: S\n[Parameter]\nRAM (int): 1, 2, 4; base: 2; invalid: abc\n"
				+ "OS (enum): Win, Mac; base: Win\n[Constraint]\nRAM > 1 || OS = \"Mac\"\n");
		// Each value is stored as its index. The base row is RAM 2 with Win, which is [1, 0]. RAM
		// 1 with Win breaks the constraint and gets no row, RAM 4 gives [2, 0], the text invalid
		// value gives -10, and Mac gives [1, 1].
		SUT sut = new SUTInfoReader(file.toString()).getSUT();
		TestGenProfile.instance().setAlgorithm(Algorithm.basechoice);
		for (ConstraintMode mode : ConstraintMode.values()) {
			TestGenProfile.instance().setConstraintMode(mode);
			TestSet ts = EngineTest.generate(sut);
			String rows = "";
			for (int r = 0; r < ts.getNumOfTests(); r++)
				rows += java.util.Arrays.toString(ts.getTest(r));
			// Every constraint mode must give the same four rows, and the mode name labels any
			// failure.
			assertEquals("[1, 0][2, 0][-10, 0][1, 1]", rows, mode.name());
		}
	}

	@Test
	void baseChoiceNeedsBaseChoices() {
		TestGenProfile.instance().setAlgorithm(Algorithm.basechoice);
		OperationServiceException e = assertThrows(OperationServiceException.class,
				() -> EngineTest.generate(EngineTest.system(new int[] {2, 2})));
		// EngineTest.system sets no base choices, so the error names P0, the first parameter.
		assertTrue(e.getMessage().contains("P0 has none"));
	}

	@Test
	void coverageIsCompleteUntilARowIsRemoved() throws Exception {
		SUT sut = system();
		// The generation runs at the default strength 2 with ipog, as set by reset.
		TestSet ts = EngineTest.generate(sut);
		CoverageChecker checker = new CoverageChecker(ts, sut);
		assertTrue(checker.check());
		// 3*2 + 2*3 + 3*3 pairs, less (P1=0, P2=1)
		assertEquals(20, checker.getNumOfCombinations());
		// There is one ratio per row, and the last one is 1 once all 20 pairs are covered.
		float[] ratios = checker.getCoverageRatios();
		assertEquals(ts.getNumOfTests(), ratios.length);
		assertEquals(1f, ratios[ratios.length - 1]);

		// the last row holds a pair no other row holds; a don't care in its place covers nothing
		int last = ts.getNumOfTests() - 1;
		TestSet fewer = new TestSet(sut.getParams());
		for (int r = 0; r < last; r++)
			fewer.addTest(ts.getTest(r));
		checker = new CoverageChecker(fewer, sut);
		assertFalse(checker.check());
		// The missing list holds exactly the uncovered pairs, 20 minus the number covered.
		assertEquals(checker.getNumOfCombinations() - checker.getNumOfCoveredCombinations(), checker.getMissingCombinations().size());
		String pair = checker.getMissingCombinations().get(0);
		// Cloning keeps the blanking below off the array that ts.getTest returned. The checker was
		// built on fewer, so each later check() call sees these edits.
		fewer.addTest(ts.getTest(last).clone());
		for (int c = 0; c < 3; c++) {
			if (!pair.contains("P" + c + "="))
				fewer.setValue(last, c, -1);
		}
		assertTrue(checker.check());
		// A pair without P0 must be a P1-P2 pair, so blanking P0 or else P1 always removes one
		// value the pair needs.
		fewer.setValue(last, pair.contains("P0=") ? 0 : 1, -1);
		assertFalse(checker.check());
	}

	@Test
	void brokenRowsCountForNothingUnlessConstraintsAreIgnored() {
		SUT sut = system();
		TestSet ts = new TestSet(sut.getParams());
		ts.addTest(new int[] {0, 0, 1});
		CoverageChecker checker = new CoverageChecker(ts, sut);
		// [0, 0, 1] has P2 = 1 with P1 = 0, so under constraints it covers none of the 20 pairs.
		checker.check();
		assertEquals(0, checker.getNumOfCoveredCombinations());
		TestGenProfile.instance().setIgnoreConstraints(true);
		checker.check();
		// Ignoring constraints counts the pair (P1 = 0, P2 = 1) again, which gives 21, and the row
		// covers its own 3 pairs.
		assertEquals(21, checker.getNumOfCombinations());
		assertEquals(3, checker.getNumOfCoveredCombinations());
		TestGenProfile.instance().setDOI(3);
		checker.check();
		// At strength 3 the row holds its single triple.
		assertEquals(1, checker.getNumOfCoveredCombinations());
	}
}
