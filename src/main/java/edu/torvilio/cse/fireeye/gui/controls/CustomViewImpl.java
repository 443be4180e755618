package edu.torvilio.cse.fireeye.gui.controls;

import edu.torvilio.cse.fireeye.gui.SystemForm;
import edu.torvilio.cse.fireeye.gui.model.ParamData;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextPane;

/**
 * The completion popup of the constraint editor: the system's parameters, and in value mode the
 * chosen parameter's values; a click inserts into the editor through its form.
 */
public class CustomViewImpl {
	/**
	 * One popup is shared by every form; each showView takes it over.
	 */
	private static CustomViewImpl instance;
	private CustomPopup popup = new CustomPopup();
	private SystemForm form;
	private List<CustomDisplayItem> items = new ArrayList<CustomDisplayItem>();

	public static CustomViewImpl get() {
		if (instance == null)
			instance = new CustomViewImpl();
		return instance;
	}

	/**
	 * Opens the popup at the pane's caret with the parameters; in value mode the values of the
	 * parameter at selectIndex (the first for -1) show beside them.
	 */
	public void showView(SystemForm form, JTextPane pane, List<ParamData> params, boolean valueMode, int selectIndex) {
		this.form = form;
		// The items are replaced before the empty check. With no parameters, an open popup stays
		// as it was.
		items = new ArrayList<CustomDisplayItem>();
		for (ParamData p : params)
			items.add(new ParameterValueItem(p));
		if (items.isEmpty())
			return;
		// Hide first, so the popup reopens at the new caret position.
		popup.hide();
		popup.setLayout(new CustomLayout(pane));
		popup.show(items, "Parameters", null, selectIndex, valueMode);
	}

	public CustomPopup getPopup() {
		return popup;
	}

	/** Shows the values of the parameter at index beside the parameters. */
	public void addValuesForSelectedParam(int index) {
		// This uses the items of the last showView.
		popup.show(items, "Parameters", null, index, true);
	}

	public void addParamToEditor(ParamData data) {
		// The form is the one from the last showView; before any showView it is null.
		form.insertParameter(data.getParamName());
	}

	public void addValueToEditor(ParamData data, String value) {
		form.insertValue(data.getParamName(), value);
	}

	public void hideView() {
		popup.hide();
	}
}
