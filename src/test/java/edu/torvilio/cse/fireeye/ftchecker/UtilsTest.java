/*
 * Checks the forbidden-tuple helpers: Utils reads a model file and a constraint file into
 * parameters and forbidden tuples, reorders both, and judges test sets against them. MFTChecker
 * derives further minimal forbidden tuples from given ones and judges full or partial tests.
 */
package edu.torvilio.cse.fireeye.ftchecker;

import static org.junit.jupiter.api.Assertions.*;

import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.common.TestSet;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class UtilsTest {
	@TempDir
	Path dir;

	@Test
	void loadsSortsAndChecksAgainstForbiddenTuples() throws Exception {
		Path model = dir.resolve("model.txt"), cons = dir.resolve("cons.txt");
		// domains 2, 3, 2: global value indices 0-1, 2-4, 5-6
		Files.writeString(model, "model\n3\n2 3 2\n");
		// A count line, then one tuple per line in global indices: 1 is parameter 0 value 1, 4 is
		// parameter 1 value 2, and 6 is parameter 2 value 1.
		Files.writeString(cons, "2\n2 - 1 - 4\n1 - 6\n");
		ArrayList<Parameter> params = Utils.loadParameters(model.toString());
		ArrayList<TupleInOrder> fts = Utils.loadForbiddenTuples(params, cons.toString());
		assertEquals("[[0=1, 1=2], [2=1]]", fts.toString());

		ArrayList<TupleInOrder> sorted = Utils.sortParameters(params, fts);
		assertEquals("P1", params.get(0).getName());
		// Parameter 1 now comes first, so the first tuple's entries change places as well.
		assertEquals("[[0=2, 1=1], [2=1]]", sorted.toString());

		TestSet ts = new TestSet(params);
		ts.addTest(new int[] {0, 0, 0});
		assertTrue(Utils.isTestSetValid(ts, sorted));
		ts.addTest(new int[] {2, 1, 0});
		// The test 2, 1, 0 holds the sorted tuple 0=2, 1=1.
		assertFalse(Utils.isTestSetValid(ts, sorted));
	}

	@Test
	void minimalForbiddenTuplesDecidePartialTests() {
		// (0=0,1=0) and (0=1,1=0) forbid 1=0 whatever parameter 0 is
		ArrayList<TupleInOrder> fts = new ArrayList<TupleInOrder>();
		// Each array gives parameter and value pairs.
		fts.add(new TupleInOrder(new int[] {0, 0, 1, 0}));
		fts.add(new TupleInOrder(new int[] {0, 1, 1, 0}));
		fts.add(new TupleInOrder(new int[] {1, 1, 2, 1}));
		MFTChecker checker = new MFTChecker(new int[] {2, 2, 2}, fts);
		assertFalse(checker.isValid(new int[] {-1, 0, -1}));
		assertTrue(checker.getAllMFTs().contains(new TupleInOrder(new int[] {1, 0})));
		assertTrue(checker.isValid(new int[] {0, 1, 0}));
		assertFalse(checker.isValid(new int[] {0, 1, 1}, 2));
		// a derivation cut short by an interrupt shows nothing valid, and the next call derives again
		MFTChecker interrupted = new MFTChecker(new int[] {2, 2, 2}, fts);
		Thread.currentThread().interrupt();
		try {
			assertFalse(interrupted.isValid(new int[] {0, 1, 0}));
			assertFalse(interrupted.isValid(new int[] {0, 1, 1}, 2));
		} finally {
			// Clears the flag so later steps do not see the interrupt.
			Thread.interrupted();
		}
		assertTrue(interrupted.isValid(new int[] {0, 1, 0}));
		fts.add(new TupleInOrder(new int[] {1, 1}));
		// The new tuple forbids 1=1 outright, and 1=0 is already derived, so parameter 1 has no
		// value left.
		assertFalse(new MFTChecker(new int[] {2, 2, 2}, fts).isSolvable());
	}
}
