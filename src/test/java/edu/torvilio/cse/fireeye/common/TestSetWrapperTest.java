/*
 * Exercises test set import and export on a hand-built shop system with inputs OS, RAM and GPU and
 * one output, Result. Imported rows are int arrays in the SUT's parameter order followed by the
 * outputs, with -1 for a don't care and -10 where the invalid value DOS is read. Refused imports
 * must throw OperationServiceException with a telling message and leave no test set behind. The
 * writer test builds a generated set plus one odd row and checks each output format, reading the
 * CSV back.
 */
package edu.torvilio.cse.fireeye.common;

import static org.junit.jupiter.api.Assertions.*;

import edu.torvilio.cse.fireeye.service.FireEyeServiceDelegate;
import edu.torvilio.cse.fireeye.service.exception.OperationServiceException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import jxl.Workbook;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TestSetWrapperTest {
	@TempDir
	Path dir;

	/**
	 * The IDs are set by hand to match list positions 0 to 2; Result is kept apart from the input
	 * parameters.
	 */
	static SUT shop() {
		SUT sut = new SUT();
		sut.setName("Shop");
		String[][] values = {{"Windows", "Linux"}, {"1", "2", "4"}, {"true", "false"}};
		String[] names = {"OS", "RAM", "GPU"};
		for (int i = 0; i < names.length; i++) {
			Parameter p = new Parameter(names[i]);
			p.setID(i);
			for (String v : values[i])
				p.addValue(v);
			sut.addParam(p);
		}
		sut.getParam(0).addInvalidValue("DOS");
		Parameter out = new Parameter("Result");
		out.setOutputParamname("Result");
		out.addValue("pass");
		out.addValue("fail");
		ArrayList<Parameter> outs = new ArrayList<Parameter>();
		outs.add(out);
		sut.setOutputParameters(outs);
		return sut;
	}

	/**
	 * Every call overwrites the same in.csv.
	 */
	Path write(String text) throws Exception {
		Path file = dir.resolve("in.csv");
		Files.writeString(file, text);
		return file;
	}

	@Test
	void importsCsvAndCsvRc() throws Exception {
		SUT sut = shop();
		// The header order differs from the SUT's, and "# comment" is skipped.
		new FireEyeServiceDelegate().importTestSet(sut, write("# comment\nRAM,OS,Result\n4,Linux,fail\n*,DOS,pass\n1,Windows,\n").toString());
		TestSet ts = sut.getExistingTestSet();
		assertArrayEquals(new int[] {1, 2, -1, 1}, ts.getTest(0));
		assertArrayEquals(new int[] {-10, -1, -1, 0}, ts.getTest(1));
		// an empty last cell is a don't care
		assertArrayEquals(new int[] {0, 0, -1, -1}, ts.getTest(2));
		// In CSV_RC format the first column, "No" here, is not mapped to a parameter.
		new TestSetWrapper(sut).readTestSet(write("No,GPU\n1,false\n").toString(), TestSetWrapper.CSV_RC_FORMAT);
		assertArrayEquals(new int[] {-1, -1, 1, -1}, sut.getExistingTestSet().getTest(0));
	}

	@Test
	void importRefusalsKeepTheOldTestSet() throws Exception {
		SUT sut = shop();
		String[][] cases = {{"Disk\n1\n", "Disk does not exist"}, {"OS\nBeOS\n", "line 1"}, {"OS,RAM\nLinux\n", "does not match"}};
		for (String[] c : cases) {
			Exception e = assertThrows(OperationServiceException.class,
					() -> new TestSetWrapper(sut).readTestSet(write(c[0]).toString(), TestSetWrapper.CSV_R_FORMAT));
			assertTrue(e.getMessage().contains(c[1]), e.getMessage());
		}
		Exception e = assertThrows(OperationServiceException.class,
				() -> new TestSetWrapper(sut).readTestSet(write("OS,RAM\nLinux,1\n").toString(), TestSetWrapper.CSV_RC_FORMAT));
		// CSV_RC refuses a first column that names a parameter.
		assertTrue(e.getMessage().contains("is a parameter"));
		assertNull(sut.getExistingTestSet());
	}

	@Test
	void writersProduceEachFormatAndCsvReadsBack() throws Exception {
		SUT sut = shop();
		Parameter time = new Parameter("Time");
		time.setID(1);
		time.setOutputParamname("Time");
		time.addValue("short");
		sut.getOutputParameters().add(time);
		TestSet ts = new FireEyeServiceDelegate().generateTestSet(null, sut);
		// The row has the invalid OS, RAM index 0, a don't care GPU, an output index far beyond
		// Result's two values, and Time 0.
		ts.addTest(new int[] {-10, 0, -1, 1000000000, 0});
		TestSetWrapper wrapper = new TestSetWrapper(ts, sut);
		String csv = dir.resolve("out.csv").toString(), xls = dir.resolve("out.xls").toString();
		String nist = dir.resolve("out.nist").toString(), num = dir.resolve("out.txt").toString();
		wrapper.outputInCSVFormat(csv);
		wrapper.outputInExcelFormat(xls);
		wrapper.outputInNistFormat(nist, "2");
		wrapper.outputInNistFormat(nist + "2");
		wrapper.outputInNumericFormat(num);

		TestSet back = new TestSetWrapper(sut).readTestSet(csv, TestSetWrapper.CSV_R_FORMAT);
		assertEquals(ts.getNumOfTests(), back.getNumOfTests());
		for (int r = 0; r < ts.getNumOfTests(); r++) {
			// Only the three input columns are compared.
			for (int c = 0; c < 3; c++)
				assertEquals(ts.getValue(r, c), back.getValue(r, c));
		}
		int last = ts.getNumOfTests();
		// The added last test's OS cell is expected at column 1, row 6 + last.
		assertEquals("DOS", Workbook.getWorkbook(new java.io.File(xls)).getSheet(0).getCell(1, 6 + last).getContents());
		assertTrue(Files.readString(Path.of(nist)).contains("1 = OS=DOS"));
		for (String file : new String[] {nist, nist + "2"})
			assertTrue(Files.readString(Path.of(file)).contains("4 = Result=\n5 = Time=short"), file);
		assertTrue(Files.readString(Path.of(num)).contains("-10 0 * "));
	}
}
