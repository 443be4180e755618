/*
 * Drives the main window and the system form through the same methods their controls call. Each
 * test runs its Swing work on the event thread through edt, with a fresh window and user.dir
 * pointed at a temporary folder. Systems are looked up in the static
 * FireEyeMainWin.allBuildSystemsMap, and the shared TestGenProfile singleton is set back after
 * each test. Dialog messages are collected in a list, so each test can check what it was told by
 * position.
 */
package edu.torvilio.cse.fireeye.gui;

import static org.junit.jupiter.api.Assertions.*;

import edu.torvilio.cse.fireeye.common.TestGenProfile;
import edu.torvilio.cse.fireeye.data.RuntimeSystemData;
import edu.torvilio.cse.fireeye.gui.model.TableSorter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The main window and the system form, driven through their own actions under Xvfb. */
public class MainWindowTest {
	/**
	 * Holds every file the tests write and, while a test runs, serves as user.dir.
	 */
	@TempDir
	Path dir;
	/**
	 * The user.dir in force before the test, put back by close.
	 */
	String userDir;
	/**
	 * Created on the event thread in open and disposed in close.
	 */
	TestWin win;

	/** The main window, with its messages kept instead of shown. */
	static class TestWin extends FireEyeMainWin {
		/**
		 * Messages in the order they were raised; tests read them by index, so each refusal adds
		 * exactly one entry in the checks below.
		 */
		ArrayList<String> messages = new ArrayList<String>();

		@Override
		protected void showMessage(String message, int type) {
			// Recording instead of showing a dialog keeps the event thread from blocking on a
			// click.
			messages.add(message);
		}
	}

	/**
	 * Unlike Runnable, this lets a step throw checked exceptions such as those from Files.
	 */
	interface Step {
		void run() throws Exception;
	}

	/**
	 * Runs a step on the event thread and waits for it. Exceptions are carried out through the
	 * one-element array and rethrown on the test thread as they are. An AssertionError is not
	 * caught here, so invokeAndWait throws InvocationTargetException, and a failed assertion still
	 * fails the test.
	 */
	static void edt(Step step) throws Exception {
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				step.run();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null)
			throw failure[0];
	}

	@BeforeEach
	void open() throws Exception {
		userDir = System.getProperty("user.dir");
		// Set before the window is built, so anything the window resolves against user.dir lands
		// in the temporary folder.
		System.setProperty("user.dir", dir.toString());
		edt(() -> {
			win = new TestWin();
			win.setVisible(true);
		});
	}

	@AfterEach
	void close() throws Exception {
		edt(() -> win.dispose());
		// Tests change the depth, the algorithm and the progress setting of the shared profile;
		// these lines put back the values the other tests rely on: strength 2, ipog, and progress
		// off.
		TestGenProfile.instance().setDOI(2);
		TestGenProfile.instance().setAlgorithm(TestGenProfile.Algorithm.ipog);
		TestGenProfile.instance().setProgress("off");
		System.setProperty("user.dir", userDir);
	}

	/**
	 * Fills the parameter fields only; the caller then calls addParameter, which reads them.
	 */
	static void param(SystemForm f, String name, String type, String values, String base, String invalid) {
		f.paramNameField.setText(name);
		f.typeCombo.setSelectedItem(type);
		f.valuesField.setText(values);
		f.baseChoicesField.setText(base);
		f.invalidValuesField.setText(invalid);
	}

	/** A form filled with the Shop system: OS, RAM (a range), GPU, output Result, a relation and a constraint. */
	SystemForm shopForm() {
		// A null node makes this a form for a new system.
		SystemForm f = new SystemForm(win, null);
		f.systemNameField.setText("Shop");
		param(f, "OS", "Enum", "Windows,Linux,Mac", "Linux", "DOS");
		assertTrue(f.addParameter(), f.getInfo());
		param(f, "RAM", "Range", "", "", "");
		f.rangeFromField.setText("1");
		f.rangeToField.setText("3");
		// Range 1 to 3 gives RAM three values; the constraint below compares RAM numerically.
		assertTrue(f.addParameter(), f.getInfo());
		param(f, "GPU", "Boolean", "", "", "");
		assertTrue(f.addParameter(), f.getInfo());
		param(f, "Result", "Enum", "pass,fail", "", "");
		f.outputCheckBox.setSelected(true);
		assertTrue(f.addParameter(), f.getInfo());
		// Unticked again, so later parameters are not outputs.
		f.outputCheckBox.setSelected(false);
		// Indices 0 to 2 pick OS, RAM and GPU in the order they were added.
		f.relationParamsList.setSelectedIndices(new int[] {0, 1, 2});
		f.strengthCombo.setSelectedItem(3);
		assertTrue(f.addRelation(), f.getInfo());
		f.constraintPane.setText("OS = \"Mac\" => RAM > 1");
		assertTrue(f.addConstraint(), f.getInfo());
		return f;
	}

	/** A second system, Other: A (Boolean) and B (1, 2). */
	void addOther() {
		// Five tests call this, so a refusal here would fail each of them.
		SystemForm other = new SystemForm(win, null);
		other.systemNameField.setText("Other");
		param(other, "A", "Boolean", "", "", "");
		assertTrue(other.addParameter());
		param(other, "B", "Number", "1,2", "", "");
		assertTrue(other.addParameter());
		assertTrue(other.addSystem());
	}

	@Test
	void newSystemFormRefusesBadEntriesAndAddsTheSystem() throws Exception {
		edt(() -> {
			SystemForm f = shopForm();
			// Refused because OS is already a parameter.
			param(f, "OS", "Enum", "a", "", "");
			assertFalse(f.addParameter());
			assertTrue(f.getInfo().contains("already"));
			param(f, "Disk", "Number", "1,big", "", "");
			assertFalse(f.addParameter());
			assertTrue(f.getInfo().contains("not a number"));
			// Two parameters cannot carry a strength of 3.
			f.relationParamsList.setSelectedIndices(new int[] {0, 1});
			f.strengthCombo.setSelectedItem(3);
			assertFalse(f.addRelation());
			assertTrue(f.getInfo().contains("larger"));
			// A trailing operator leaves the expression unfinished.
			f.constraintPane.setText("OS = \"Linux\" &&");
			assertFalse(f.addConstraint());
			f.constraintPane.setText("Disk > 2");
			assertFalse(f.addConstraint());
			assertTrue(f.getInfo().contains("Unknown parameter Disk"));
			f.systemNameField.setText(" ");
			assertFalse(f.addSystem());
			assertTrue(f.getInfo().contains("name"));
			f.systemNameField.setText("Shop");
			// The same form, now with valid entries, adds the system after all those refusals.
			assertTrue(f.addSystem(), f.getInfo());

			RuntimeSystemData data = FireEyeMainWin.allBuildSystemsMap.get("Shop");
			assertEquals(4, data.getSutData().getParameters().size());
			// Parameter 0 is OS, whose invalid value DOS was entered in shopForm.
			assertEquals("[DOS]", data.getSutData().getParameters().get(0).getInvalidValues().toString());
			assertEquals(1, data.getSutData().getOutputParameters().size());
			assertEquals(3, data.getSutData().getRelations().get(0).getStrength());
			assertEquals("[SYSTEM-Shop]", win.getSelectedSystemNode().toString());
			// Six children: the four parameters plus the Relations and Constraints nodes that
			// later tests select.
			assertEquals(6, win.getSelectedSystemNode().getChildCount());
			// A second Shop is refused because the name is already taken.
			assertFalse(shopForm().addSystem());
		});
	}

	@Test
	void modifyReplacesTheSystemInPlaceAndDeleteRemovesIt() throws Exception {
		edt(() -> {
			assertTrue(shopForm().addSystem());
			addOther();
			TreeNode root = (TreeNode) win.getSystemTree().getModel().getRoot();
			TreeNode shop = root.getChildAt(0);
			// Gives Shop a test set, so the change below has one to mark out of sync.
			FireEyeMainWin.allBuildSystemsMap.get("Shop").setSysData(new Vector<Object>());

			// Passing the tree node opens the form on the existing system, filled from it.
			SystemForm f = new SystemForm(win, shop);
			assertEquals("Shop", f.systemNameField.getText());
			assertEquals(4, f.paramTableModel.getRowCount());
			assertEquals(1, f.relationTableModel.getRowCount());
			assertEquals(1, f.constraintTableModel.getRowCount());
			f.systemNameField.setText("Store");
			param(f, "Disk", "Number", "100,200", "", "");
			assertTrue(f.addParameter(), f.getInfo());
			assertTrue(f.addSystem(), f.getInfo());
			// The renamed system keeps its place as the root's first child.
			assertEquals("[SYSTEM-Store]", root.getChildAt(0).toString());
			// The old name is dropped from the map, not left beside the new one.
			assertNull(FireEyeMainWin.allBuildSystemsMap.get("Shop"));
			RuntimeSystemData store = FireEyeMainWin.allBuildSystemsMap.get("Store");
			assertEquals(5, store.getSutData().getParameters().size());
			assertTrue(store.getTestSetOutOfSync());

			win.deleteSystem(root.getChildAt(0));
			assertEquals(1, root.getChildCount());
			assertNull(FireEyeMainWin.allBuildSystemsMap.get("Store"));
		});
	}

	@Test
	void savedSystemsOpenAgainWithTheirTestSet() throws Exception {
		String path = dir.resolve("shop.xml").toString();
		edt(() -> {
			assertTrue(shopForm().addSystem());
			RuntimeSystemData data = FireEyeMainWin.allBuildSystemsMap.get("Shop");
			// The header has the row-number column and three inputs; each row also carries a fifth
			// entry for the output Result.
			Vector<String> header = new Vector<String>(java.util.List.of(" ", "OS", "RAM", "GPU"));
			Vector<Object> rows = new Vector<Object>();
			rows.add(new Vector<String>(java.util.List.of("1", "Linux", "2", "true", "pass")));
			// DOS is OS's invalid value and * is left in RAM's cell; both must come back
			// unchanged.
			rows.add(new Vector<String>(java.util.List.of("2", "DOS", "*", "false", "")));
			data.setSysData(rows);
			data.setDataHeader(header);
			data.getSutData().setSystemDOI("2");
			data.setSystemDOI("2");
			data.getSutData().setAlgorithmName("ipog");
			win.saveSystem(win.getSelectedSystemNode(), path);
			win.saveAllSystems(dir.toString());
			// Saving all systems to a folder writes Shop as Shop.xml, with the same content as the
			// single-system save.
			assertEquals(Files.readString(Path.of(path)), Files.readString(dir.resolve("Shop.xml")));
			// Deleting first frees the name, so the reopen below is not refused as a duplicate.
			win.deleteSystem(win.getSelectedSystemNode());

			assertTrue(win.openFile(path), win.messages.toString());
			assertEquals("ipog", win.getStatistic("Algorithm"));
			assertEquals(2, win.getBuildResultTable().getRowCount());
			// Column 0 of the result table is OS; the row numbers are in a separate header table.
			// Linux is OS's base choice and shows bold, while invalid DOS shows red.
			assertEquals("<b>Linux</b>", win.getBuildResultTable().getValueAt(0, 0));
			assertEquals("<font color=\"red\">DOS</font>", win.getBuildResultTable().getValueAt(1, 0));
			RuntimeSystemData reopened = FireEyeMainWin.allBuildSystemsMap.get("Shop");
			assertEquals("OS = \"Mac\" => RAM > 1", reopened.getSutData().getConstraints().get(0).getText());
			assertEquals("[DOS]", reopened.getSutData().getParameters().get(0).getInvalidValues().toString());
			assertEquals(rows, reopened.getSysData());

			// refusals: a duplicate, a file the schema refuses, one the checks refuse, a bad text file
			assertFalse(win.openFile(path));
			Files.writeString(dir.resolve("bad.xml"), "<System><Parameters/></System>");
			// Message 1: the root lacks the name attribute.
			assertFalse(win.openFile(dir.resolve("bad.xml").toString()));
			Files.writeString(dir.resolve("one.xml"), "<System name=\"One\"><Parameters><Parameter id=\"0\" name=\"A\" type=\"1\">"
					+ "<values><value>x</value></values></Parameter></Parameters></System>");
			// Message 2: only one parameter.
			assertFalse(win.openFile(dir.resolve("one.xml").toString()));
			Files.writeString(dir.resolve("bad.txt"), "[System]\nName: T\n[Parameter]\nA (int): x\n");
			assertFalse(win.openFile(dir.resolve("bad.txt").toString()));
			assertEquals(4, win.messages.size());
			assertTrue(win.messages.get(0).contains("already exists"));
			assertTrue(win.messages.get(2).contains("at least two parameters"));
			assertTrue(win.messages.get(3).contains("Line 4"));
			// a name that differs only in case is the same system's
			Files.writeString(dir.resolve("lower.xml"), Files.readString(Path.of(path)).replace("name=\"Shop\"", "name=\"shop\""));
			// Message 4: shop and Shop clash, and the open Shop stays the only system.
			assertFalse(win.openFile(dir.resolve("lower.xml").toString()));
			assertTrue(win.messages.get(4).contains("already exists"));
			assertNotNull(FireEyeMainWin.allBuildSystemsMap.get("Shop"));
			assertEquals(1, win.getSystemTree().getModel().getChildCount(win.getSystemTree().getModel().getRoot()));

			// the writer for a folder of systems keeps outputs and invalid values apart
			Path all = Files.createDirectory(dir.resolve("all"));
			java.util.HashMap<String, String> folders = new java.util.HashMap<String, String>();
			folders.put("Shop", all.toString());
			// The map sends each system, by name, to the folder it is written to.
			edu.torvilio.cse.fireeye.gui.model.SystemDataProcessor.saveALLSystemsToXML((TreeNode) win.getSystemTree().getModel().getRoot(), folders);
			// Freed so the copy in the folder can be opened under the same name.
			win.deleteSystem(win.getSelectedSystemNode());
			assertTrue(win.openFile(all.resolve("Shop.xml").toString()), win.messages.toString());
			edu.torvilio.cse.fireeye.data.SUTData again = FireEyeMainWin.allBuildSystemsMap.get("Shop").getSutData();
			assertEquals("[DOS]", again.getParameters().get(0).getInvalidValues().toString());
			assertEquals("[Result]", again.getOutputParameters().stream().map(p -> p.getName()).toList().toString());
		});
	}

	@Test
	void recentFilesReopenAFile() throws Exception {
		Path txt = dir.resolve("shop.txt");
		Files.writeString(txt, "[System]\nName: T\n[Parameter]\nA (int): 1, 2\nB (enum): x, y\n[Constraint]\nA = 1 => B = \"x\"\n");
		edt(() -> {
			assertTrue(win.openFile(txt.toString()), win.messages.toString());
			win.deleteSystem(win.getSelectedSystemNode());
		});
		edt(() -> {
			TestWin second = new TestWin();
			assertEquals(1, second.getRecentMenu().getItemCount());
			second.getRecentMenu().getItem(0).doClick();
			assertNotNull(FireEyeMainWin.allBuildSystemsMap.get("T"));
			assertEquals(1, FireEyeMainWin.allBuildSystemsMap.get("T").getSutData().getConstraints().size());
			second.dispose();
		});
	}

	@Test
	void buildShowsTheTestSetAndItsStatisticsAndKeepsOutputValues() throws Exception {
		String path = dir.resolve("built.xml").toString();
		edt(() -> {
			assertTrue(shopForm().addSystem());
			// Progress is on here; close turns it off again.
			TestGenProfile.instance().setProgress("on");
			assertTrue(win.buildSelected(false), win.messages.toString());
			RuntimeSystemData data = FireEyeMainWin.allBuildSystemsMap.get("Shop");
			int rows = win.getBuildResultTable().getRowCount();
			// OS and RAM alone have 3 × 3 value pairs, minus Mac with 1, which the constraint
			// forbids; these 8 pairs need 8 different tests, so fewer rows would leave one out.
			assertTrue(rows >= 8, "rows: " + rows);
			assertEquals(String.valueOf(rows), win.getStatistic("Number of tests"));
			assertEquals("ipog", win.getStatistic("Algorithm"));
			// The depth of the profile is still 2.
			assertEquals("2", win.getStatistic("Strength"));
			assertTrue(win.exportMenu.isEnabled());
			assertTrue(win.outputParameterCheckBox.isVisible());
			// OS is the first column; Linux, its base choice, shows bold
			boolean bold = false;
			for (int r = 0; r < rows; r++)
				bold |= "<b>Linux</b>".equals(win.getBuildResultTable().getValueAt(r, 0));
			assertTrue(bold);
			assertEquals("1", win.getBuildResultRowHeaderTable().getValueAt(0, 0));
			((TableSorter) win.getBuildResultTable().getModel()).sortBy(2);
			// After sorting by GPU, the top cell may be bold only when it is false; with markup
			// stripped it must read false in that case and true otherwise.
			assertEquals("<b>false</b>".equals(win.getBuildResultTable().getValueAt(0, 2)) ? "false" : "true",
					win.getBuildResultTable().getValueAt(0, 2).toString().replaceAll("<[^>]*>", ""));
			((TableSorter) win.getBuildResultTable().getModel()).sortBy(2);

			// The last column is the output Result.
			int out = win.getBuildResultTable().getColumnCount() - 1;
			win.getBuildResultTable().setValueAt("fail", 0, out);
			win.outputParameterCheckBox.doClick();
			// Unticking the box hides the output column by giving it width 0; the second click
			// shows it again.
			assertEquals(0, win.getBuildResultTable().getColumnModel().getColumn(out).getWidth());
			win.outputParameterCheckBox.doClick();

			String msg = win.doVerifyWithOptions();
			assertTrue(msg.startsWith("The test set is complete"), msg);
			TestGenProfile.instance().setDOI(3);
			msg = win.doVerifyWithOptions();
			// The same test set checked at depth 3 is reported incomplete, with the missing
			// combinations listed.
			assertTrue(msg.contains("not complete") && msg.contains("Missing"), msg);
			TestGenProfile.instance().setDOI(2);
			assertTrue(win.showCoverageGraph());
			float[] ratios = data.getSutData().getGraphData();
			assertEquals(rows, ratios.length);
			// One coverage ratio per test; after the last test all combinations are covered.
			assertEquals(1f, ratios[rows - 1]);

			win.saveSystem(win.getSelectedSystemNode(), path);
			win.deleteSystem(win.getSelectedSystemNode());
			assertTrue(win.openFile(path), win.messages.toString());
			RuntimeSystemData reopened = FireEyeMainWin.allBuildSystemsMap.get("Shop");
			assertEquals(rows, win.getBuildResultTable().getRowCount());
			int fails = 0;
			for (Object row : reopened.getSysData())
				fails += "fail".equals(((Vector) row).get(out + 1)) ? 1 : 0;
			// Only the cell set to fail above says fail; the others stay as built.
			assertEquals(1, fails);
			// The coverage data survives the save and the reopen as well.
			assertArrayEquals(ratios, reopened.getSutData().getGraphData());
			assertEquals(String.valueOf(rows), win.getStatistic("Number of tests"));

			// a change marks the test set out of sync, and Save then leaves it out
			SystemForm f = new SystemForm(win, win.getSelectedSystemNode());
			param(f, "Disk", "Number", "1,2", "", "");
			assertTrue(f.addParameter());
			assertTrue(f.addSystem());
			assertTrue(FireEyeMainWin.allBuildSystemsMap.get("Shop").getTestSetOutOfSync());
			win.saveSystem(win.getSelectedSystemNode(), path);
			// The out-of-sync test set is not written, so the file has no Testset element.
			assertFalse(Files.readString(Path.of(path)).contains("Testset"));
		});
	}

	@Test
	void buildErrorsAndCancelKeepTheOldTestSet() throws Exception {
		edt(() -> {
			SystemForm f = new SystemForm(win, null);
			f.systemNameField.setText("Big");
			for (int i = 0; i < 12; i++) {
				// Twelve parameters of six values each make the later build at depth 5 take long
				// enough to be cancelled.
				param(f, "P" + i, "Number", "1,2,3,4,5,6", "", "");
				assertTrue(f.addParameter());
			}
			// P0 has no value above 6, so no test meets the constraint.
			f.constraintPane.setText("P0 > 7");
			assertTrue(f.addConstraint());
			assertTrue(f.addSystem(), f.getInfo());
			assertFalse(win.buildSelected(false));
			assertEquals("No test can meet all the constraints.", win.messages.get(0));
			// The failed build leaves the system without a test set.
			assertNull(FireEyeMainWin.allBuildSystemsMap.get("Big").getSysData());

			SystemForm g = new SystemForm(win, win.getSelectedSystemNode());
			// With the only constraint gone, the build below can succeed.
			assertTrue(g.removeConstraint(0));
			assertTrue(g.addSystem());
			assertTrue(win.buildSelected(false));
			// The test set that the cancelled build must leave in place.
			Vector before = FireEyeMainWin.allBuildSystemsMap.get("Big").getSysData();
			TestGenProfile.instance().setDOI(5);
			TestGenProfile.instance().setProgress("on");
			// A one-shot timer on the event thread cancels the build 300 ms after it starts.
			javax.swing.Timer timer = new javax.swing.Timer(300, e -> win.cancelBuild());
			timer.setRepeats(false);
			timer.start();
			assertFalse(win.buildSelected(false));
			// Message 0 is the constraint refusal above, so the cancel note is message 1.
			assertTrue(win.messages.get(1).contains("cancelled"), win.messages.toString());
			// The same vector object, not a copy: the cancelled build stored nothing.
			assertSame(before, FireEyeMainWin.allBuildSystemsMap.get("Big").getSysData());
		});
	}

	/** Selects a node by its labels below the root. */
	void select(String... labels) {
		javax.swing.tree.DefaultMutableTreeNode node = (javax.swing.tree.DefaultMutableTreeNode) win.getSystemTree().getModel().getRoot();
		for (String label : labels) {
			javax.swing.tree.DefaultMutableTreeNode next = null;
			for (int i = 0; i < node.getChildCount(); i++) {
				// Labels are node toString texts; if two children match, the last wins.
				if (node.getChildAt(i).toString().equals(label))
					next = (javax.swing.tree.DefaultMutableTreeNode) node.getChildAt(i);
			}
			// A missing label fails the test and names the label.
			assertNotNull(next, label);
			node = next;
		}
		win.getSystemTree().setSelectionPath(new javax.swing.tree.TreePath(node.getPath()));
	}

	@Test
	void importAndExportTestSets() throws Exception {
		edt(() -> {
			assertTrue(shopForm().addSystem());
			Path csv = dir.resolve("in.csv");
			// The comment line is skipped and the header maps columns by name; Result is the
			// output.
			Files.writeString(csv, "# comment\nOS,RAM,GPU,Result\nLinux,2,true,pass\nDOS,*,false,fail\n");
			assertTrue(win.importTestSet(csv.toString(), edu.torvilio.cse.fireeye.common.TestSetWrapper.CSV_R_FORMAT), win.messages.toString());
			assertEquals(2, win.getBuildResultTable().getRowCount());
			assertEquals("<font color=\"red\">DOS</font>", win.getBuildResultTable().getValueAt(1, 0));
			Vector kept = FireEyeMainWin.allBuildSystemsMap.get("Shop").getSysData();
			// The stored row gets a row number first, and the invalid DOS and the * are kept as
			// they are.
			assertEquals("[2, DOS, *, false, fail]", kept.get(1).toString());
			// In this format a first column No holds row numbers, and a test may name only some
			// parameters.
			Files.writeString(csv, "No,GPU\n1,false\n");
			assertTrue(win.importTestSet(csv.toString(), edu.torvilio.cse.fireeye.common.TestSetWrapper.CSV_RC_FORMAT));
			assertEquals(1, win.getBuildResultTable().getRowCount());
			kept = FireEyeMainWin.allBuildSystemsMap.get("Shop").getSysData();

			String[][] refused = {{"Disk\n1\n", "Disk does not exist"}, {"OS\nBeOS\n", "line 1"}, {"OS,RAM\nLinux\n", "does not match"}};
			for (String[] c : refused) {
				Files.writeString(csv, c[0]);
				assertFalse(win.importTestSet(csv.toString(), edu.torvilio.cse.fireeye.common.TestSetWrapper.CSV_R_FORMAT));
				assertTrue(win.messages.get(win.messages.size() - 1).contains(c[1]), win.messages.toString());
			}
			// None of the refusals replaced the stored test set.
			assertSame(kept, FireEyeMainWin.allBuildSystemsMap.get("Shop").getSysData());

			assertTrue(win.buildSelected(false));
			assertTrue(win.exportMenu.isEnabled());
			// Per export format, text each file must contain; an empty entry only checks that the
			// file is not empty.
			String[] expected = {"OS,RAM,GPU", "", "1 = OS=", "# Number of parameters: 3"};
			for (int i = 0; i < FireEyeMainWin.EXPORT_FORMATS.length; i++) {
				Path out = dir.resolve("out" + i);
				assertTrue(win.exportTestSet(out.toString(), FireEyeMainWin.EXPORT_FORMATS[i]));
				assertTrue(Files.size(out) > 0);
				if (!expected[i].isEmpty())
					assertTrue(Files.readString(out).contains(expected[i]), Files.readString(out));
			}
			// Format 1 writes a spreadsheet whose first sheet is named after the system.
			assertEquals("Shop-Test Set", jxl.Workbook.getWorkbook(dir.resolve("out1").toFile()).getSheet(0).getName());

			Files.writeString(csv, "OS,RAM,GPU,Result\nLinux,2,true,pass\n");
			assertTrue(win.importTestSet(csv.toString(), edu.torvilio.cse.fireeye.common.TestSetWrapper.CSV_R_FORMAT));
			assertEquals("1", win.getStatistic("Number of tests"));
			// An imported test set has no generation record, so strength and algorithm are not
			// known.
			assertEquals("unknown", win.getStatistic("Strength"));
			assertEquals("", win.getStatistic("Algorithm"));

			// a test set without the first parameter still fills the columns of the others
			Path txt = dir.resolve("r.txt");
			Files.writeString(txt, "[System]\nName: R\n[Parameter]\nA (enum): x, y\nB (enum): p, q\nC (enum): m, n\n");
			edu.torvilio.cse.fireeye.common.SUT sut = new edu.torvilio.cse.fireeye.service.engine.SUTInfoReader(txt.toString()).getSUT();
			// The test set covers only B and C, the second and third parameters.
			edu.torvilio.cse.fireeye.common.TestSet ts = new edu.torvilio.cse.fireeye.common.TestSet(new ArrayList<>(sut.getParams().subList(1, 3)));
			// B=1 is q and C=0 is m, shown in the table's first two columns.
			ts.addTest(new int[] {1, 0});
			sut.setExistingTestSet(ts);
			assertTrue(new edu.torvilio.cse.fireeye.action.BuildSUTAction(win).restoreTestResultTable(sut));
			assertEquals("q", win.getBuildResultTable().getValueAt(0, 0));
			assertEquals("m", win.getBuildResultTable().getValueAt(0, 1));
		});
	}

	@Test
	void tableModelsAddRowsAfterTheirOwn() throws Exception {
		edt(() -> {
			// a record with base choices and no invalid values; rows before a blank one stay
			edu.torvilio.cse.fireeye.gui.model.SystemTableModel params = new edu.torvilio.cse.fireeye.gui.model.SystemTableModel(new String[] {"a", "b", "c"});
			for (String name : new String[] {"A", "B", null, "C"}) {
				if (name == null) {
					params.addEmptyRow();
					continue;
				}
				edu.torvilio.cse.fireeye.gui.model.ParamData record = new edu.torvilio.cse.fireeye.gui.model.ParamData();
				record.setParamName(name);
				record.setParamValue("[x,y]");
				record.setBaseChoiceValues(new Vector<String>(java.util.List.of("x")));
				params.addRow(record);
			}
			// Three rows for three records: the blank row does not stay as a fourth once C is
			// added.
			assertEquals(3, params.getRowCount());
			// Row 2 holds C; its base choice x is shown bold inside an HTML label.
			assertEquals("<html>[<b>x</b>,y]</html>", params.getValueAt(2, 2));

			// a relation row with a strength and no names yet
			edu.torvilio.cse.fireeye.gui.model.RelationTableModel relations = new edu.torvilio.cse.fireeye.gui.model.RelationTableModel(new String[] {"a", "b"});
			edu.torvilio.cse.fireeye.gui.model.RelationTableData half = new edu.torvilio.cse.fireeye.gui.model.RelationTableData();
			half.setStrength("2");
			relations.addRow(half);
			relations.addEmptyRow();
			relations.addRow(new edu.torvilio.cse.fireeye.gui.model.RelationTableData());
			relations.addRow(half);
			// Two rows in all from three records and a blank row.
			assertEquals(2, relations.getRowCount());

			// the test result rows are vectors, the blank one too
			edu.torvilio.cse.fireeye.gui.model.TestResultTableModel results = new edu.torvilio.cse.fireeye.gui.model.TestResultTableModel(new String[] {" ", "A"});
			// A cleared table still shows one blank row, whose cells read "".
			results.clearTable();
			assertEquals("", results.getValueAt(0, 1));
			results.addRow(new Vector<String>(java.util.List.of("1", "x")));
			results.addRow(new Vector<String>(java.util.List.of("2", "y")));
			// The two added rows take the place of the blank one.
			assertEquals(2, results.getRowCount());
			assertEquals("y", results.getValueAt(1, 1));
		});
	}

	@Test
	void copyCutAndPasteInTheSystemTree() throws Exception {
		edt(() -> {
			assertTrue(shopForm().addSystem());
			addOther();
			assertTrue(win.buildSelected(false));

			select("[SYSTEM-Shop]");
			win.copySelected(false);
			// A system pasted onto itself arrives as Shop_Copy with its parameters and base
			// choices.
			assertTrue(win.pasteToSelected());
			assertEquals(4, FireEyeMainWin.allBuildSystemsMap.get("Shop_Copy").getSutData().getParameters().size());
			assertEquals("[Linux]", FireEyeMainWin.allBuildSystemsMap.get("Shop_Copy").getSutData().getParameters().get(0).getBaseChoiceValues().toString());

			select("[SYSTEM-Shop]", "OS");
			win.copySelected(false);
			select("[SYSTEM-Other]");
			assertTrue(win.pasteToSelected());
			RuntimeSystemData target = FireEyeMainWin.allBuildSystemsMap.get("Other");
			assertTrue(target.getTestSetOutOfSync());
			// The pasted parameter is renamed OS_copy, keeps OS's type code 1, and lands after A
			// and B.
			assertEquals("OS_copy", target.getSutData().getParameters().get(2).getName());
			assertEquals(1, target.getSutData().getParameters().get(2).getParamType());
			// OS_copy is already there, so a second paste is refused.
			assertFalse(win.pasteToSelected());
			assertTrue(win.messages.get(0).contains("already holds"));

			select("[SYSTEM-Shop]", "GPU");
			// A cut moves GPU: Other gains it and Shop loses it.
			win.copySelected(true);
			select("[SYSTEM-Other]");
			assertTrue(win.pasteToSelected());
			assertEquals("GPU", FireEyeMainWin.allBuildSystemsMap.get("Other").getSutData().getParameters().get(3).getName());
			assertEquals(3, FireEyeMainWin.allBuildSystemsMap.get("Shop").getSutData().getParameters().size());

			select("[SYSTEM-Shop]", "out:Result");
			win.copySelected(false);
			select("[SYSTEM-Other]");
			assertTrue(win.pasteToSelected());
			// An output parameter pasted this way joins the outputs.
			assertEquals("Result_copy", FireEyeMainWin.allBuildSystemsMap.get("Other").getSutData().getOutputParameters().get(0).getName());

			select("[SYSTEM-Shop]", "Constraints", "OS = \"Mac\" => RAM > 1");
			win.copySelected(false);
			select("[SYSTEM-Shop_Copy]");
			// Shop_Copy already holds the same constraint from the copy, and the paste is refused
			// until it is removed.
			assertFalse(win.pasteToSelected());
			select("[SYSTEM-Shop_Copy]");
			SystemForm copyForm = new SystemForm(win, win.getSelectedSystemNode());
			assertTrue(copyForm.removeConstraint(0));
			assertTrue(copyForm.addSystem());
			select("[SYSTEM-Shop]", "Constraints");
			// Cutting the whole Constraints node moves every constraint, leaving Shop none.
			win.copySelected(true);
			select("[SYSTEM-Shop_Copy]");
			assertTrue(win.pasteToSelected());
			assertEquals(1, FireEyeMainWin.allBuildSystemsMap.get("Shop_Copy").getSutData().getConstraints().size());
			assertEquals(0, FireEyeMainWin.allBuildSystemsMap.get("Shop").getSutData().getConstraints().size());
			select("[SYSTEM-Shop_Copy]", "Constraints", "OS = \"Mac\" => RAM > 1");
			win.copySelected(false);
			select("[SYSTEM-Shop]");
			assertTrue(win.pasteToSelected());
			assertEquals(1, FireEyeMainWin.allBuildSystemsMap.get("Shop").getSutData().getConstraints().size());

			SystemForm third = new SystemForm(win, null);
			third.systemNameField.setText("Third");
			param(third, "OS", "Enum", "Windows,Linux", "", "");
			assertTrue(third.addParameter());
			param(third, "RAM", "Number", "1,2", "", "");
			assertTrue(third.addParameter());
			param(third, "GPU", "Boolean", "", "", "");
			assertTrue(third.addParameter());
			assertTrue(third.addSystem());
			select("[SYSTEM-Shop_Copy]", "Relations");
			win.copySelected(true);
			select("[SYSTEM-Shop]");
			// Shop already has its own relation, so the paste is refused there.
			assertFalse(win.pasteToSelected());
			select("[SYSTEM-Third]");
			// Third has OS, RAM and GPU, which the relation needs.
			assertTrue(win.pasteToSelected(), win.messages.toString());
			assertEquals(1, FireEyeMainWin.allBuildSystemsMap.get("Third").getSutData().getRelations().size());
			// Cutting the Relations node moved the relation, so Shop_Copy has none left.
			assertEquals(0, FireEyeMainWin.allBuildSystemsMap.get("Shop_Copy").getSutData().getRelations().size());
		});
	}

	@Test
	void pastedRelationsAndConstraintsAreCopiesAndNeedTheirParameters() throws Exception {
		// B and C get the same three parameters as Shop but no relations or constraints.
		String head = "[Parameter]\nOS (enum): Windows, Mac\nRAM (int): 1, 2\nGPU (boolean): true, false\n";
		Files.writeString(dir.resolve("b.txt"), "[System]\nName: B\n" + head);
		Files.writeString(dir.resolve("c.txt"), "[System]\nName: C\n" + head);
		edt(() -> {
			assertTrue(shopForm().addSystem());
			addOther();
			assertTrue(win.openFile(dir.resolve("b.txt").toString()));
			assertTrue(win.openFile(dir.resolve("c.txt").toString()));
			// Builds C, selected last after opening, so its export becomes enabled.
			assertTrue(win.buildSelected(false));
			assertTrue(win.exportMenu.isEnabled());

			// Other lacks OS, RAM and GPU: refused, and a cut leaves its source whole
			select("[SYSTEM-Shop]", "Relations", "[3, (OS, RAM, GPU)]");
			win.copySelected(false);
			select("[SYSTEM-Other]");
			assertFalse(win.pasteToSelected());
			assertTrue(win.messages.get(0).contains("Unknown parameter OS"), win.messages.toString());
			select("[SYSTEM-Shop]", "Constraints", "OS = \"Mac\" => RAM > 1");
			win.copySelected(true);
			select("[SYSTEM-Other]");
			// A refused cut keeps its source: Shop still has the constraint.
			assertFalse(win.pasteToSelected());
			assertTrue(win.messages.get(1).contains("Unknown parameter OS"), win.messages.toString());
			select("[SYSTEM-Shop]", "Constraints", "OS = \"Mac\" => RAM > 1");
			assertEquals(1, FireEyeMainWin.allBuildSystemsMap.get("Shop").getSutData().getConstraints().size());

			// each paste puts a copy in: C, pasted into first, keeps its own; C's state shows at once
			win.copySelected(false);
			select("[SYSTEM-C]");
			assertTrue(win.pasteToSelected());
			// The paste changed C's parameters' rules, so its test set is out of sync at once:
			// export is off and the title says so.
			assertFalse(win.exportMenu.isEnabled());
			assertTrue(win.getTitle().contains("out of sync"));
			select("[SYSTEM-B]");
			// B gets its own copy as well, so C is not left holding one shared constraint.
			assertTrue(win.pasteToSelected());
			select("[SYSTEM-Shop]", "Relations", "[3, (OS, RAM, GPU)]");
			win.copySelected(false);
			for (String target : new String[] {"[SYSTEM-C]", "[SYSTEM-B]"}) {
				select(target);
				assertTrue(win.pasteToSelected());
			}
			select("[SYSTEM-C]");
			win.saveSystem(win.getSelectedSystemNode(), dir.resolve("c.xml").toString());
			// C keeps both pasted items when saved.
			assertTrue(Files.readString(dir.resolve("c.xml")).contains("<Constraint text="));
			assertTrue(Files.readString(dir.resolve("c.xml")).contains("<Relation Strength=\"3\">"));
		});
	}

	@Test
	void theConstraintEditorForgetsDeletedTextAndEachFormStartsEmpty() throws Exception {
		edt(() -> {
			SystemForm f = shopForm();
			for (char c : "OS=".toCharArray())
				f.typeKey(c);
			// Three deletions remove the three typed characters.
			for (int i = 0; i < 3; i++)
				f.constraintPane.getActionMap().get(javax.swing.text.DefaultEditorKit.deletePrevCharAction)
						.actionPerformed(new java.awt.event.ActionEvent(f.constraintPane, 0, null));
			assertEquals("", f.constraintPane.getText());
			// The editor forgot the deleted text, so a parameter may start the constraint again.
			assertTrue(f.insertParameter("RAM"), f.getInfo());
			assertTrue(f.insertOperator(">"));
			f.dispose();

			SystemForm g = new SystemForm(win, null);
			param(g, "OS", "Enum", "Windows,Mac", "", "");
			assertTrue(g.addParameter());
			// A new form accepts a parameter at the start, so no editor state was carried over
			// from f.
			assertTrue(g.insertParameter("OS"), g.getInfo());
			g.dispose();
		});
	}

	static void click(java.awt.Component c) {
		// A single click at point 1, 1, sent straight to the component.
		c.dispatchEvent(new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
	}

	@Test
	void constraintEditorChecksEachInsertAndAddsTheText() throws Exception {
		edt(() -> {
			SystemForm f = shopForm();
			f.setModal(false);
			// Shown without blocking, so the popup checks below can run on the event thread.
			f.setVisible(true);
			f.clearEditor();
			// typed: a parameter, an operator and a number, each recorded
			for (char c : "RAM>2".toCharArray())
				f.typeKey(c);
			assertEquals("RAM>2", f.constraintPane.getText());
			java.util.Vector<edu.torvilio.cse.fireeye.data.PositionData> inserts = edu.torvilio.cse.fireeye.util.ConstraintEditorManager.getOrderedInserts();
			// The codes the editor records: 0 for a parameter, 3 for an operator, 2 for a number;
			// a later test uses 4 for a bracket.
			assertEquals("[0, 3, 2]", inserts.stream().map(d -> d.getTextType()).toList().toString());
			f.clearEditor();
			assertTrue(f.typeKey('('));
			// Two opening brackets in a row are refused, and the second is not inserted.
			assertFalse(f.typeKey('('));
			assertTrue(f.getInfo().startsWith("Last Error:"), f.getInfo());
			assertEquals("(", f.constraintPane.getText());
			f.clearEditor();
			assertTrue(edu.torvilio.cse.fireeye.util.ConstraintEditorManager.getOrderedInserts().isEmpty());

			// buttons: a parameter, an operator, a value; each refusal inserts nothing
			assertTrue(f.insertParameter("OS"));
			// A parameter right after a parameter is refused.
			assertFalse(f.insertParameter("RAM"));
			assertTrue(f.getInfo().contains("followed by an operator"));
			assertTrue(f.insertOperator("="));
			// Solaris is not a value of OS.
			assertFalse(f.insertValue("OS", "Solaris"));
			assertTrue(f.insertValue("OS", "Mac"));
			assertTrue(f.insertOperator("=>"));
			assertTrue(f.insertParameter("RAM"));
			assertTrue(f.insertOperator(">"));
			assertTrue(f.typeKey('2'));
			assertEquals("OS=\"Mac\"=>RAM>2", f.constraintPane.getText());
			assertTrue(f.addConstraint(), f.getInfo());
			// Row 0 holds the constraint from shopForm.
			assertEquals("OS=\"Mac\"=>RAM>2", f.constraintTableModel.getValueAt(1, 0));
			assertEquals("", f.constraintPane.getText());

			// completion: parameters first, then after "GPU =" the values beside them
			edu.torvilio.cse.fireeye.gui.controls.CustomViewImpl view = edu.torvilio.cse.fireeye.gui.controls.CustomViewImpl.get();
			f.showCompletion();
			edu.torvilio.cse.fireeye.gui.controls.CustomScrollPane params =
					(edu.torvilio.cse.fireeye.gui.controls.CustomScrollPane) view.getPopup().getContentComponent();
			assertTrue(view.getPopup().isVisible());
			// Index 2 is GPU, after OS and RAM.
			params.getList().setSelectedIndex(2);
			click(params.getList());
			assertFalse(view.getPopup().isVisible());
			assertEquals("GPU", f.constraintPane.getText());
			assertTrue(f.insertOperator("="));
			f.showCompletion();
			javax.swing.JPanel both = (javax.swing.JPanel) view.getPopup().getContentComponent();
			edu.torvilio.cse.fireeye.gui.controls.ValueScrollPane values =
					(edu.torvilio.cse.fireeye.gui.controls.ValueScrollPane) ((java.awt.BorderLayout) both.getLayout()).getLayoutComponent(java.awt.BorderLayout.EAST);
			assertEquals(2, values.getList().getModel().getSize());
			// Index 1 is false, after true.
			values.getList().setSelectedIndex(1);
			click(values.getList());
			assertEquals("GPU=false", f.constraintPane.getText());
			assertTrue(f.addConstraint(), f.getInfo());
			// The shopForm constraint plus the two added here.
			assertEquals(3, f.constraintTableModel.getRowCount());
			f.dispose();
		});
	}

	@Test
	void constraintEditorTakesEachStepAfterBracketsAndEdits() throws Exception {
		edt(() -> {
			SystemForm f = shopForm();
			javax.swing.text.AbstractDocument doc = (javax.swing.text.AbstractDocument) f.constraintPane.getDocument();
			javax.swing.JLabel label = new javax.swing.JLabel();
			// a message the editor shows would wait for a click: it is closed, and the check after fails
			javax.swing.Timer closer = new javax.swing.Timer(200, e -> {
				for (java.awt.Window w : java.awt.Window.getWindows()) {
					if (w instanceof javax.swing.JDialog && w.isShowing())
						w.dispose();
				}
			});
			closer.start();
			try {
				// an operator typed inside a pending name ends the name at the caret
				f.clearEditor();
				for (char c : "(2+OSx".toCharArray())
					assertTrue(f.typeKey(c));
				// Position 5 is between OSx's S and x.
				f.constraintPane.setCaretPosition(5);
				f.typeKey('=');
				// The operator ends the name OS, and the x after it stays.
				assertEquals("(2+OS=x", f.constraintPane.getText());

				// a closing bracket from its button is followed by a typed operator
				f.clearEditor();
				assertTrue(f.insertBracket("("));
				assertTrue(f.insertParameter("GPU"));
				assertTrue(f.insertOperator("="));
				assertTrue(f.insertValue("GPU", "true"));
				assertTrue(f.insertBracket(")"));
				f.typeKey('=');
				f.typeKey('>');
				assertEquals("(GPU=true)=>", f.constraintPane.getText());

				// an operator left alone by a deletion, then another operator or a letter
				for (char next : new char[] {'>', 'x'}) {
					f.clearEditor();
					assertTrue(f.typeKey('('));
					assertTrue(f.insertOperator("="));
					doc.remove(0, 1);
					f.typeKey(next);
					// After the deletion removes "(", each next key follows the lone operator.
					assertEquals("=" + next, f.constraintPane.getText());
				}

				// text with no recorded insert before a bracket or a number; a two-character operator
				f.clearEditor();
				for (char c : "OS".toCharArray())
					f.typeKey(c);
				// OS was typed but not recorded as an insert.
				assertTrue(f.typeKey('('));
				f.clearEditor();
				f.constraintPane.setText("RAM");
				// Clears the recorded inserts, so RAM sits in the pane with no record behind it.
				edu.torvilio.cse.fireeye.util.ConstraintEditorManager.clearEditorBuffers();
				assertDoesNotThrow(() -> edu.torvilio.cse.fireeye.util.ConstraintValidator.validateInput("2", doc, f.constraintPane, label));
				f.clearEditor();
				assertTrue(f.insertParameter("RAM"));
				// RAM is followed by a two-character operator.
				assertDoesNotThrow(() -> edu.torvilio.cse.fireeye.util.ConstraintValidator.validateInput("<=", doc, f.constraintPane, label));

				// a value after a number and an operator whose fifth-from-last entry is a bracket
				Vector<edu.torvilio.cse.fireeye.data.PositionData> inserts = new Vector<edu.torvilio.cse.fireeye.data.PositionData>();
				// Five inserts in order: bracket, operator, two numbers, operator; the bracket is
				// the fifth from last.
				for (String[] entry : new String[][] {{"(", "4"}, {"+", "3"}, {"1", "2"}, {"2", "2"}, {"=", "3"}}) {
					edu.torvilio.cse.fireeye.data.PositionData d = new edu.torvilio.cse.fireeye.data.PositionData();
					d.setText(entry[0]);
					d.setTextType(Integer.parseInt(entry[1]));
					inserts.add(d);
				}
				edu.torvilio.cse.fireeye.util.ConstraintEditorManager.setOrderedInserts(inserts);
				// A quoted value is accepted after these inserts.
				assertTrue(edu.torvilio.cse.fireeye.util.ConstraintEditorManager.isTextAValidParameterValue("\"Mac\""));
			} finally {
				// Stopped here so the timer does not outlive the test.
				closer.stop();
			}
			f.dispose();
		});
	}
}
