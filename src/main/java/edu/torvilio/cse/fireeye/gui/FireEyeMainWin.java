/*
 * Runs the main Swing window that holds every open combinatorial test system: a tree of systems on
 * the left, and the selected system's test table, statistics and coverage graph on the right.
 * Systems enter through New, Modify or Open, which all end in putSystem. putSystem registers a
 * RuntimeSystemData in the static allBuildSystemsMap and adds a tree node. The node is then
 * selected, and selectionChanged shows that system's stored test set. Build, import, verify and
 * the coverage graph run in runInBackground, which shares the worker thread and the cancelled flag
 * with cancel. A new test set is stored by keepTestSet on both the RuntimeSystemData and its
 * SUTData. Copy, Cut and Paste edit the tree through the clipboard fields and then call
 * rebuildFromTree, which rederives the system's data and marks any existing test set out of sync.
 */
package edu.torvilio.cse.fireeye.gui;

import edu.torvilio.cse.fireeye.action.BuildSUTAction;
import edu.torvilio.cse.fireeye.common.Constraint;
import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.common.Relation;
import edu.torvilio.cse.fireeye.common.SUT;
import edu.torvilio.cse.fireeye.common.TestGenProfile;
import edu.torvilio.cse.fireeye.common.TestSet;
import edu.torvilio.cse.fireeye.common.TestSetWrapper;
import edu.torvilio.cse.fireeye.data.OpenedFileData;
import edu.torvilio.cse.fireeye.data.RuntimeSystemData;
import edu.torvilio.cse.fireeye.data.SUTData;
import edu.torvilio.cse.fireeye.gui.model.ClassNameTreeCellRenderer;
import edu.torvilio.cse.fireeye.gui.model.ExcelCSVFileHandler;
import edu.torvilio.cse.fireeye.gui.model.ParamData;
import edu.torvilio.cse.fireeye.gui.model.SystemDataProcessor;
import edu.torvilio.cse.fireeye.gui.model.SystemTreeModel;
import edu.torvilio.cse.fireeye.gui.model.TableSorter;
import edu.torvilio.cse.fireeye.gui.model.TestResultTableModel;
import edu.torvilio.cse.fireeye.service.FireEyeServiceDelegate;
import edu.torvilio.cse.fireeye.service.engine.CoverageChecker;
import edu.torvilio.cse.fireeye.service.engine.SUTInfoReader;
import edu.torvilio.cse.fireeye.service.exception.OperationServiceException;
import edu.torvilio.cse.fireeye.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The main window: the open systems in a tree on the left, the selected system's test set and
 * statistics on the right, and the menus and tool bar that act on them.
 */
public class FireEyeMainWin extends JFrame {
	private static final long serialVersionUID = 1L;

	/** One RuntimeSystemData per open system, by system name. */
	public static HashMap<String, RuntimeSystemData> allBuildSystemsMap = new HashMap<String, RuntimeSystemData>();

	/**
	 * Starts disabled; setEnabledStatus enables it only when the selected system has rows that are
	 * in sync with the system.
	 */
	public JMenu exportMenu = new JMenu("Export");
	/**
	 * Hidden at start and again by clearResult. Toggling it calls showOutputColumns with its new
	 * state.
	 */
	public JCheckBox outputParameterCheckBox = new JCheckBox();
	public JLabel mainToolBarOutputParameterLabel = new JLabel("Output parameters");

	/**
	 * Built on the default model that systemTreeModel supplies, with systemTreeModel also
	 * registered as a listener of that model.
	 */
	private JTree systemTree;
	private SystemTreeModel systemTreeModel;
	/**
	 * Lives inside resultScrollPane. clearResult replaces its model with an empty one whenever
	 * another system is shown.
	 */
	private JTable buildResultTable = new JTable();
	/**
	 * The row header table. clearResult empties its model and detaches the scroll pane's row
	 * header view.
	 */
	private JTable buildResultRowHeaderTable = new JTable();
	private JScrollPane resultScrollPane = new JScrollPane(buildResultTable);
	/**
	 * Tab 0 holds the test result and tab 1 holds the statistics. showCoverageGraph switches to
	 * tab 1 by index, so that order must stay.
	 */
	private JTabbedPane rightTabs = new JTabbedPane();
	/** The statistics panel's values, by their labels' order. */
	private JLabel[] statValues = new JLabel[STAT_LABELS.length];
	/** The file each open system was opened from or saved to, by system name. */
	private HashMap<String, String> lastOpenMap = new HashMap<String, String>();
	/**
	 * Newest first. rememberFile removes any earlier entry with the same absolute path before
	 * adding, so each path appears once.
	 */
	private ArrayList<OpenedFileData> recentFiles = new ArrayList<OpenedFileData>();
	private JMenu recentMenu = new JMenu("Recent Files");
	/**
	 * Kept as fields so that setEnabledStatus can enable or disable them as the selection changes.
	 */
	private JMenuItem modifyItem, deleteItem, saveItem, saveAsItem, saveAllItem, buildItem, verifyItem, graphItem,
		importItem, copyItem, cutItem, pasteItem;
	/**
	 * Each format gets an Export menu item. exportTestSet switches on these exact strings, and any
	 * other string falls through to the numeric output.
	 */
	public static final String[] EXPORT_FORMATS = {"CSV", "Excel", "NIST", "Numeric"};
	/** What Copy or Cut took: its system, its kind and its node. */
	private RuntimeSystemData clipboardSource;
	/**
	 * One of the strings that kindOf returns, or null when there is nothing to paste. Paste clears
	 * it only after a cut.
	 */
	private String clipboardKind;
	/**
	 * The tree node that was copied or cut. Paste removes it after a cut, and lackedParameter
	 * reads its text or its children.
	 */
	private TreeNode clipboardNode;
	/**
	 * The toolbar buttons that mirror the Save, Modify and Build menu items and are enabled with
	 * them.
	 */
	private JButton modifyButton, saveButton, buildButton;
	private GraphPanel graphPanel = new GraphPanel();
	/** The build, verification or ratio computation running, and whether it was cancelled. */
	private Thread worker;
	/**
	 * Reset by runInBackground before each job and set by cancel. The callers read it afterwards
	 * to tell a cancelled job from a failed one.
	 */
	private volatile boolean cancelled;
	/**
	 * Set through setNoOfParams. showOutputColumns treats columns from this index onward as
	 * outputs, and followOutputCells copies cells from index noOfParams + 1 onward.
	 */
	private int noOfParams;
	/**
	 * The upper bound, exclusive, of the columns that showOutputColumns shows or hides.
	 */
	private int noOfColumns;
	/**
	 * True from a Cut until the paste that uses it. That paste then removes the source node and
	 * resets this flag.
	 */
	private boolean cutOperation = false;

	public FireEyeMainWin() {
		super("FireEye");
		// The map is static, so a new window would otherwise inherit systems that are not in its
		// own tree.
		allBuildSystemsMap.clear();
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		systemTreeModel = new SystemTreeModel(this);
		systemTree = new JTree(systemTreeModel.getDefaultModel());
		// systemTreeModel wraps the tree's model and also listens to it, so it sees each node the
		// tree inserts or removes.
		systemTree.getModel().addTreeModelListener(systemTreeModel);
		systemTree.setRootVisible(false);
		systemTree.setShowsRootHandles(true);
		systemTree.setCellRenderer(new ClassNameTreeCellRenderer());
		// Every selection change, including one inside the same system, updates which actions are
		// enabled; selectionChanged only reloads the table when the system itself changes.
		systemTree.addTreeSelectionListener(e -> selectionChanged());

		setJMenuBar(createMenuBar());
		getContentPane().add(createToolBar(), BorderLayout.NORTH);

		// With automatic resizing off, columns keep their own widths and the table scrolls
		// sideways. showOutputColumns needs this to hide a column by giving it zero width.
		buildResultTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		rightTabs.addTab("Test Result", resultScrollPane);
		rightTabs.addTab("Statistics", createStatisticsPanel());
		JScrollPane treePane = new JScrollPane(systemTree);
		treePane.setBorder(BorderFactory.createTitledBorder("Systems"));
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePane, rightTabs);
		// Gives the system tree 240 pixels at the left of the split.
		split.setDividerLocation(240);
		getContentPane().add(split, BorderLayout.CENTER);

		outputParameterCheckBox.setVisible(false);
		mainToolBarOutputParameterLabel.setVisible(false);
		// A mutable copy of the saved list, because rememberFile inserts and removes entries
		// later.
		recentFiles = new ArrayList<OpenedFileData>(SystemDataProcessor.loadRecentOpenedFiles());
		refreshRecentMenu();
		// Nothing is selected yet, so this disables every action that needs a selected system.
		setEnabledStatus();
		setSize(1000, 650);
		setLocationRelativeTo(null);
	}

	public static void main(String[] args) {
		try {
			// A look-and-feel that cannot be set is only logged, and the window still opens with
			// the default.
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		} catch (Exception e) {
			Splasher.log.log(Level.WARNING, e.getMessage());
		}
		// The window is created and shown on the Swing event thread.
		SwingUtilities.invokeLater(() -> new FireEyeMainWin().setVisible(true));
	}

	private JMenuBar createMenuBar() {
		JMenuBar bar = new JMenuBar();
		JMenu system = new JMenu("System");
		system.setMnemonic(KeyEvent.VK_S);
		system.add(item("New System", KeyEvent.VK_N, e -> newSystem()));
		system.add(item("Open...", KeyEvent.VK_O, e -> chooseAndOpen()));
		system.add(recentMenu);
		system.addSeparator();
		// JMenu.add returns the item it was given, so each field holds the same item that sits in
		// the menu.
		saveItem = system.add(item("Save", KeyEvent.VK_S, e -> saveSelected(false)));
		saveAsItem = system.add(item("Save As...", 0, e -> saveSelected(true)));
		saveAllItem = system.add(item("Save All...", 0, e -> chooseAndSaveAll()));
		system.addSeparator();
		// Disposes of this frame instead of calling System.exit.
		system.add(item("Exit", 0, e -> dispose()));
		bar.add(system);

		JMenu edit = new JMenu("Edit");
		modifyItem = edit.add(item("Modify System...", KeyEvent.VK_M, e -> modifySelected()));
		deleteItem = edit.add(item("Delete System", 0, e -> deleteSelected()));
		edit.addSeparator();
		copyItem = edit.add(item("Copy", KeyEvent.VK_C, e -> copySelected(false)));
		cutItem = edit.add(item("Cut", KeyEvent.VK_X, e -> copySelected(true)));
		pasteItem = edit.add(item("Paste", KeyEvent.VK_V, e -> pasteToSelected()));
		bar.add(edit);

		JMenu operations = new JMenu("Operations");
		buildItem = operations.add(item("Build...", KeyEvent.VK_B, e -> showBuildOptions()));
		verifyItem = operations.add(item("Verify...", 0, e -> showVerifyOptions()));
		graphItem = operations.add(item("Coverage Graph", 0, e -> showCoverageGraph()));
		operations.addSeparator();
		importItem = operations.add(item("Import Test Set...", 0, e -> chooseAndImport()));
		bar.add(operations);

		for (String format : EXPORT_FORMATS)
			exportMenu.add(item(format + "...", 0, e -> chooseAndExport(format)));
		exportMenu.setEnabled(false);
		bar.add(exportMenu);

		JMenu help = new JMenu("Help");
		help.add(item("About", 0, e -> showMessage("FireEye: combinatorial test generation.", JOptionPane.INFORMATION_MESSAGE)));
		bar.add(help);
		return bar;
	}

	/**
	 * Builds a menu item wired to its action.
	 */
	private JMenuItem item(String text, int key, java.awt.event.ActionListener action) {
		JMenuItem item = new JMenuItem(text);
		// A key of 0 means no shortcut. Other keys are combined with the platform's menu shortcut
		// modifier.
		if (key != 0)
			item.setAccelerator(KeyStroke.getKeyStroke(key, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
		item.addActionListener(action);
		return item;
	}

	/**
	 * Builds the tool bar. The New and Open buttons are never disabled, while Save, Modify and
	 * Build are kept in fields so setEnabledStatus can switch them.
	 */
	private JToolBar createToolBar() {
		JToolBar bar = new JToolBar();
		bar.setFloatable(false);
		JButton newButton = new JButton("New");
		newButton.addActionListener(e -> newSystem());
		JButton openButton = new JButton("Open");
		openButton.addActionListener(e -> chooseAndOpen());
		saveButton = new JButton("Save");
		saveButton.addActionListener(e -> saveSelected(false));
		modifyButton = new JButton("Modify");
		modifyButton.addActionListener(e -> modifySelected());
		bar.add(newButton);
		bar.add(openButton);
		bar.add(saveButton);
		bar.add(modifyButton);
		buildButton = new JButton("Build");
		buildButton.addActionListener(e -> showBuildOptions());
		bar.add(buildButton);
		bar.addSeparator();
		outputParameterCheckBox.addActionListener(e -> showOutputColumns(outputParameterCheckBox.isSelected()));
		bar.add(outputParameterCheckBox);
		bar.add(mainToolBarOutputParameterLabel);
		return bar;
	}

	/**
	 * The order must match the stats array in showStatistics(SUTData) and the statValues slots,
	 * because values are matched to labels by index.
	 */
	private static final String[] STAT_LABELS = {"System", "Strength", "Algorithm", "Build time",
		"Largest domain", "Smallest domain", "Number of combinations", "Number of tests"};

	/**
	 * Builds a two-column grid of label and value pairs sitting above the coverage graph, which
	 * takes the rest of the tab.
	 */
	private JPanel createStatisticsPanel() {
		JPanel panel = new JPanel(new GridLayout(STAT_LABELS.length, 2, 8, 4));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		for (int i = 0; i < STAT_LABELS.length; i++) {
			panel.add(new JLabel(STAT_LABELS[i] + ":"));
			statValues[i] = new JLabel("");
			panel.add(statValues[i]);
		}
		JPanel top = new JPanel(new BorderLayout());
		top.add(panel, BorderLayout.NORTH);
		graphPanel.setBorder(BorderFactory.createTitledBorder("Coverage after each test"));
		top.add(graphPanel, BorderLayout.CENTER);
		return top;
	}

	/** Shows a message to the user. */
	protected void showMessage(String message, int type) {
		// The dialog is modal and centred on this frame, so each caller waits until the user
		// dismisses it.
		JOptionPane.showMessageDialog(this, message, "FireEye", type);
	}

	public JTree getSystemTree() {
		return systemTree;
	}

	public SystemTreeModel getSystemTreeModel() {
		return systemTreeModel;
	}

	public JTable getBuildResultTable() {
		return buildResultTable;
	}

	public JTable getBuildResultRowHeaderTable() {
		return buildResultRowHeaderTable;
	}

	/** The width the result table can use without scrolling. */
	public int getViewPortForPane() {
		// The viewport reports width 0 before the window has been laid out, and 700 is used in
		// that case.
		int width = resultScrollPane.getViewport().getWidth();
		return width > 0 ? width : 700;
	}

	public void setNoOfParams(int noOfParams) {
		this.noOfParams = noOfParams;
	}

	public void setNoOfColumns(int noOfColumns) {
		this.noOfColumns = noOfColumns;
	}

	/** Marks the selected system's test set as out of sync with the system, or in sync. */
	public void setOutOfSyncStatus(boolean outOfSync) {
		// Only the selected system's flag changes. With nothing selected, only the title is
		// updated.
		RuntimeSystemData data = getSelectedSystemData();
		if (data != null)
			data.setTestSetOutOfSync(outOfSync);
		setTitle(outOfSync ? "FireEye - the test set is out of sync with the system" : "FireEye");
	}

	public boolean isCutOperation() {
		return cutOperation;
	}

	/** Shows or hides the output parameters' columns of the result table. */
	private void showOutputColumns(boolean show) {
		// Columns are hidden by zero widths instead of being removed, so the column indexes of the
		// other columns stay the same. For example, with noOfParams 3 and noOfColumns 5, only
		// columns 3 and 4 are toggled, and never past getColumnCount.
		for (int col = noOfParams; col < buildResultTable.getColumnCount() && col < noOfColumns; col++) {
			javax.swing.table.TableColumn column = buildResultTable.getColumnModel().getColumn(col);
			column.setMinWidth(show ? 15 : 0);
			column.setMaxWidth(show ? Integer.MAX_VALUE : 0);
			column.setPreferredWidth(show ? 80 : 0);
		}
	}

	/** The system node the selection is in, or null. */
	public TreeNode getSelectedSystemNode() {
		// Path element 0 is the hidden root and element 1 is the system node. A selection at any
		// depth below a system still resolves to that system.
		TreePath path = systemTree.getSelectionPath();
		// No selection, or a selection of only the root, counts as no system.
		if (path == null || path.getPathCount() < 2)
			return null;
		return (TreeNode) path.getPathComponent(1);
	}

	public RuntimeSystemData getSelectedSystemData() {
		TreeNode node = getSelectedSystemNode();
		// Returns null when nothing is selected or when the map holds no entry for the node's
		// label.
		return node == null ? null : allBuildSystemsMap.get(Util.getRealSystemName(node.toString()));
	}

	/** Enables what the selection allows. */
	public void setEnabledStatus() {
		// Works out which menu items and buttons the current selection allows.
		boolean selected = getSelectedSystemNode() != null;
		modifyItem.setEnabled(selected);
		modifyButton.setEnabled(selected);
		deleteItem.setEnabled(selected);
		saveItem.setEnabled(selected);
		saveButton.setEnabled(selected);
		saveAsItem.setEnabled(selected);
		// Save All needs at least one open system, selected or not.
		saveAllItem.setEnabled(!allBuildSystemsMap.isEmpty());
		buildItem.setEnabled(selected);
		buildButton.setEnabled(selected);
		RuntimeSystemData data = getSelectedSystemData();
		// Verify needs stored build rows; Coverage Graph below follows the same rule.
		verifyItem.setEnabled(data != null && data.getSutData().getBuildData() != null);
		importItem.setEnabled(selected);
		copyItem.setEnabled(selected);
		// Value nodes give a null kind and whole systems cannot be cut, so Cut is offered only for
		// parameter, output, relation and constraint nodes and their groups.
		cutItem.setEnabled(selected && kindOf(systemTree.getSelectionPath()) != null
				&& !"system".equals(kindOf(systemTree.getSelectionPath())));
		// A copied system can be pasted with nothing selected, because it becomes a new top-level
		// system. Anything else needs a target system.
		pasteItem.setEnabled(clipboardKind != null && (selected || "system".equals(clipboardKind)));
		graphItem.setEnabled(verifyItem.isEnabled());
		// Export needs runtime rows that are not marked out of sync.
		exportMenu.setEnabled(data != null && data.getSysData() != null && !data.getTestSetOutOfSync());
	}

	/**
	 * The name of the system whose data is on the right, or null. Setting it to null forces the
	 * next selectionChanged to reload the data.
	 */
	private String shownSystem;

	/** Shows the selected system's test set and statistics when the selection moves to another system. */
	private void selectionChanged() {
		setEnabledStatus();
		RuntimeSystemData data = getSelectedSystemData();
		String name = data == null ? null : data.getSutData().getSystemName();
		// Moving the selection inside the same system keeps the table as it is, including any
		// sorting or edits on screen.
		if (name != null && name.equals(shownSystem))
			return;
		shownSystem = name;
		clearResult();
		if (data != null)
			showTestSet(data);
	}

	private void clearResult() {
		buildResultTable.setModel(new DefaultTableModel());
		buildResultRowHeaderTable.setModel(new DefaultTableModel());
		resultScrollPane.setRowHeaderView(null);
		outputParameterCheckBox.setVisible(false);
		mainToolBarOutputParameterLabel.setVisible(false);
		for (JLabel label : statValues)
			label.setText("");
		graphPanel.setRatios(null);
	}

	/** Fills the result table and the statistics panel from a system's saved test set. */
	private void showTestSet(RuntimeSystemData data) {
		// Shows a system's stored test set and statistics; the system's name is always shown, even
		// when no test set exists.
		SUTData sutData = data.getSutData();
		statValues[0].setText(sutData.getSystemName());
		if (sutData.getBuildData() == null || sutData.getBuildDataHeader() == null)
			return;
		// A null test set, when the stored rows no longer fit the system, skips the table but
		// still shows the graph and statistics.
		TestSet ts = currentTestSet(sutData);
		// followOutputCells casts the table model, so it runs only after displayOpenedSysData
		// reports that it filled the table.
		if (ts != null && new BuildSUTAction(this).displayOpenedSysData(sutData, ts))
			followOutputCells(data);
		graphPanel.setRatios(sutData.getGraphData());
		showStatistics(sutData);
	}

	/**
	 * Fills the statistics panel from the labels stored on a SUTData.
	 */
	private void showStatistics(SUTData sutData) {
		String[] stats = {sutData.getSystemName(), sutData.getSystemDOI(), sutData.getAlgorithmName(),
			sutData.getExecTimeDisplLbl(), sutData.getMaxDomainSizeDisplayLbl(), sutData.getMinDomainSizeDisplLbl(),
			sutData.getTotNoOfCombDisplLbl(), sutData.getTotNoOfTestDisplLbl()};
		for (int i = 0; i < stats.length; i++)
			statValues[i].setText(stats[i] == null ? "" : stats[i]);
	}

	/** The statistics panel's value of a line, by its label. */
	public String getStatistic(String label) {
		for (int i = 0; i < STAT_LABELS.length; i++) {
			if (STAT_LABELS[i].equals(label))
				return statValues[i].getText();
		}
		// Returned for a label that is not in STAT_LABELS.
		return null;
	}

	public void newSystem() {
		// A null node tells the form that it is creating a system; modifySelected passes the
		// existing node instead.
		new SystemForm(this, null).setVisible(true);
	}

	private void modifySelected() {
		TreeNode node = getSelectedSystemNode();
		if (node != null)
			new SystemForm(this, node).setVisible(true);
	}

	/**
	 * Puts a system made or changed in the system form into the tree and allBuildSystemsMap. A
	 * changed system takes the old one's place, and its test set is kept but marked out of sync.
	 * @param oldNode the system node that was modified, or null for a new system
	 */
	public void putSystem(SUTData data, TreeNode oldNode) {
		RuntimeSystemData runtime = new RuntimeSystemData();
		if (oldNode != null) {
			String oldName = Util.getRealSystemName(oldNode.toString());
			// The old entry is removed first, so a rename does not leave a stale key behind. The
			// new key is put further down.
			RuntimeSystemData old = allBuildSystemsMap.remove(oldName);
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) systemTree.getModel().getRoot();
			// The position must be read before the node is removed, because getIndex returns -1
			// for a node that is no longer a child. Edit mode makes the replacement land at that
			// position.
			systemTreeModel.setInsertForEditMode(true);
			systemTreeModel.setInsertIndex(root.getIndex(oldNode));
			((DefaultTreeModel) systemTree.getModel()).removeNodeFromParent((DefaultMutableTreeNode) oldNode);
			if (old != null) {
				runtime.setSysData(old.getSysData());
				runtime.setDataHeader(old.getDataHeader());
				runtime.setSystemDOI(old.getSystemDOI());
				// Only a system that had rows gets a test set marked out of sync. A system without
				// rows has nothing to mark.
				runtime.setTestSetOutOfSync(old.getSysData() != null);
				// The form's new SUTData takes over the old rows and statistics, so the changed
				// system still shows its last test set.
				copyTestSet(old.getSutData(), data);
			}
			// The save path follows a rename. For example, an old name "A" saved at a.xml becomes
			// the entry for the new name.
			String path = lastOpenMap.remove(oldName);
			if (path != null)
				lastOpenMap.put(data.getSystemName(), path);
		}
		runtime.setSutData(data);
		allBuildSystemsMap.put(data.getSystemName(), runtime);
		// The tree takes the input parameters and the output parameters as separate lists.
		ArrayList<Parameter> inputs = new ArrayList<Parameter>();
		for (Parameter p : data.getParameters()) {
			if (p.getInputOrOutput() == ParamData.INPUT_TYPE)
				inputs.add(p);
		}
		TreeNode node = systemTreeModel.appendNewNode(inputs, data.getOutputParameters(), data.getSystemName(),
				systemTree, data.getRelations(), data.getConstraints());
		// Turned off again once the node has been placed, so later inserts append normally.
		systemTreeModel.setInsertForEditMode(false);
		// Forces the selection below to reload the right-hand side even when the name is
		// unchanged.
		shownSystem = null;
		systemTree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) node).getPath()));
		systemTree.expandPath(new TreePath(((DefaultMutableTreeNode) node).getPath()));
		if (runtime.getTestSetOutOfSync())
			setOutOfSyncStatus(true);
		setEnabledStatus();
	}

	/**
	 * Carries the build rows, header, strength, graph data and statistics labels over to another
	 * SUTData, so a rebuilt or modified system keeps showing its last test set.
	 */
	private static void copyTestSet(SUTData from, SUTData to) {
		to.setBuildData(from.getBuildData());
		to.setBuildDataHeader(from.getBuildDataHeader());
		to.setSystemDOI(from.getSystemDOI());
		to.setGraphData(from.getGraphData());
		to.setExecTimeDisplLbl(from.getExecTimeDisplLbl());
		to.setMaxDomainSizeDisplayLbl(from.getMaxDomainSizeDisplayLbl());
		to.setMinDomainSizeDisplLbl(from.getMinDomainSizeDisplLbl());
		to.setTotNoOfCombDisplLbl(from.getTotNoOfCombDisplLbl());
		to.setTotNoOfTestDisplLbl(from.getTotNoOfTestDisplLbl());
		to.setAlgorithmName(from.getAlgorithmName());
	}

	/** True if another open system has this name. */
	public boolean hasSystem(String name, TreeNode except) {
		// The edited node's own name still counts as free when it equals the name ignoring case.
		// For example, renaming "Shop" to "shop" is accepted.
		return systemTreeModel.checkIfSystemExists(name, systemTree)
				&& (except == null || !Util.getRealSystemName(except.toString()).equalsIgnoreCase(name));
	}

	/**
	 * Asks for confirmation before deleting the selected system.
	 */
	private void deleteSelected() {
		TreeNode node = getSelectedSystemNode();
		if (node != null && JOptionPane.showConfirmDialog(this, "Delete system " + Util.getRealSystemName(node.toString()) + "?",
				"FireEye", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			deleteSystem(node);
	}

	/**
	 * Removes the system from the map, the save paths and the tree, then clears the right-hand
	 * side.
	 */
	public void deleteSystem(TreeNode node) {
		String name = Util.getRealSystemName(node.toString());
		allBuildSystemsMap.remove(name);
		lastOpenMap.remove(name);
		((DefaultTreeModel) systemTree.getModel()).removeNodeFromParent((DefaultMutableTreeNode) node);
		shownSystem = null;
		clearResult();
		setEnabledStatus();
	}

	private void chooseAndOpen() {
		// The chooser starts in the working directory and lists only .xml and .txt files.
		JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
		chooser.setFileFilter(new FileNameExtensionFilter("Systems (*.xml, *.txt)", "xml", "txt"));
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			openFile(chooser.getSelectedFile().getPath());
	}

	/**
	 * Opens a system from an XML file (checked against the schema) or a text file. Every refusal
	 * is shown and opens nothing.
	 * @return whether the system was opened
	 */
	public boolean openFile(String path) {
		SUTData data;
		// The extension check ignores case, so "S.XML" is also read as XML.
		if (path.toLowerCase().endsWith(".xml")) {
			// A null result means the file passed schema validation. Any other result is the
			// message that is shown.
			String msg = new SystemDataProcessor().validateXMLInput(path);
			if (msg != null) {
				showMessage("The file does not fit the system schema:\n" + msg, JOptionPane.ERROR_MESSAGE);
				return false;
			}
			try {
				data = SystemDataProcessor.parseXMLFile(path);
			} catch (OperationServiceException e) {
				showMessage(e.getMessage(), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			try {
				// Any other extension is read as a text system description. Runtime errors while
				// reading are reported, and a parse error recorded in the result is checked next.
				data = SystemDataProcessor.parseTextFile(new SUTInfoReader(path).getSUT(), path);
			} catch (RuntimeException e) {
				showMessage("Error reading file " + path + ": " + e.getMessage(), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (data.isParseError()) {
				showMessage(data.getErrorMsg(), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		SUT sut = Util.convertToSUT(data);
		// Success is the exact string "Verified". Any other string is the message that is shown.
		String msg = SystemDataProcessor.VerifyInputFileValidity(sut);
		if (!"Verified".equals(msg)) {
			showMessage(msg, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		for (Constraint c : data.getConstraints()) {
			try {
				// Getting a constraint's expression throws IllegalArgumentException when the
				// constraint cannot be read, and the first such failure stops the open.
				c.getExpression();
			} catch (IllegalArgumentException e) {
				showMessage(e.getMessage(), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		// the tree takes names that differ only in case for the same system
		RuntimeSystemData open = null;
		// If several open names match ignoring case, the last one the map returns is used.
		for (String name : allBuildSystemsMap.keySet()) {
			if (name.equalsIgnoreCase(data.getSystemName()))
				open = allBuildSystemsMap.get(name);
		}
		// Gets the open system that matches the name, or null, and again reports success as
		// "Verified".
		msg = SystemDataProcessor.VerifyDuplicateSystemName(data.getSystemName(), open);
		if (!"Verified".equals(msg)) {
			showMessage(msg, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Adds the node and selects it, which already shows the system from its SUTData.
		putSystem(data, null);
		RuntimeSystemData runtime = allBuildSystemsMap.get(data.getSystemName());
		// The file's stored rows become the runtime test set, which is what export and output-cell
		// editing read.
		runtime.setSysData(data.getBuildData());
		runtime.setDataHeader(data.getBuildDataHeader());
		runtime.setSystemDOI(data.getSystemDOI());
		// A text file is not kept as a save target, so the first Save of such a system asks for an
		// XML path.
		if (path.toLowerCase().endsWith(".xml"))
			lastOpenMap.put(data.getSystemName(), path);
		// The selection made in putSystem happened before the runtime rows were set. Clearing
		// shownSystem makes this call show the system again and re-enable actions such as Export,
		// which depend on those rows.
		shownSystem = null;
		selectionChanged();
		// Text files as well as XML files go into the recent list.
		rememberFile(path);
		return true;
	}

	/** Puts a file first in the recent-file list and saves the list. */
	private void rememberFile(String path) {
		File file = new File(path);
		// Walking backwards lets remove(i) run without skipping the entry that shifts into slot i.
		for (int i = recentFiles.size() - 1; i >= 0; i--) {
			if (file.getAbsolutePath().equals(recentFiles.get(i).getFilePath()))
				recentFiles.remove(i);
		}
		OpenedFileData data = new OpenedFileData();
		data.setFileName(file.getName());
		data.setFilePath(file.getAbsolutePath());
		data.setLocation(file.getAbsoluteFile().getParent());
		// Index 0 is the newest file. This method never trims the list.
		recentFiles.add(0, data);
		try {
			SystemDataProcessor.saveLastOpenFiles(recentFiles);
		} catch (Exception e) {
			Splasher.log.log(Level.WARNING, e.getMessage());
		}
		refreshRecentMenu();
	}

	private void refreshRecentMenu() {
		// Rebuilds the Recent Files menu from the recent list.
		recentMenu.removeAll();
		for (OpenedFileData data : recentFiles) {
			JMenuItem item = new JMenuItem(data.getFileName() + "  (" + data.getLocation() + ")");
			// Each item reopens its own path through openFile, with all the same checks.
			item.addActionListener(e -> openFile(data.getFilePath()));
			recentMenu.add(item);
		}
		recentMenu.setEnabled(!recentFiles.isEmpty());
	}

	public JMenu getRecentMenu() {
		return recentMenu;
	}

	/**
	 * A true argument (Save As) always asks for a path. Otherwise the chooser appears only when
	 * the system has no recorded path.
	 */
	private void saveSelected(boolean choose) {
		TreeNode node = getSelectedSystemNode();
		if (node == null)
			return;
		String name = Util.getRealSystemName(node.toString());
		String path = lastOpenMap.get(name);
		if (choose || path == null) {
			JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
			// Suggests the system's name plus .xml.
			chooser.setSelectedFile(new File(name + ".xml"));
			if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
				return;
			path = chooser.getSelectedFile().getPath();
			// The extension check ignores case. For example, "shop" becomes "shop.xml", while
			// "Shop.XML" is kept as it is.
			if (!path.toLowerCase().endsWith(".xml"))
				path += ".xml";
		}
		saveSystem(node, path);
	}

	/** Saves a system, with its test set unless that is out of sync, as XML. */
	public void saveSystem(TreeNode node, String path) {
		// saveSystemToXML receives the whole map rather than the path, so the entry has to be in
		// place before the call.
		lastOpenMap.put(Util.getRealSystemName(node.toString()), path);
		SystemDataProcessor.saveSystemToXML(node, lastOpenMap, false);
		rememberFile(path);
	}

	private void chooseAndSaveAll() {
		JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
		// Only a folder is chosen; each system's file name comes from its own name.
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
			saveAllSystems(chooser.getSelectedFile().getPath());
	}

	/** Saves every open system as name.xml in the folder, as Save writes it. */
	public void saveAllSystems(String folder) {
		TreeNode root = (TreeNode) systemTree.getModel().getRoot();
		// Each top-level child of the root is one system. Each save also replaces that system's
		// recorded path and puts the file at the front of the recent list.
		for (Enumeration<? extends TreeNode> e = root.children(); e.hasMoreElements();) {
			TreeNode node = e.nextElement();
			saveSystem(node, new File(folder, Util.getRealSystemName(node.toString()) + ".xml").getPath());
		}
	}

	/**
	 * Keeps values typed in output cells with the system's rows, so they are saved with it.
	 */
	private void followOutputCells(RuntimeSystemData data) {
		// Assumes the table holds a TableSorter wrapping a TestResultTableModel, as the display
		// calls leave it.
		TestResultTableModel model = (TestResultTableModel) ((TableSorter) buildResultTable.getModel()).getModel();
		// Each call adds another listener to the current model. Any change there copies every
		// shown row's output cells back into the runtime rows by position.
		model.addTableModelListener(e -> {
			// The rows are read when the event fires, not when the listener is added, so rows
			// stored later by keepTestSet are the ones updated.
			Vector rows = data.getSysData();
			// Stops at the shorter of the table and the stored rows, and skips everything when
			// there are no stored rows.
			for (int r = 0; rows != null && r < model.getRowCount() && r < rows.size(); r++) {
				Vector row = (Vector) rows.get(r);
				for (int col = noOfParams + 1; col < model.getColumnCount() && col < row.size(); col++)
					row.set(col, model.getValueAt(r, col));
			}
		});
	}

	/** The options of a build, asked in a dialog; OK builds. */
	private void showBuildOptions() {
		RuntimeSystemData data = getSelectedSystemData();
		if (data == null)
			return;
		// The profile is a shared instance, so the choices made here stay in effect for later
		// builds and verifications.
		TestGenProfile profile = TestGenProfile.instance();
		JComboBox<TestGenProfile.Algorithm> algorithm = new JComboBox<TestGenProfile.Algorithm>(TestGenProfile.Algorithm.values());
		algorithm.setSelectedItem(profile.getAlgorithm());
		// "Mixed" strength is offered only when the selected system has relations.
		JComboBox<String> strength = new JComboBox<String>(getNumOfRelations() > 0
				? new String[] {"1", "2", "3", "4", "5", "6", "Mixed"} : new String[] {"1", "2", "3", "4", "5", "6"});
		// A strength of -1 in the profile stands for "Mixed".
		strength.setSelectedItem(profile.getDOI() == -1 ? "Mixed" : String.valueOf(profile.getDOI()));
		JComboBox<String> mode = new JComboBox<String>(new String[] {"Scratch", "Extend the current test set"});
		// Extending needs stored build rows. While the box is disabled it stays at index 0,
		// "Scratch".
		mode.setEnabled(data.getSutData().getBuildData() != null);
		JComboBox<String> constraints = new JComboBox<String>(new String[] {"Forbidden Tuples", "CSP Solver"});
		constraints.setSelectedIndex(profile.getConstraintMode() == TestGenProfile.ConstraintMode.solver ? 1 : 0);
		JCheckBox ignore = new JCheckBox("Ignore Constraints", profile.isIgnoreConstraints());
		JCheckBox progress = new JCheckBox("Show Progress", profile.isProgressOn());
		JPanel panel = new JPanel(new GridLayout(6, 2, 6, 4));
		panel.add(new JLabel("Algorithm:"));
		panel.add(algorithm);
		panel.add(new JLabel("Strength:"));
		panel.add(strength);
		panel.add(new JLabel("Mode:"));
		panel.add(mode);
		panel.add(new JLabel("Constraint handling:"));
		panel.add(constraints);
		panel.add(ignore);
		panel.add(progress);
		if (JOptionPane.showConfirmDialog(this, panel, "Build Options", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
			return;
		profile.setAlgorithm((TestGenProfile.Algorithm) algorithm.getSelectedItem());
		// Every other choice is one of the strings "1" to "6", so parseInt cannot fail here.
		profile.setDOI("Mixed".equals(strength.getSelectedItem()) ? -1 : Integer.parseInt((String) strength.getSelectedItem()));
		profile.setConstraintMode(constraints.getSelectedIndex() == 1 ? TestGenProfile.ConstraintMode.solver
				: TestGenProfile.ConstraintMode.forbiddentuples);
		profile.setIgnoreConstraints(ignore.isSelected());
		profile.setProgress(progress.isSelected() ? "on" : "off");
		buildSelected(mode.getSelectedIndex() == 1);
	}

	/**
	 * Runs work off the event thread. With progress on, the progress dialog shows until the work
	 * ends or is cancelled; finish runs then, on the event thread.
	 */
	private void runInBackground(Runnable work, JDialog progress, Runnable finish) {
		// Cleared first, so a cancel from an earlier job does not mark this one.
		cancelled = false;
		worker = new Thread(() -> {
			work.run();
			// The finish step is queued on the event thread once the work returns, whether or not
			// it succeeded.
			SwingUtilities.invokeLater(finish);
		});
		worker.start();
		// The callers read the results as soon as this method returns, so with progress on,
		// setVisible must block until the dialog is closed.
		if (TestGenProfile.instance().isProgressOn()) {
			progress.setVisible(true);
		} else {
			try {
				// With progress off, the event thread waits for the worker, then runs the finish
				// step itself.
				worker.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag that join cleared when it threw.
				Thread.currentThread().interrupt();
			}
			finish.run();
		}
	}

	/**
	 * Builds a test set for the selected system with the profile's options, from scratch or by
	 * extending its current test set, and shows it with its statistics. A cancelled or failed
	 * build keeps the old test set.
	 * @return whether a test set was built
	 */
	public boolean buildSelected(boolean extend) {
		RuntimeSystemData runtime = getSelectedSystemData();
		SUTData data = runtime.getSutData();
		SUT sut = Util.convertToSUT(data);
		TestSet seed = null;
		// Extending seeds the build with the current test set. When the stored rows no longer fit
		// the system, the build is refused instead of starting from scratch.
		if (extend && data.getBuildData() != null) {
			seed = currentTestSet(data);
			if (seed == null) {
				showMessage("The current test set does not fit the system; build it from scratch.", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		// An effectively final copy is needed because the seed variable is assigned twice.
		TestSet start = seed;
		BuildSUTAction action = new BuildSUTAction(this);
		BuildProgressDialog dialog = new BuildProgressDialog(this, true);
		// Single-slot arrays carry the result and the error out of the background lambda.
		String[] error = new String[1];
		TestSet[] result = new TestSet[1];
		// The timer includes the whole background run and its dialog. For example, 1234 ms is
		// shown as "1.234 s".
		long begin = System.currentTimeMillis();
		runInBackground(() -> {
			try {
				result[0] = action.buildSUT(start, sut);
			} catch (OperationServiceException e) {
				error[0] = e.getMessage();
			}
		}, dialog, () -> dialog.setFinished(result[0] == null));
		// A null result comes either from a cancel or from an exception, and the cancelled flag
		// decides which message is shown.
		if (result[0] == null) {
			showMessage(cancelled ? "The build was cancelled; the test set stays as it was." : error[0], JOptionPane.ERROR_MESSAGE);
			return false;
		}
		double seconds = (System.currentTimeMillis() - begin) / 1000.0;
		// The table is filled from the built SUT. Slot 0 holds the header and slot 1 holds the
		// rows, as keepTestSet receives them.
		Vector[] shown = action.displaySUT(sut);
		int doi = TestGenProfile.instance().getDOI();
		keepTestSet(runtime, shown[1], shown[0], doi == -1 ? "Mixed" : String.valueOf(doi));
		// The combination count comes from a coverage check of the new test set, run on the event
		// thread after the build.
		CoverageChecker checker = new CoverageChecker(result[0], sut);
		checker.check();
		showStatistics(data, sut, String.format("%.3f s", seconds), String.valueOf(checker.getNumOfCombinations()),
				result[0].getNumOfTests(), TestGenProfile.instance().getAlgorithm().name());
		setEnabledStatus();
		return true;
	}

	/** Keeps and shows the statistics of a new test set; the domain sizes come from the system. */
	private void showStatistics(SUTData data, SUT sut, String time, String combinations, int tests, String algorithm) {
		int max = 0, min = Integer.MAX_VALUE;
		for (Parameter p : sut.getParams()) {
			// With no parameters, max stays 0 and min stays Integer.MAX_VALUE. For domains of size
			// 2, 3 and 5, max is 5 and min is 2.
			max = Math.max(max, p.getDomainSize());
			min = Math.min(min, p.getDomainSize());
		}
		data.setExecTimeDisplLbl(time);
		data.setMaxDomainSizeDisplayLbl(String.valueOf(max));
		data.setMinDomainSizeDisplLbl(String.valueOf(min));
		data.setTotNoOfCombDisplLbl(combinations);
		data.setTotNoOfTestDisplLbl(String.valueOf(tests));
		data.setAlgorithmName(algorithm);
		showStatistics(data);
		// Any ratios on screen belonged to the previous test set, and keepTestSet has already
		// dropped the stored ones.
		graphPanel.setRatios(null);
	}

	/** Keeps the rows shown in the result table as the system's test set. */
	private void keepTestSet(RuntimeSystemData runtime, Vector rows, Vector header, String doiText) {
		SUTData data = runtime.getSutData();
		// Hooks the model that was just filled, so cells typed later are written into the rows
		// stored below.
		followOutputCells(runtime);
		runtime.setSysData(rows);
		runtime.setDataHeader(header);
		runtime.setSystemDOI(doiText);
		runtime.setTestSetOutOfSync(false);
		// The same rows go on both the runtime data and the SUTData, so saving, exporting and the
		// edited cells all see one test set.
		data.setBuildData(rows);
		data.setBuildDataHeader(header);
		data.setSystemDOI(doiText);
		// Ratios from an earlier test set no longer apply.
		data.setGraphData(null);
	}

	private void chooseAndImport() {
		String format = (String) JOptionPane.showInputDialog(this, "Format of the file:", "Import Test Set",
				JOptionPane.QUESTION_MESSAGE, null, new String[] {TestSetWrapper.CSV_R_FORMAT, TestSetWrapper.CSV_RC_FORMAT},
				TestSetWrapper.CSV_R_FORMAT);
		JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
		// A cancelled format choice returns null, and the file chooser is then never shown.
		if (format != null && chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			importTestSet(chooser.getSelectedFile().getPath(), format);
	}

	/**
	 * Reads a test set for the selected system from a CSV or CSV-RC file and shows it; a refusal
	 * is shown and the old test set stays.
	 * @return whether the test set was imported
	 */
	public boolean importTestSet(String path, String format) {
		RuntimeSystemData runtime = getSelectedSystemData();
		SUT sut = Util.convertToSUT(runtime.getSutData());
		ImportProgressDialog dialog = new ImportProgressDialog(this, true);
		String[] error = new String[1];
		runInBackground(() -> {
			try {
				// CSV-RC files are read through TestSetWrapper and every other format through the
				// service delegate, both working on this SUT.
				if (TestSetWrapper.CSV_RC_FORMAT.equals(format))
					new TestSetWrapper(sut).readTestSet(path, format);
				else
					new FireEyeServiceDelegate().importTestSet(sut, path);
			} catch (OperationServiceException e) {
				error[0] = e.getMessage();
			}
		}, dialog, () -> dialog.setFinished(cancelled || error[0] != null));
		if (cancelled || error[0] != null) {
			showMessage(cancelled ? "The import was cancelled." : error[0], JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The table is rebuilt from the SUT's imported test set. A false result means the test set
		// does not match the system.
		if (!new BuildSUTAction(this).restoreTestResultTable(sut)) {
			showMessage("The test set does not fit the system.", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Vector rows = new Vector();
		TestResultTableModel model = (TestResultTableModel) ((TableSorter) buildResultTable.getModel()).getModel();
		SystemForm plain = new SystemForm();
		// The stored rows are taken from the table model with the display markup stripped from
		// each cell.
		for (Object record : model.getDataVector()) {
			Vector row = new Vector();
			for (Object cell : (Vector) record)
				row.add(plain.removeHtmlData(cell.toString()));
			rows.add(row);
		}
		Vector header = new Vector();
		// The blank first heading goes over the leading cell of each row, before the parameter
		// names.
		header.add(" ");
		for (Parameter p : sut.getParams())
			header.add(p.getName());
		// "unknown" is kept as the strength text of an imported test set.
		keepTestSet(runtime, rows, header, "unknown");
		// how an imported test set was built is not known
		showStatistics(runtime.getSutData(), sut, "", "", rows.size(), "");
		setEnabledStatus();
		return true;
	}

	public void cancelImport() {
		cancel();
	}

	private void chooseAndExport(String format) {
		JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
		// The chosen path is used as it is, with no extension added.
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
			exportTestSet(chooser.getSelectedFile().getPath(), format);
	}

	/** Writes the selected system's test set in one of EXPORT_FORMATS. */
	public boolean exportTestSet(String path, String format) {
		// A null result means the reason has already been shown.
		Object[] target = systemWithTestSet();
		if (target == null)
			return false;
		SUT sut = (SUT) target[1];
		// The CSV and Excel writers read the test set from the SUT, so it is attached to the SUT
		// first.
		sut.setExistingTestSet((TestSet) target[2]);
		String doiText = ((RuntimeSystemData) target[0]).getSystemDOI();
		switch (format) {
		case "CSV":
			new ExcelCSVFileHandler(this).generateCSVFile(sut, doiText, path);
			break;
		case "Excel":
			new ExcelCSVFileHandler(this).generateExcelFile(sut, doiText, path);
			break;
		case "NIST":
			new TestSetWrapper((TestSet) target[2], sut).outputInNistFormat(path, doiText);
			break;
		default:
			new TestSetWrapper((TestSet) target[2], sut).outputInNumericFormat(path);
		}
		return true;
	}

	/**
	 * The kind of tree node a path ends in: system, parameter, output, relation, relations,
	 * constraint, constraints; or null for a value.
	 */
	private static String kindOf(TreePath path) {
		if (path == null || path.getPathCount() < 2)
			return null;
		if (path.getPathCount() == 2)
			return "system";
		String label = path.getPathComponent(2).toString();
		boolean group = path.getPathCount() == 3;
		if (label.equals("Relations"))
			return group ? "relations" : "relation";
		if (label.equals("Constraints"))
			return group ? "constraints" : "constraint";
		if (!group)
			return null;
		// A top-level child labelled with the "out:" prefix is an output parameter; any other
		// label that is not Relations or Constraints is an input parameter.
		return label.startsWith("out:") ? "output" : "parameter";
	}

	/** Takes the selected system, parameter, relation or constraint (or group of them) for Paste. */
	public void copySelected(boolean cut) {
		TreePath path = systemTree.getSelectionPath();
		String kind = kindOf(path);
		// Value nodes cannot be taken, and Cut ignores a whole system.
		if (kind == null || (cut && kind.equals("system")))
			return;
		RuntimeSystemData source = getSelectedSystemData();
		TreeNode node = (TreeNode) path.getLastPathComponent();
		// Each Copy or Cut replaces whatever the clipboard held before.
		cutOperation = cut;
		clipboardSource = source;
		clipboardKind = kind;
		clipboardNode = node;
		switch (kind) {
		case "parameter":
			source.setCopiedParameterName(node.toString());
			break;
		case "output":
			// Drops the four-character "out:" prefix, leaving the bare output name.
			source.setCopiedOutputParameterName(node.toString().substring(4));
			break;
		case "relations":
		case "constraints":
			// For a group, the group node itself is stored, for Copy as well as for Cut.
			source.setCutNode(node);
			break;
		case "relation":
			// A detached node with the same label, which the paste step reads from the source
			// system.
			source.setCopiedRelationData(new DefaultMutableTreeNode(node.toString()));
			break;
		case "constraint":
			source.setCopiedConstraintData(new DefaultMutableTreeNode(node.toString()));
			break;
		}
		setEnabledStatus();
	}

	/**
	 * Pastes what Copy or Cut took into the selected system; a paste the system already holds is
	 * refused. The system is then rebuilt from its tree and its test set marked out of sync; a
	 * cut leaves its source.
	 * @return whether something was pasted
	 */
	public boolean pasteToSelected() {
		if (clipboardKind == null)
			return false;
		DefaultTreeModel model = (DefaultTreeModel) systemTree.getModel();
		if (clipboardKind.equals("system")) {
			// A null result means the copy was refused.
			TreeNode copy = systemTreeModel.appendCopiedNodeToSystemTree(clipboardSource, systemTree);
			if (copy == null)
				return false;
			// The new system gets a map entry with an empty SUTData first, because rebuildFromTree
			// looks the system up in the map.
			RuntimeSystemData runtime = new RuntimeSystemData();
			runtime.setSutData(new SUTData());
			allBuildSystemsMap.put(Util.getRealSystemName(copy.toString()), runtime);
			rebuildFromTree(copy);
			systemTree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) copy).getPath()));
			return true;
		}
		TreeNode target = getSelectedSystemNode();
		if (target == null)
			return false;
		// Relations and constraints are checked against the target's parameters before the tree is
		// touched.
		String refusal = lackedParameter(target);
		if (refusal != null) {
			showMessage(refusal, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Object pasted;
		switch (clipboardKind) {
		case "parameter":
			pasted = systemTreeModel.appendCopiedParameterToSystemTree(clipboardSource, systemTree, target);
			break;
		case "output":
			pasted = systemTreeModel.appendCopiedOutputParameterToSystemTree(clipboardSource, systemTree, target);
			break;
		case "relations":
			pasted = systemTreeModel.appendCutRelationToSystemTree(clipboardSource, systemTree, target);
			break;
		case "constraints":
			pasted = systemTreeModel.appendCutConstraintToSystemTree(clipboardSource, systemTree, target);
			break;
		case "relation":
			// A single relation goes into the target's Relations group, which is created if the
			// target has none.
			pasted = systemTreeModel.appendCopiedRelationToSystemTree(clipboardSource, systemTree, group(target, "Relations"));
			break;
		default:
			pasted = systemTreeModel.appendCopiedConstraintToSystemTree(clipboardSource, systemTree, group(target, "Constraints"));
		}
		// A null result means the target already holds the pasted item.
		if (pasted == null) {
			showMessage("The system already holds what is being pasted.", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (cutOperation) {
			// The source system and the parent are read before the removal; once detached, the
			// node's path no longer reaches them. Element 0 of the path is the root and element 1
			// is the system node.
			TreeNode sourceSystem = ((DefaultMutableTreeNode) clipboardNode).getPath()[1];
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode) clipboardNode.getParent();
			model.removeNodeFromParent((DefaultMutableTreeNode) clipboardNode);
			// A group left empty by the cut is removed too, but never the system node itself.
			if (parent != sourceSystem && parent.getChildCount() == 0)
				model.removeNodeFromParent(parent);
			// When the cut came from another system, that system is rebuilt as well, so it no
			// longer holds what was cut.
			if (sourceSystem != target)
				rebuildFromTree(sourceSystem);
			// Only a cut clears the clipboard; something copied can be pasted again.
			clipboardKind = null;
			cutOperation = false;
		}
		// The target's data is rebuilt from its changed tree.
		rebuildFromTree(target);
		systemTree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) target).getPath()));
		// the selection may not have moved: show the target's new state as after Modify
		setOutOfSyncStatus(getSelectedSystemData().getTestSetOutOfSync());
		setEnabledStatus();
		return true;
	}

	/**
	 * Why the target cannot take the relations or constraints being pasted: a parameter they name
	 * that it lacks. Null when it can, or when something else is pasted.
	 */
	private String lackedParameter(TreeNode target) {
		// Only the relation and constraint kinds, single or grouped, are checked.
		boolean relation = clipboardKind.startsWith("relation");
		if (!relation && !clipboardKind.startsWith("constraint"))
			return null;
		ArrayList<String> texts = new ArrayList<String>();
		// A group kind ends in "s", and each child of the group node holds one text.
		if (clipboardKind.endsWith("s")) {
			for (Enumeration<? extends TreeNode> e = clipboardNode.children(); e.hasMoreElements();)
				texts.add(e.nextElement().toString());
		} else {
			texts.add(clipboardNode.toString());
		}
		// The target's input parameters, which are what any pasted text must name.
		ArrayList<Parameter> inputs = Util.convertToSUT(allBuildSystemsMap.get(Util.getRealSystemName(target.toString())).getSutData()).getParams();
		for (String text : texts) {
			if (!relation) {
				try {
					// Building the constraint against the target's inputs throws
					// IllegalArgumentException when the text names a parameter the target lacks,
					// and that message is returned.
					new Constraint(text, inputs).getUsedParams();
				} catch (IllegalArgumentException e) {
					return e.getMessage();
				}
				continue;
			}
			// Names in a relation must match a target input exactly, including case. For example,
			// a relation naming Size in a system without Size gives "Unknown parameter Size in
			// relation …".
			for (String name : Util.getParamsArray(text)) {
				if (inputs.stream().noneMatch(p -> p.getName().equals(name)))
					return "Unknown parameter " + name + " in relation " + text;
			}
		}
		return null;
	}

	/** The system's group node of this label, made when it has none. */
	private TreeNode group(TreeNode system, String label) {
		for (Enumeration<? extends TreeNode> e = system.children(); e.hasMoreElements();) {
			TreeNode child = e.nextElement();
			if (child.toString().equals(label))
				return child;
		}
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(label);
		((DefaultTreeModel) systemTree.getModel()).insertNodeInto(node, (DefaultMutableTreeNode) system, system.getChildCount());
		return node;
	}

	/**
	 * Rebuilds a system's data from its tree node after a paste: the values' markup gives the
	 * base choices and invalid values back, types come from the parameters of that name, and the
	 * constraints are read from the Constraints node. The test set is kept, out of sync.
	 */
	private void rebuildFromTree(TreeNode node) {
		String name = Util.getRealSystemName(node.toString());
		RuntimeSystemData runtime = allBuildSystemsMap.get(name);
		SUTData old = runtime.getSutData();
		// The new SUTData is read from the node; its values still carry the tree's markup, which
		// is removed below.
		SUTData data = SystemDataProcessor.createSUTFromTreeData(node);
		HashMap<String, Parameter> known = new HashMap<String, Parameter>();
		// Types are looked up by name: first from any open system, then overridden by this
		// system's own previous parameters.
		for (RuntimeSystemData other : allBuildSystemsMap.values()) {
			for (Parameter p : other.getSutData().getParameters())
				known.putIfAbsent(p.getName(), p);
		}
		for (Parameter p : old.getParameters())
			known.put(p.getName(), p);
		SystemForm plain = new SystemForm();
		for (Parameter p : data.getParameters()) {
			ArrayList<String> values = new ArrayList<String>();
			for (String v : p.getValues()) {
				String text = plain.removeHtmlData(v);
				// Values marked invalid go only to the invalid list and are left out of the
				// domain.
				if (Util.isMarkedAsInvalid(v)) {
					p.addInvalidValue(text);
					continue;
				}
				// Base choices stay in the domain and are also listed as base choices.
				if (Util.isMarkedAsBaseChoice(v))
					p.getBaseChoiceValues().add(text);
				values.add(text);
			}
			p.setValues(values);
			// A trailing "_copy" is ignored, so a pasted "Color_copy" takes the type of "Color".
			// An unknown name falls back to the enum type.
			Parameter like = known.get(p.getName().replaceAll("_copy$", ""));
			p.setType(like != null ? like.getParamType() : Parameter.PARAM_TYPE_ENUM);
		}
		for (Parameter p : data.getOutputParameters()) {
			// Outputs keep their name as the output name and are marked as output type.
			p.setOutputParamname(p.getName());
			p.setInputOrOutput(ParamData.OUTPUT_TYPE);
			Parameter like = known.get(p.getName().replaceAll("_copy$", ""));
			p.setType(like != null ? like.getParamType() : Parameter.PARAM_TYPE_ENUM);
		}
		ArrayList<Parameter> all = new ArrayList<Parameter>(data.getParameters());
		all.addAll(data.getOutputParameters());
		// The inputs are kept apart before the list becomes inputs followed by outputs, so
		// constraints are checked only against inputs.
		ArrayList<Parameter> inputs = new ArrayList<Parameter>(data.getParameters());
		data.setParameters(all);
		ArrayList<Constraint> constraints = new ArrayList<Constraint>();
		for (Enumeration<? extends TreeNode> e = node.children(); e.hasMoreElements();) {
			TreeNode child = e.nextElement();
			if (!child.toString().equals("Constraints"))
				continue;
			for (Enumeration<? extends TreeNode> c = child.children(); c.hasMoreElements();) {
				String text = c.nextElement().toString();
				try {
					// The first Constraint finds the parameters the text uses, and the stored one
					// is built from just those. A text that fails is shown as a warning and
					// dropped, while the rest are kept.
					constraints.add(new Constraint(text, new Constraint(text, inputs).getUsedParams()));
				} catch (IllegalArgumentException ex) {
					showMessage(ex.getMessage(), JOptionPane.WARNING_MESSAGE);
				}
			}
		}
		data.setConstraints(constraints);
		// The old test set and statistics carry over to the rebuilt data.
		copyTestSet(old, data);
		runtime.setSutData(data);
		// It counts as out of sync only when runtime rows exist.
		runtime.setTestSetOutOfSync(runtime.getSysData() != null);
	}

	/**
	 * Build, verification, import and the ratio computation share one worker, so all the cancel
	 * methods act the same way.
	 */
	public void cancelBuild() {
		cancel();
	}

	public void cancelVerify() {
		cancel();
	}

	public void cancelCoverageRatioCalc() {
		cancel();
	}

	private void cancel() {
		// The flag is set before the interrupt, so callers see the cancel once the work returns.
		// The interrupt affects only work that checks for it or is waiting.
		cancelled = true;
		if (worker != null)
			worker.interrupt();
	}

	/** The system's test set, or null when it has none or its rows no longer fit it. */
	private static TestSet currentTestSet(SUTData data) {
		// Any runtime exception while rebuilding the test set from the stored rows counts as rows
		// that no longer fit.
		try {
			return SystemDataProcessor.reConstructTestSet(data);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The selected system and its current test set, or null after telling why not. */
	private Object[] systemWithTestSet() {
		RuntimeSystemData runtime = getSelectedSystemData();
		if (runtime == null || runtime.getSutData().getBuildData() == null) {
			showMessage("The system has no test set yet.", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		SUT sut = Util.convertToSUT(runtime.getSutData());
		TestSet ts = currentTestSet(runtime.getSutData());
		if (ts == null) {
			showMessage("The test set does not fit the system.", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return new Object[] {runtime, sut, ts};
	}

	private void showVerifyOptions() {
		// Opens the verification options with the saved choices and the extra verify button shown.
		VerifyOptionsDialog dialog = new VerifyOptionsDialog(this, true, true);
		dialog.setSavedOptions();
		dialog.getVerifyDotBtn().setVisible(true);
		dialog.pack();
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	/**
	 * Verifies the selected system's test set with the profile's options and tells the covered
	 * and total combinations and the missing ones.
	 * @return the message shown, or null when there was nothing to verify
	 */
	public String doVerifyWithOptions() {
		Object[] target = systemWithTestSet();
		if (target == null)
			return null;
		CoverageChecker checker = new CoverageChecker((TestSet) target[2], (SUT) target[1]);
		VerifyProgressDialog dialog = new VerifyProgressDialog(this, true, TestGenProfile.instance().getDOI());
		// dialog::setFinished serves as the callback that receives whether the check failed.
		String error = check(checker, dialog, dialog::setFinished);
		String msg;
		if (error != null) {
			msg = cancelled ? "The verification was cancelled." : error;
		} else {
			// Complete means that the covered count equals the total count.
			long total = checker.getNumOfCombinations(), covered = checker.getNumOfCoveredCombinations();
			StringBuffer text = new StringBuffer(covered == total ? "The test set is complete: " : "The test set is not complete: ");
			text.append(covered).append(" of ").append(total).append(" combinations are covered.");
			ArrayList<String> missing = checker.getMissingCombinations();
			// At most 20 missing combinations are listed. For example, 25 missing give 20 lines
			// plus "... and 5 more".
			for (int i = 0; i < missing.size() && i < 20; i++)
				text.append(i == 0 ? "\nMissing:\n" : "\n").append(missing.get(i));
			if (missing.size() > 20)
				text.append("\n... and ").append(missing.size() - 20).append(" more");
			msg = text.toString();
		}
		// An error or cancel is shown as an error, and a coverage report as information, complete
		// or not.
		showMessage(msg, error == null ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
		return msg;
	}

	/**
	 * Runs the coverage check in the background with its progress dialog.
	 * @return the error that stopped it, or null
	 */
	private String check(CoverageChecker checker, JDialog dialog, java.util.function.Consumer<Boolean> setFinished) {
		String[] error = new String[1];
		// Runtime exceptions from the check, including those a cancel may cause, are caught and
		// returned as the error.
		runInBackground(() -> {
			try {
				checker.check();
			} catch (RuntimeException e) {
				error[0] = e.getMessage();
			}
		}, dialog, () -> setFinished.accept(error[0] != null));
		return error[0];
	}

	/**
	 * Computes the coverage after each test of the selected system's test set, plots it in the
	 * statistics panel and keeps it with the system.
	 * @return whether the ratios were computed
	 */
	public boolean showCoverageGraph() {
		Object[] target = systemWithTestSet();
		if (target == null)
			return false;
		TestSet ts = (TestSet) target[2];
		CoverageChecker checker = new CoverageChecker(ts, (SUT) target[1]);
		GraphProgressDialog dialog = new GraphProgressDialog(this, true);
		// The progress dialog counts one unit of work per test.
		dialog.setNoOfWorkToDo(ts.getNumOfTests());
		String error = check(checker, dialog, dialog::setFinished);
		if (error != null) {
			showMessage(cancelled ? "The coverage computation was cancelled." : error, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		((RuntimeSystemData) target[0]).getSutData().setGraphData(checker.getCoverageRatios());
		graphPanel.setRatios(checker.getCoverageRatios());
		// Switches to the Statistics tab, where the graph is drawn.
		rightTabs.setSelectedIndex(1);
		return true;
	}

	/** Plots the share of combinations covered after each test. */
	static class GraphPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		/**
		 * One ratio per test, in test order. A ratio of 1 reaches the top of the plot and 0 stays
		 * on the axis.
		 */
		private float[] ratios;

		void setRatios(float[] ratios) {
			this.ratios = ratios;
			repaint();
		}

		float[] getRatios() {
			return ratios;
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			// Nothing is drawn before any ratios have been set, or when they are empty.
			if (ratios == null || ratios.length == 0)
				return;
			// The margins leave room for the axis labels on the left and the test count below the
			// axis.
			int left = 50, bottom = getHeight() - 40, top = 30, right = getWidth() - 20;
			g.setColor(Color.GRAY);
			g.drawLine(left, bottom, right, bottom);
			g.drawLine(left, bottom, left, top);
			g.drawString("100%", 10, top + 5);
			g.drawString("0%", 20, bottom);
			g.drawString("tests: " + ratios.length, right - 80, bottom + 20);
			g.setColor(Color.BLUE);
			// The curve starts at the origin, meaning zero tests and zero coverage.
			int px = left, py = bottom;
			for (int i = 0; i < ratios.length; i++) {
				// Tests are spread evenly, with the last one at the right edge. With left 50,
				// right 650 and 4 ratios, x is 200, 350, 500 and 650. A ratio of 0.5 with bottom
				// 400 and top 30 gives y = 400 − 185 = 215.
				int x = left + (right - left) * (i + 1) / ratios.length;
				int y = bottom - Math.round((bottom - top) * ratios[i]);
				g.drawLine(px, py, x, y);
				g.fillOval(x - 2, y - 2, 5, 5);
				px = x;
				py = y;
			}
		}
	}

	/** The relations of the selected system. */
	public int getNumOfRelations() {
		// Counts the selected system's relations.
		RuntimeSystemData data = getSelectedSystemData();
		ArrayList<Relation> relations = data == null ? null : data.getSutData().getRelations();
		// Gives 0 when no system is selected or its relation list is null.
		return relations == null ? 0 : relations.size();
	}

	@Override
	public Dimension getPreferredSize() {
		// A fixed preferred size of 1000 by 650, the same as the size the constructor sets.
		return new Dimension(1000, 650);
	}
}
