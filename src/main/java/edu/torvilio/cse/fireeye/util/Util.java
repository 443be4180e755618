package edu.torvilio.cse.fireeye.util;

import edu.torvilio.cse.fireeye.common.Constraint;
import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.common.Relation;
import edu.torvilio.cse.fireeye.common.SUT;
import edu.torvilio.cse.fireeye.data.SUTData;
import edu.torvilio.cse.fireeye.gui.model.ParamData;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Small helpers shared by the engine and the GUI.
 */
public class Util {

	/** Stops the current operation: throws an unchecked exception with the message. */
	public static void abort(String msg) {
		throw new RuntimeException(msg);
	}

	public static boolean isPrime(int n) {
		if (n < 2)
			return false;
		for (int i = 2; i * i <= n; i++) {
			if (n % i == 0)
				return false;
		}
		return true;
	}

	public static boolean isNumeric(String s) {
		if (isBlank(s))
			return false;
		try {
			// Double.parseDouble also takes forms such as "1e3", "NaN" and "Infinity".
			Double.parseDouble(s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** The list without arrays equal to an earlier one. */
	public static ArrayList<int[]> removeRedundantIntArrayElements(ArrayList<int[]> list) {
		ArrayList<int[]> rval = new ArrayList<int[]>();
		// Quadratic in list size. The first of equal arrays is kept, in the original order.
		for (int[] a : list) {
			boolean seen = false;
			for (int[] b : rval) {
				if (Arrays.equals(a, b)) {
					seen = true;
					break;
				}
			}
			if (!seen)
				rval.add(a);
		}
		return rval;
	}

	/** The system name in a tree label such as "[SYSTEM-name]"; other text is returned as it is. */
	public static String getRealSystemName(String label) {
		if (label != null && label.startsWith("[SYSTEM-") && label.endsWith("]"))
			return label.substring("[SYSTEM-".length(), label.length() - 1);
		return label;
	}

	/** The strength in a relation label such as "[2, (A, B)]". */
	public static String getRelationStrengthFromString(String label) {
		// "[2, (A, B)]" gives "2". Without '[' and ',' the substring throws.
		return label.substring(label.indexOf('[') + 1, label.indexOf(',')).trim();
	}

	/** The parameter names in a relation label such as "[2, (A, B)]". */
	public static String[] getParamsArray(String label) {
		// "[2, (A, B)]" gives [A, B].
		String names = label.substring(label.indexOf('(') + 1, label.lastIndexOf(')'));
		String[] rval = names.split(",");
		for (int i = 0; i < rval.length; i++)
			rval[i] = rval[i].trim();
		return rval;
	}

	/** The parameter names joined by the separator. */
	public static String getDelimiterSeparatedString(ArrayList<Parameter> params, String separator) {
		StringBuffer rval = new StringBuffer();
		for (Parameter p : params) {
			if (rval.length() > 0)
				rval.append(separator);
			rval.append(p.getName());
		}
		return rval.toString();
	}

	/** The values in a parameter table cell such as "[a,b]". */
	public static String[] splitParamTableValues(String cell) {
		String s = cell.trim();
		// "[]" and "[ ]" give an empty array, and "[a, b]" gives [a, b].
		if (s.startsWith("["))
			s = s.substring(1);
		if (s.endsWith("]"))
			s = s.substring(0, s.length() - 1);
		if (s.trim().isEmpty())
			return new String[0];
		String[] rval = s.split(",");
		for (int i = 0; i < rval.length; i++)
			rval[i] = rval[i].trim();
		return rval;
	}

	/**
	 * The engine's system for the GUI's data: the parameters that are not output parameters are
	 * the inputs.
	 */
	public static SUT convertToSUT(SUTData data) {
		ArrayList<Parameter> inputs = new ArrayList<Parameter>();
		for (Parameter p : data.getParameters()) {
			// An input must both be outside the output list and be marked INPUT_TYPE.
			if (!data.getOutputParameters().contains(p) && p.getInputOrOutput() == ParamData.INPUT_TYPE)
				inputs.add(p);
		}
		// New lists are made, so adding to the system's relations or constraints leaves the data's
		// lists as they are. The elements are shared.
		return new SUT(data.getSystemName(), inputs, data.getOutputParameters(),
				new ArrayList<Relation>(data.getRelations()), new ArrayList<Constraint>(data.getConstraints()));
	}

	/** True for a whole value list in HTML, such as "<html>[<b>a</b>,b]</html>". */
	public static boolean isHtmlDataAsValuesDomain(String text) {
		return text.startsWith("<html>");
	}

	/** True for a value shown bold as a base choice: "<b>a</b>". */
	public static boolean isMarkedAsBaseChoice(String text) {
		return text.startsWith("<b>") && text.endsWith("</b>");
	}

	public static String removeBaseChoiceMarker(String text) {
		// Call only after isMarkedAsBaseChoice. Shorter text throws.
		return text.substring("<b>".length(), text.length() - "</b>".length());
	}

	/** True for a value shown red as invalid: "<font color=\"red\">a</font>". */
	public static boolean isMarkedAsInvalid(String text) {
		return text.startsWith("<font color=\"red\">") && text.endsWith("</font>");
	}

	public static String removeInvalidMarker(String text) {
		return text.substring("<font color=\"red\">".length(), text.length() - "</font>".length());
	}
}
