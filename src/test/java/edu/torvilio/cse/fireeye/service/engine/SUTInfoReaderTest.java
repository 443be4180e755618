/*
 * Writes system description text to a temp file and reads it back with SUTInfoReader. The tests
 * check parsed sections, line-numbered errors for bad input, and the printed output of three demo
 * main methods.
 */
package edu.torvilio.cse.fireeye.service.engine;

import static org.junit.jupiter.api.Assertions.*;

import edu.torvilio.cse.fireeye.common.SUT;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SUTInfoReaderTest {
	/**
	 * JUnit gives each test a fresh directory, and read writes its text to system.txt there.
	 */
	@TempDir
	Path dir;

	SUT read(String text) throws Exception {
		Path file = dir.resolve("system.txt");
		Files.writeString(file, text);
		return new SUTInfoReader(file.toString()).getSUT();
	}

	@Test
	void readsEverySection() throws Exception {
		SUT sut = read("[System]\nName: Shop\n\n[Parameter]\n-- comment\nOS (enum): Windows, Linux; base: Linux; invalid: DOS\n"
				+ "RAM (int): 1, 2, 4\nGPU (boolean): true, false\n[Relation]\nR1: (OS, RAM, 2)\n[Constraint]\nGPU => RAM > 1\n");
		assertEquals("Shop", sut.getName());
		// The "-- comment" line adds no parameter, which leaves three.
		assertEquals(3, sut.getNumOfParams());
		assertEquals("[DOS]", sut.getParam("OS").getInvalidValues().toString());
		// Linux is index 1 among OS's values.
		assertTrue(sut.getParam("OS").isFirstBaseChoice(1));
		// new base choices replace what the last query saw
		sut.getParam("OS").setBaseChoiceValues(new java.util.ArrayList<String>(java.util.List.of("Windows")));
		assertTrue(sut.getParam("OS").isFirstBaseChoice(0));
		assertEquals(2, sut.getRelations().get(0).getStrength());
		// The constraint's parameters follow the declaration order, RAM then GPU, rather than
		// their order in the text.
		assertEquals("[RAM, GPU]", sut.getConstraints().get(0).getParams().stream().map(p -> p.getName()).toList().toString());
	}

	@Test
	void malformedLinesAreNamed() {
		String head = "[System]\nName: S\n[Parameter]\nA (int): 1, 2\n";
		String[][] cases = {{"A (int): 3\n", "Line 5"}, {"B (int): x\n", "Line 5"}, {"B (color): x\n", "Line 5"},
			{"[Relation]\nR: (A, Z, 2)\n", "Line 6"}, {"[Relation]\nR: (A, 3)\n", "Line 6"},
			{"[Constraint]\nA > \n", "Line 6"}, {"[Stuff]\n", "Line 5"}};
		for (String[] c : cases) {
			Exception e = assertThrows(IllegalArgumentException.class, () -> read(head + c[0]));
			assertTrue(e.getMessage().startsWith(c[1]), e.getMessage());
		}
	}

	@Test
	void demoMainsRunAndPrint() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Output is captured in a buffer, and the finally block restores System.out even if a main
		// throws.
		System.setOut(new PrintStream(buffer));
		try {
			Bush.main(new String[] {"4", "3", "2"});
			RelationManager.main(new String[0]);
			TupleList.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = buffer.toString();
		assertTrue(text.contains("Domain size: 3"));
		assertTrue(text.contains("[2,3,5,]"), text);
		assertTrue(text.contains("23, [*, 3, *, 2, *, *, 1, ], 23,1"));
	}
}
