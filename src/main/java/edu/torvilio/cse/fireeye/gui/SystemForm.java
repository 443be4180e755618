/*
 * Builds a modal dialog that gathers a system's name, parameters, relations and constraints on
 * three tabs, then turns them into an SUTData and passes it to the owner window. Each parameter
 * row is kept twice: paramRows holds the plain copies that every lookup reads, and paramTableModel
 * holds separate copies for display, always at the same index. The constraint editor routes each
 * keystroke or button through a ConstraintValidator check and then a ConstraintEditorManager
 * insert, and the two share static buffers that the constructor and clearEditor reset. The public
 * add, remove and insert methods return true on success; otherwise they return false and put the
 * reason in the info line. addSystem parses and verifies everything again before handing the
 * system over.
 */
package edu.torvilio.cse.fireeye.gui;

import edu.torvilio.cse.fireeye.common.Constraint;
import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.common.Relation;
import edu.torvilio.cse.fireeye.data.PositionData;
import edu.torvilio.cse.fireeye.data.SUTData;
import edu.torvilio.cse.fireeye.gui.controls.CustomViewImpl;
import edu.torvilio.cse.fireeye.gui.model.ConstraintTableModel;
import edu.torvilio.cse.fireeye.gui.model.MyListCellRenderer;
import edu.torvilio.cse.fireeye.gui.model.ParamData;
import edu.torvilio.cse.fireeye.gui.model.RelationTableData;
import edu.torvilio.cse.fireeye.gui.model.RelationTableModel;
import edu.torvilio.cse.fireeye.gui.model.SystemDataProcessor;
import edu.torvilio.cse.fireeye.gui.model.SystemTableModel;
import edu.torvilio.cse.fireeye.util.ConstraintEditorManager;
import edu.torvilio.cse.fireeye.util.ConstraintValidationException;
import edu.torvilio.cse.fireeye.util.ConstraintValidator;
import edu.torvilio.cse.fireeye.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.tree.TreeNode;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The dialog that makes a new system or changes one: its name, its parameters (Boolean, Enum,
 * Number or Range, with base choices and invalid values) and output parameters, its relations and
 * its constraints. A refused entry is told in the form's info line.
 */
public class SystemForm extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * The order sets the combo's items, so "Boolean" is selected first; addParameter's switch
	 * matches these exact strings, and "Enum" and "Number" both take its default branch.
	 */
	public static final String[] TYPES = {"Boolean", "Enum", "Number", "Range"};

	/**
	 * Used only by addSystem, for the name clash check and to hand the system over; it is null
	 * after the no-argument constructor.
	 */
	private FireEyeMainWin owner;
	/** The system node being modified, or null for a new system. */
	private TreeNode nodeToModify;

	JTextField systemNameField = new JTextField(20);
	JTextField paramNameField = new JTextField(14);
	JComboBox<String> typeCombo = new JComboBox<String>(TYPES);
	JTextField valuesField = new JTextField(24);
	JTextField rangeFromField = new JTextField(5);
	JTextField rangeToField = new JTextField(5);
	JTextField baseChoicesField = new JTextField(14);
	JTextField invalidValuesField = new JTextField(14);
	JCheckBox outputCheckBox = new JCheckBox("Output parameter");
	/**
	 * Its text is what addConstraint parses; typed keys never reach it directly but go through
	 * typeKey.
	 */
	JTextPane constraintPane = new JTextPane();
	/**
	 * Shares relationParamsModel through the initializer below, so the editor's parameter list and
	 * the relation list always show the same input names.
	 */
	JList<String> editorParamList = new JList<String>();
	/**
	 * Refilled by the parameter list's selection listener with the values of the selected
	 * parameter.
	 */
	DefaultListModel<String> editorValuesModel = new DefaultListModel<String>();
	JList<String> editorValueList = new JList<String>(editorValuesModel);
	/**
	 * addRelation refuses a strength larger than the number of selected parameters.
	 */
	JComboBox<Integer> strengthCombo = new JComboBox<Integer>(new Integer[] {2, 3, 4, 5, 6});
	DefaultListModel<String> relationParamsModel = new DefaultListModel<String>();
	JList<String> relationParamsList = new JList<String>(relationParamsModel);
	{
		editorParamList.setModel(relationParamsModel);
	}
	/**
	 * A single space, not an empty string, so the label keeps its height when it has no message;
	 * info(null) restores it and getInfo trims it away.
	 */
	JLabel infoLabel = new JLabel(" ");

	/**
	 * Rows hold ParamData copies that the model renders as HTML, which is why paramRows keeps its
	 * own plain copies.
	 */
	SystemTableModel paramTableModel = new SystemTableModel(new String[] {"Parameter Name", "Parameter Type", "Parameter Values"});
	RelationTableModel relationTableModel = new RelationTableModel(new String[] {"Strength", "Parameter Names"});
	/**
	 * Its data vector holds Constraint objects; removeParameter, addConstraint and addSystem cast
	 * its rows to Constraint.
	 */
	ConstraintTableModel constraintTableModel = new ConstraintTableModel();
	JTable paramTable = new JTable(paramTableModel);
	JTable relationTable = new JTable(relationTableModel);
	JTable constraintTable = new JTable(constraintTableModel);
	/** Plain-text copies of the parameter rows, in table order. */
	private ArrayList<ParamData> paramRows = new ArrayList<ParamData>();

	/** Builds nothing: only for removeHtmlData. */
	public SystemForm() {
	}

	/**
	 * @param owner the main window
	 * @param nodeToModify the system to change, or null for a new system
	 */
	public SystemForm(FireEyeMainWin owner, TreeNode nodeToModify) {
		// Modal, so the owner stays blocked until the dialog is disposed.
		super(owner, nodeToModify == null ? "New System" : "Modify System", true);
		this.owner = owner;
		this.nodeToModify = nodeToModify;
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel("System Name:"));
		top.add(systemNameField);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Parameters", createParameterTab());
		tabs.addTab("Relations", createRelationTab());
		tabs.addTab("Constraints", createConstraintTab());
		// the editor's record is shared by every form: each starts empty
		ConstraintEditorManager.clearEditorBuffers();
		JPanel bottom = new JPanel(new BorderLayout());
		infoLabel.setForeground(Color.RED);
		infoLabel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		bottom.add(infoLabel, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton(nodeToModify == null ? "Add System" : "Save Changes");
		// The dialog closes only when addSystem succeeds; on a refusal it stays open with the
		// reason in the info line.
		ok.addActionListener(e -> {
			if (addSystem())
				dispose();
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> dispose());
		buttons.add(ok);
		buttons.add(cancel);
		bottom.add(buttons, BorderLayout.EAST);
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(bottom, BorderLayout.SOUTH);
		// Only a modified system is loaded; a new one starts with empty tables.
		if (nodeToModify != null)
			fill(nodeToModify);
		setSize(760, 520);
		setLocationRelativeTo(owner);
	}

	private JPanel createParameterTab() {
		JPanel fields = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(3, 4, 3, 4);
		c.anchor = GridBagConstraints.WEST;
		// Each row() call places two label and field pairs in columns 0 to 3.
		row(fields, c, 0, "Name:", paramNameField, "Type:", typeCombo);
		JPanel range = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		range.add(rangeFromField);
		range.add(new JLabel("to"));
		range.add(rangeToField);
		row(fields, c, 1, "Values (a,b,c):", valuesField, "Range:", range);
		row(fields, c, 2, "Base choices:", baseChoicesField, "Invalid values:", invalidValuesField);
		// The check box sits under the first field column, on a row of its own.
		c.gridx = 1;
		c.gridy = 3;
		fields.add(outputCheckBox, c);
		typeCombo.addActionListener(e -> typeChanged());
		// Called once here so the enabled state matches the initial "Boolean" item, which also
		// puts "true,false" into the values field.
		typeChanged();

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton add = new JButton("Add to Table");
		add.addActionListener(e -> addParameter());
		JButton remove = new JButton("Remove");
		// getSelectedRow gives -1 when nothing is selected, which removeParameter turns into a
		// message.
		remove.addActionListener(e -> removeParameter(paramTable.getSelectedRow()));
		buttons.add(add);
		buttons.add(remove);
		JPanel north = new JPanel(new BorderLayout());
		north.add(fields, BorderLayout.CENTER);
		north.add(buttons, BorderLayout.SOUTH);
		JPanel tab = new JPanel(new BorderLayout());
		tab.add(north, BorderLayout.NORTH);
		tab.add(new JScrollPane(paramTable), BorderLayout.CENTER);
		return tab;
	}

	/**
	 * Changes gridx and gridy on the shared constraints object, so any later add must set both
	 * itself.
	 */
	private static void row(JPanel panel, GridBagConstraints c, int y, String l1, JComponent f1, String l2, JComponent f2) {
		c.gridy = y;
		c.gridx = 0;
		panel.add(new JLabel(l1), c);
		c.gridx = 1;
		panel.add(f1, c);
		c.gridx = 2;
		panel.add(new JLabel(l2), c);
		c.gridx = 3;
		panel.add(f2, c);
	}

	/** Boolean takes no values, Range takes bounds, the others a list. */
	private void typeChanged() {
		String type = (String) typeCombo.getSelectedItem();
		// Enum and Number take a comma list; Boolean's field is filled but stays disabled, and
		// Range uses the two bound fields.
		valuesField.setEnabled(type.equals("Enum") || type.equals("Number"));
		rangeFromField.setEnabled(type.equals("Range"));
		rangeToField.setEnabled(type.equals("Range"));
		if (type.equals("Boolean"))
			valuesField.setText("true,false");
	}

	private JPanel createRelationTab() {
		relationParamsList.setCellRenderer(new MyListCellRenderer());
		JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT));
		controls.add(new JLabel("Strength:"));
		controls.add(strengthCombo);
		JButton add = new JButton("Add Relation");
		add.addActionListener(e -> addRelation());
		JButton remove = new JButton("Remove");
		// As on the parameter tab, -1 for no selection is handled by removeRelation.
		remove.addActionListener(e -> removeRelation(relationTable.getSelectedRow()));
		controls.add(add);
		controls.add(remove);
		JScrollPane list = new JScrollPane(relationParamsList);
		list.setBorder(BorderFactory.createTitledBorder("Parameters (select several)"));
		list.setPreferredSize(new java.awt.Dimension(200, 200));
		JPanel tab = new JPanel(new BorderLayout());
		tab.add(controls, BorderLayout.NORTH);
		tab.add(list, BorderLayout.WEST);
		tab.add(new JScrollPane(relationTable), BorderLayout.CENTER);
		return tab;
	}

	/**
	 * Each becomes a button that calls insertOperator; brackets get their own buttons because they
	 * go through insertBracket instead.
	 */
	private static final String[] EDITOR_OPERATORS = {"=", "!=", "<", ">", "<=", ">=", "&&", "||", "=>", "!",
		"+", "-", "*", "/", "%"};

	private JPanel createConstraintTab() {
		JPanel operators = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		// The enhanced for variable is new on each pass, so each lambda keeps its own operator.
		for (String op : EDITOR_OPERATORS)
			operators.add(smallButton(op, e -> insertOperator(op)));
		operators.add(smallButton("(", e -> insertBracket("(")));
		operators.add(smallButton(")", e -> insertBracket(")")));
		operators.add(smallButton("Clear", e -> clearEditor()));

		editorParamList.setCellRenderer(new MyListCellRenderer());
		// Values come from parameterMap, which reads paramRows, so they are plain text. With no
		// selection the key is null, the map returns null, and the list stays empty.
		editorParamList.addListSelectionListener(e -> {
			editorValuesModel.clear();
			ParamData data = parameterMap().get(editorParamList.getSelectedValue());
			if (data != null)
				for (String v : data.getParamDataParameter().getValues())
					editorValuesModel.addElement(v);
		});
		JPanel lists = new JPanel(new java.awt.GridLayout(1, 2, 4, 0));
		JPanel params = new JPanel(new BorderLayout());
		params.add(new JScrollPane(editorParamList), BorderLayout.CENTER);
		params.add(smallButton("Insert Parameter", e -> insertParameter(editorParamList.getSelectedValue())), BorderLayout.SOUTH);
		params.setBorder(BorderFactory.createTitledBorder("Parameters"));
		JPanel values = new JPanel(new BorderLayout());
		values.add(new JScrollPane(editorValueList), BorderLayout.CENTER);
		values.add(smallButton("Insert Value", e -> insertValue(editorParamList.getSelectedValue(), editorValueList.getSelectedValue())),
				BorderLayout.SOUTH);
		values.setBorder(BorderFactory.createTitledBorder("Values"));
		lists.add(params);
		lists.add(values);
		lists.setPreferredSize(new java.awt.Dimension(280, 160));

		// Every typed character is consumed so the pane never inserts it on its own; typeKey alone
		// decides what enters the document.
		constraintPane.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				e.consume();
				typeKey(e.getKeyChar());
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// Ctrl+Space opens completion instead of typing a space.
				if (e.getKeyCode() == KeyEvent.VK_SPACE && e.isControlDown()) {
					e.consume();
					showCompletion();
				}
			}
		});
		constraintPane.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				// The manager's marker checks see the deletion's offset and length before the
				// recorded entries are trimmed or moved.
				ConstraintEditorManager.checkStartAndEndMarkers(e.getOffset(), e.getLength());
				ConstraintEditorManager.checkValueStartAndEndMarkers(e.getOffset(), e.getLength());
				// the entries the deleted text held go, and those after it move back
				int from = e.getOffset(), to = e.getOffset() + e.getLength();
				// An entry overlaps the deleted span when it starts before its end and ends after
				// its start. Example: entries 0-3 and 4-6, deleting 2 characters at 3 (span 3 to
				// 5): 0-3 stays because its end 3 is not after 3, 4-6 goes, and an entry at 5-8
				// would move back to 3-6.
				ConstraintEditorManager.getOrderedInserts().removeIf(d -> d.getStartPosition() < to && d.getEndPosition() > from);
				for (PositionData d : ConstraintEditorManager.getOrderedInserts()) {
					if (d.getStartPosition() >= to) {
						d.setStartPosition(d.getStartPosition() - e.getLength());
						d.setEndPosition(d.getEndPosition() - e.getLength());
					}
				}
			}

			// Nothing is done on insert here; only deletions adjust the recorded entries.
			public void insertUpdate(DocumentEvent e) {
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		JScrollPane paneScroll = new JScrollPane(constraintPane);
		paneScroll.setBorder(BorderFactory.createTitledBorder("Constraint (type it, or use the buttons; Ctrl+Space completes)"));
		paneScroll.setPreferredSize(new java.awt.Dimension(400, 70));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton add = new JButton("Add Constraint");
		add.addActionListener(e -> addConstraint());
		JButton remove = new JButton("Remove");
		remove.addActionListener(e -> removeConstraint(constraintTable.getSelectedRow()));
		buttons.add(add);
		buttons.add(remove);
		JPanel editor = new JPanel(new BorderLayout());
		editor.add(operators, BorderLayout.NORTH);
		editor.add(paneScroll, BorderLayout.CENTER);
		editor.add(buttons, BorderLayout.SOUTH);
		JPanel top = new JPanel(new BorderLayout());
		top.add(editor, BorderLayout.CENTER);
		top.add(lists, BorderLayout.EAST);
		JPanel tab = new JPanel(new BorderLayout());
		tab.add(top, BorderLayout.NORTH);
		tab.add(new JScrollPane(constraintTable), BorderLayout.CENTER);
		return tab;
	}

	/**
	 * Narrow margins keep the long row of operator buttons compact.
	 */
	private static JButton smallButton(String text, java.awt.event.ActionListener action) {
		JButton button = new JButton(text);
		button.setMargin(new Insets(1, 4, 1, 4));
		button.addActionListener(action);
		return button;
	}

	/** The input parameters of the table by name, as the constraint editor knows them. */
	private HashMap<String, ParamData> parameterMap() {
		// Output rows are left out, so they never appear in the editor. If two rows share a name,
		// the later one wins.
		HashMap<String, ParamData> rval = new HashMap<String, ParamData>();
		for (ParamData p : paramRows) {
			if (p.getInputOrOutput() == ParamData.INPUT_TYPE)
				rval.put(p.getParamName(), p);
		}
		return rval;
	}

	/**
	 * Pushes the current parameters into the manager's shared state before each insert, so it
	 * always sees the table as it is now. The cast holds because a JTextPane's default styled
	 * document is an AbstractDocument.
	 */
	private AbstractDocument editorDocument() {
		ConstraintEditorManager.setParameterMap(parameterMap());
		return (AbstractDocument) constraintPane.getDocument();
	}

	/**
	 * Runs an editor insert after its check; a refusal is shown in the info line and inserts
	 * nothing.
	 */
	private boolean editorInsert(EditorStep check, Runnable insert) {
		// Validators receive infoLabel and may write their own message; the exception's message is
		// shown only if the label is still unchanged, so a more specific message is not
		// overwritten.
		String before = infoLabel.getText();
		try {
			check.run();
		} catch (ConstraintValidationException e) {
			if (infoLabel.getText().equals(before))
				ConstraintValidator.displayError(infoLabel, " " + e.getMessage());
			return false;
		}
		insert.run();
		// The caret goes to the end after each insert, so the next insert follows it.
		constraintPane.setCaretPosition(constraintPane.getDocument().getLength());
		return true;
	}

	/**
	 * Like Runnable, except that it may throw the checked ConstraintValidationException.
	 */
	private interface EditorStep {
		void run() throws ConstraintValidationException;
	}

	/** A key typed in the editor: an operator, a bracket, a digit or part of a name or value. */
	public boolean typeKey(char c) {
		// Control characters insert nothing here and return false.
		if (Character.isISOControl(c))
			return false;
		String key = String.valueOf(c);
		AbstractDocument doc = editorDocument();
		if ("()".contains(key))
			return editorInsert(() -> ConstraintValidator.validateInput(key, doc, constraintPane, infoLabel),
					() -> ConstraintEditorManager.insertBracketByTyping(key, doc, constraintPane));
		if ("=!<>&|+-*/%".contains(key))
			return editorInsert(() -> ConstraintValidator.validateInput(key, doc, constraintPane, infoLabel),
					() -> ConstraintEditorManager.insertOperatorByTyping(key, doc, constraintPane, false));
		// A digit starts a number only while getLastEndPos() is negative; otherwise it falls
		// through and is inserted as part of a name or value.
		if (Character.isDigit(c) && ConstraintEditorManager.getLastEndPos() < 0)
			return editorInsert(() -> ConstraintValidator.validateInput(key, doc, constraintPane, infoLabel),
					() -> ConstraintEditorManager.insertNumberByTyping(key, doc, constraintPane));
		// a space only counts inside a quoted value
		if (c == ' ' && constraintPane.getText().chars().filter(ch -> ch == '"').count() % 2 == 0)
			return false;
		// Any other character goes in with no check step.
		return editorInsert(() -> { }, () -> ConstraintEditorManager.insertOtherByTyping(key, doc, constraintPane));
	}

	public boolean insertOperator(String op) {
		AbstractDocument doc = editorDocument();
		return editorInsert(() -> ConstraintValidator.validateOperatorAdded(op, doc, constraintPane, infoLabel),
				() -> ConstraintEditorManager.insertButtonOperator(op, doc, constraintPane));
	}

	public boolean insertBracket(String bracket) {
		AbstractDocument doc = editorDocument();
		return editorInsert(() -> ConstraintValidator.validateInput(bracket, doc, constraintPane, infoLabel),
				() -> ConstraintEditorManager.insertBraces(bracket, doc, constraintPane));
	}

	public boolean insertParameter(String name) {
		AbstractDocument doc = editorDocument();
		// parameterMap is built twice: once for this lookup and once more for the manager's
		// insert.
		ParamData data = parameterMap().get(name);
		if (data == null)
			return info("Select a parameter first.");
		return editorInsert(() -> ConstraintValidator.validateParameterAdded(data, doc, constraintPane, infoLabel),
				() -> ConstraintEditorManager.insertVariableByBtnClick(parameterMap(), name, doc, constraintPane));
	}

	/** Inserts a value of the parameter, quoted unless it is a number or a boolean. */
	public boolean insertValue(String paramName, String value) {
		AbstractDocument doc = editorDocument();
		HashMap<String, ParamData> map = parameterMap();
		ParamData data = map.get(paramName);
		if (data == null || value == null)
			return info("Select a parameter and one of its values first.");
		// Only Enum values get quotes, so red becomes "red", while Boolean and Number values go in
		// bare. The validator gets the unquoted value and the insert gets the quoted text.
		String text = data.getParamType() == ParamData.PARAM_TYPE_ENUM ? "\"" + value + "\"" : value;
		return editorInsert(() -> ConstraintValidator.validateVariableValueAdded(map, data, value, doc, constraintPane, infoLabel),
				() -> ConstraintEditorManager.insertVarValueByBtnClick(text, doc, constraintPane));
	}

	public void clearEditor() {
		// Emptying the text fires removeUpdate against the old buffers before they are cleared, so
		// the order of these two calls matters.
		constraintPane.setText("");
		ConstraintEditorManager.clearEditorBuffers();
		info(null);
	}

	/**
	 * Opens the completion popup at the caret: the parameters, and after a parameter and an
	 * operator the values of that parameter beside them.
	 */
	public void showCompletion() {
		ArrayList<ParamData> inputs = new ArrayList<ParamData>();
		for (ParamData p : paramRows) {
			if (p.getInputOrOutput() == ParamData.INPUT_TYPE)
				inputs.add(p);
		}
		PositionData last = ConstraintValidator.getLastAddedText();
		// The entry just before the last one in the manager's ordered list.
		int size = ConstraintEditorManager.getOrderedInserts().size();
		PositionData before = ConstraintEditorManager.getDataAtPosition(size - 2);
		int index = -1;
		// Values are offered only when the last added text has type 3 and the entry before it has
		// type 0; otherwise index stays -1.
		if (last != null && last.getTextType() == 3 && before != null && before.getTextType() == 0) {
			// No break, so if a name repeats, the last matching position is kept.
			for (int i = 0; i < inputs.size(); i++) {
				if (inputs.get(i).getParamName().equals(before.getText()))
					index = i;
			}
		}
		// The flag tells the popup whether a parameter index was found.
		CustomViewImpl.get().showView(this, constraintPane, inputs, index != -1, index);
	}

	/** Shows a refusal, or clears the info line with null; returns false for a refusal. */
	private boolean info(String message) {
		infoLabel.setText(message == null ? " " : message);
		// Returning true only for null lets each caller end with return info(...).
		return message == null;
	}

	public String getInfo() {
		// Trimming turns the single-space placeholder into an empty string.
		return infoLabel.getText().trim();
	}

	private static List<String> split(String text) {
		ArrayList<String> rval = new ArrayList<String>();
		// Blank pieces are dropped and the rest trimmed: "a, ,b," gives [a, b], and an empty field
		// gives an empty list.
		for (String v : text.split(",")) {
			if (!v.trim().isEmpty())
				rval.add(v.trim());
		}
		return rval;
	}

	/** Adds the parameter typed in the fields to the table, or tells why not. */
	public boolean addParameter() {
		String name = paramNameField.getText().trim();
		// Example: speed_2 passes, while 2speed and my-speed are refused.
		if (!name.matches("[A-Za-z_][A-Za-z0-9_]*"))
			return info("A parameter name starts with a letter or \"_\" and holds only letters, digits and \"_\".");
		for (ParamData p : paramRows) {
			// Names are compared without the "out:" prefix, so an input and an output cannot share
			// a name.
			if (plainName(p).equals(name))
				return info("Parameter " + name + " is already in the table.");
		}
		String type = (String) typeCombo.getSelectedItem();
		List<String> values;
		int paramType;
		switch (type) {
		case "Boolean":
			values = Arrays.asList("true", "false");
			paramType = ParamData.PARAM_TYPE_BOOL;
			break;
		case "Range":
			try {
				// Example: 2 to 4 gives the values 2, 3 and 4, and equal bounds give a single
				// value.
				int from = Integer.parseInt(rangeFromField.getText().trim());
				int to = Integer.parseInt(rangeToField.getText().trim());
				if (to < from)
					return info("The range must not end before it starts.");
				values = new ArrayList<String>();
				for (int v = from; v <= to; v++)
					values.add(String.valueOf(v));
			} catch (NumberFormatException e) {
				return info("A range needs whole numbers.");
			}
			paramType = ParamData.PARAM_TYPE_INT;
			break;
		// Enum and Number take their values from the comma list.
		default:
			values = split(valuesField.getText());
			paramType = type.equals("Number") ? ParamData.PARAM_TYPE_INT : ParamData.PARAM_TYPE_ENUM;
			if (values.isEmpty())
				return info("Parameter " + name + " needs values.");
		}
		List<String> invalid = split(invalidValuesField.getText());
		List<String> base = split(baseChoicesField.getText());
		// Values first, then invalid values; the checks below run in that order, so the first
		// failing entry is the one reported.
		ArrayList<String> all = new ArrayList<String>(values);
		all.addAll(invalid);
		for (String v : all) {
			// Invalid values are exempt from the number check: for a Number with values 1,2 the
			// invalid value abc passes, but abc among the values is refused.
			if (paramType == ParamData.PARAM_TYPE_INT && !v.matches("-?\\d+") && !invalid.contains(v))
				return info("Value " + v + " is not a number.");
			if (v.contains("\"") || v.contains("\\"))
				return info("Value " + v + " holds a reserved character.");
			// Example: values a,b with invalid b gives a,b,b, so b is reported as given twice.
			if (all.indexOf(v) != all.lastIndexOf(v))
				return info("Value " + v + " is given twice.");
		}
		// Base choices must come from the valid values; an invalid value is refused as a base
		// choice.
		for (String v : base) {
			if (!values.contains(v))
				return info("Base choice " + v + " is not a value of " + name + ".");
		}
		boolean output = outputCheckBox.isSelected();
		if (output && (!invalid.isEmpty() || !base.isEmpty()))
			return info("An output parameter has no base choices or invalid values.");
		ParamData data = new ParamData();
		// Example: output speed is stored as "out:speed", and its plain name goes to
		// outputParamName.
		data.setParamName(output ? "out:" + name : name);
		data.setParamType(paramType);
		data.setRange(type.equals("Range"));
		// The stored value text includes the invalid values: values 1,2 with invalid 9 give
		// "[1,2,9]".
		data.setParamValue("[" + String.join(",", all) + "]");
		data.setBaseChoiceValues(new Vector<String>(base));
		data.setInvalidValues(new Vector<String>(invalid));
		data.setInputOrOutput(output ? ParamData.OUTPUT_TYPE : ParamData.INPUT_TYPE);
		data.setOutputParamName(output ? name : null);
		addRow(data);
		paramNameField.setText("");
		// Boolean keeps "true,false" in the field to match what typeChanged shows.
		valuesField.setText(type.equals("Boolean") ? "true,false" : "");
		baseChoicesField.setText("");
		invalidValuesField.setText("");
		return info(null);
	}

	private static ParamData copyOf(ParamData data) {
		ParamData rval = new ParamData();
		rval.setParamName(data.getParamName());
		rval.setParamType(data.getParamType());
		rval.setRange(data.isRange());
		rval.setParamValue(data.getParamValue());
		// Null lists become empty ones, so later code can iterate them without checks.
		rval.setBaseChoiceValues(data.getBaseChoiceValues() == null ? new Vector<String>() : data.getBaseChoiceValues());
		rval.setInvalidValues(data.getInvalidValues() == null ? new Vector<String>() : data.getInvalidValues());
		rval.setInputOrOutput(data.getInputOrOutput());
		rval.setOutputParamName(data.getOutputParamName());
		return rval;
	}

	private static String plainName(ParamData p) {
		// Drops the four characters of "out:": "out:speed" gives "speed".
		return p.getParamName().startsWith("out:") ? p.getParamName().substring(4) : p.getParamName();
	}

	/** Adds a row to the parameter table and keeps a plain copy of it. */
	private void addRow(ParamData data) {
		// Appending to both paramRows and the table keeps their indices equal, which
		// removeParameter relies on.
		paramRows.add(copyOf(data));
		// the table's row is a copy of its own, since the table turns its values into HTML
		paramTableModel.addRow(copyOf(data));
		// Only input names go to the shared list model, so outputs appear in neither the relation
		// list nor the editor list.
		if (data.getInputOrOutput() == ParamData.INPUT_TYPE)
			relationParamsModel.addElement(data.getParamName());
	}

	/** Removes a parameter row, with the relations and constraints that name it. */
	public boolean removeParameter(int row) {
		// Also catches -1 from an empty selection.
		if (row < 0 || row >= paramRows.size())
			return info("Select a parameter to remove.");
		String name = plainName(paramRows.remove(row));
		// The data vector is changed directly, so the table must be told with
		// fireTableDataChanged.
		paramTableModel.getDataVector().remove(row);
		paramTableModel.fireTableDataChanged();
		// For an output parameter the name is not in the list, and nothing is removed.
		relationParamsModel.removeElement(name);
		// Runs backwards so removing a row does not shift rows that are still to be checked.
		for (int i = relationTableModel.getRowCount() - 1; i >= 0; i--) {
			RelationTableData r = (RelationTableData) relationTableModel.getDataVector().get(i);
			if (r.getParams().contains(name))
				removeRelation(i);
		}
		ArrayList<Parameter> inputs = inputParameters();
		for (int i = constraintTableModel.getRowCount() - 1; i >= 0; i--) {
			try {
				// Each constraint is parsed again against the remaining inputs. One that names the
				// removed parameter, or fails to parse for any other reason, throws and is
				// removed.
				new Constraint(((Constraint) constraintTableModel.getDataVector().get(i)).getText(), inputs).getExpression();
			} catch (IllegalArgumentException e) {
				removeConstraint(i);
			}
		}
		return info(null);
	}

	/** The input parameters of the table, with IDs in table order. */
	private ArrayList<Parameter> inputParameters() {
		ArrayList<Parameter> rval = new ArrayList<Parameter>();
		for (ParamData p : paramRows) {
			if (p.getInputOrOutput() == ParamData.INPUT_TYPE) {
				// IDs are renumbered from 0 on every call: rows a, out:b, c give a the ID 0 and c
				// the ID 1. The ID is set before getParamDataParameter is called.
				p.setId(rval.size());
				rval.add(p.getParamDataParameter());
			}
		}
		return rval;
	}

	/** Adds a relation over the parameters selected in the list, or tells why not. */
	public boolean addRelation() {
		List<String> names = relationParamsList.getSelectedValuesList();
		int strength = (Integer) strengthCombo.getSelectedItem();
		if (names.size() < 2)
			return info("A relation needs at least two parameters.");
		// Example: strength 3 with two selected names is refused.
		if (strength > names.size())
			return info("The strength " + strength + " is larger than the number of parameters, " + names.size() + ".");
		RelationTableData data = new RelationTableData();
		data.setStrength(String.valueOf(strength));
		for (String n : names)
			data.addParam(n);
		data.setParamName(String.join(",", names));
		for (Object o : relationTableModel.getDataVector()) {
			RelationTableData r = (RelationTableData) o;
			// Rows with no strength are skipped here, as they are in addSystem.
			if (r.getStrength() != null && r.getStrength().equals(data.getStrength()) && r.getParams().equals(data.getParams()))
				return info("This relation is already in the table.");
		}
		relationTableModel.addRow(data);
		return info(null);
	}

	public boolean removeRelation(int row) {
		if (row < 0 || row >= relationTableModel.getRowCount())
			return info("Select a relation to remove.");
		relationTableModel.getDataVector().remove(row);
		relationTableModel.fireTableDataChanged();
		return info(null);
	}

	/** Adds the typed constraint if the constraint language takes it, or tells why not. */
	public boolean addConstraint() {
		String text = constraintPane.getText().trim();
		if (text.isEmpty())
			return info("Type a constraint first.");
		Constraint constraint;
		try {
			// The inner parse against all inputs finds which parameters the text uses; the outer
			// one is rebuilt over just those. getExpression forces the parse, so bad text throws
			// here.
			constraint = new Constraint(text, new Constraint(text, inputParameters()).getUsedParams());
			constraint.getExpression();
		} catch (IllegalArgumentException e) {
			return info(e.getMessage());
		}
		for (Object o : constraintTableModel.getDataVector()) {
			// Duplicates are found by exact text after trimming, so the same constraint with other
			// spacing is not caught.
			if (text.equals(((Constraint) o).getText()))
				return info("This constraint is already in the table.");
		}
		constraintTableModel.addRow(constraint);
		// Emptying the editor also resets its buffers for the next constraint.
		clearEditor();
		return info(null);
	}

	public boolean removeConstraint(int row) {
		if (row < 0 || row >= constraintTableModel.getRowCount())
			return info("Select a constraint to remove.");
		constraintTableModel.getDataVector().remove(row);
		constraintTableModel.fireTableDataChanged();
		return info(null);
	}

	/** Fills the form from a system in the tree. */
	private void fill(TreeNode node) {
		systemNameField.setText(Util.getRealSystemName(node.toString()));
		// The result holds three lists, in order: parameters, relations and constraints.
		ArrayList container = SystemDataProcessor.saveSystemToTable(node);
		for (Object o : (ArrayList) container.get(0))
			addRow((ParamData) o);
		for (Object o : (ArrayList) container.get(1))
			relationTableModel.addRow((RelationTableData) o);
		for (Object o : (ArrayList) container.get(2))
			constraintTableModel.addRow(new Constraint(((Constraint) o).getText(), null));
	}

	/**
	 * Checks the whole system and hands it to the main window, in place of the modified one.
	 * @return whether the system was added
	 */
	public boolean addSystem() {
		String name = systemNameField.getText().trim();
		if (name.isEmpty())
			return info("The system name must not be empty.");
		if (owner.hasSystem(name, nodeToModify))
			return info("A system named " + name + " is open already.");
		ArrayList<Parameter> inputs = new ArrayList<Parameter>();
		ArrayList<Parameter> outputs = new ArrayList<Parameter>();
		HashMap<String, Parameter> byName = new HashMap<String, Parameter>();
		// Copies keep the SUTData's parameters apart from the form's; byName maps each input name
		// to its copy.
		for (Parameter p : inputParameters()) {
			Parameter copy = copy(p, p.getName());
			inputs.add(copy);
			byName.put(copy.getName(), copy);
		}
		for (ParamData p : paramRows) {
			if (p.getInputOrOutput() == ParamData.OUTPUT_TYPE) {
				// Outputs are named without the "out:" prefix.
				Parameter out = copy(p.getParamDataParameter(), plainName(p));
				out.setOutputParamname(plainName(p));
				out.setInputOrOutput(ParamData.OUTPUT_TYPE);
				outputs.add(out);
			}
		}
		if (inputs.isEmpty())
			return info("The system needs at least one input parameter.");
		ArrayList<Relation> relations = new ArrayList<Relation>();
		for (Object o : relationTableModel.getDataVector()) {
			RelationTableData r = (RelationTableData) o;
			if (r.getStrength() == null)
				continue;
			ArrayList<Parameter> members = new ArrayList<Parameter>();
			// Relation names come from the input list, so each one is expected to be a key of
			// byName.
			for (String n : r.getParams())
				members.add(byName.get(n));
			relations.add(new Relation(Integer.parseInt(r.getStrength()), members));
		}
		ArrayList<Constraint> constraints = new ArrayList<Constraint>();
		for (Object o : constraintTableModel.getDataVector()) {
			String text = ((Constraint) o).getText();
			if (text == null || text.trim().isEmpty())
				continue;
			try {
				// Parsed again against the copied inputs, so the stored constraints refer to the
				// same objects as the system's parameters.
				Constraint c = new Constraint(text, new Constraint(text, inputs).getUsedParams());
				c.getExpression();
				constraints.add(c);
			} catch (IllegalArgumentException e) {
				return info(e.getMessage());
			}
		}
		SUTData data = new SUTData();
		data.setSystemName(name);
		// Inputs come first, then outputs.
		ArrayList<Parameter> all = new ArrayList<Parameter>(inputs);
		all.addAll(outputs);
		data.setParameters(all);
		data.setOutputParameters(outputs);
		data.setRelations(relations);
		data.setConstraints(constraints);
		data.setSysParamMap(byName);
		// Success is the exact string "Verified"; any other message is shown without its trailing
		// retry advice.
		String msg = SystemDataProcessor.VerifyInputFileValidity(Util.convertToSUT(data));
		if (!"Verified".equals(msg))
			return info(msg.replace("\nPlease modify the file and retry.", ""));
		owner.putSystem(data, nodeToModify);
		return info(null);
	}

	/** A parameter of its own, since a ParamData hands out the same one each time. */
	private static Parameter copy(Parameter p, String name) {
		Parameter rval = new Parameter(name);
		rval.setID(p.getID());
		rval.setType(p.getParamType());
		// Each list is put into a new ArrayList, and the ID is kept from the source.
		rval.setValues(new ArrayList<String>(p.getValues()));
		rval.setInvalidValues(new ArrayList<String>(p.getInvalidValues()));
		rval.setBaseChoiceValues(new ArrayList<String>(p.getBaseChoiceValues()));
		return rval;
	}

	/** The text without the markup the tables add, entities decoded. */
	public String removeHtmlData(String origStr) {
		// Only these exact tags are removed, and entities are decoded afterwards:
		// "<html><b>a&amp;b</b></html>" gives "a&b". A decoded "<b>" inside the text therefore
		// stays.
		String rval = origStr.replace("<html>", "").replace("</html>", "").replace("<b>", "").replace("</b>", "")
				.replace("<font color=\"red\">", "").replace("</font>", "");
		return StringEscapeUtils.unescapeHtml4(rval);
	}
}
