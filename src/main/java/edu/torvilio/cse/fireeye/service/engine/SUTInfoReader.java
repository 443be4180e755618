/*
 * Builds an SUT from a sectioned text file in one pass over the lines, then a second pass over the
 * stored constraint lines. The constructor tracks the current section and hands each content line
 * to the matching reader: readParameter and readRelation add to the SUT at once, while constraint
 * lines are only collected. Constraints are parsed after the whole file is read, so they can name
 * parameters declared anywhere in it; relations, by contrast, can only name parameters declared
 * above them. Each error is an IllegalArgumentException whose message starts with the offending
 * line number.
 */
package edu.torvilio.cse.fireeye.service.engine;

import edu.torvilio.cse.fireeye.common.Constraint;
import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.common.Relation;
import edu.torvilio.cse.fireeye.common.SUT;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads a system from a text file in sections, as the README shows:
 * <pre>
 * [System]
 * Name: Shop
 * [Parameter]
 * OS (enum): Windows, Linux; base: Linux; invalid: DOS
 * RAM (int): 1, 2, 4
 * HasGPU (boolean): true, false
 * [Relation]
 * R1: (OS, RAM, 2)
 * [Constraint]
 * OS = "Windows" => RAM > 1
 * </pre>
 * Blank lines and lines starting with # or -- are skipped; [Group] and [Misc] sections are read
 * over. A malformed line throws IllegalArgumentException naming its line.
 */
public class SUTInfoReader {
	private SUT sut = new SUT();

	public SUTInfoReader(String path) {
		// The empty section means a content line before any header falls to the default case and
		// is refused.
		String section = "";
		ArrayList<String> constraintLines = new ArrayList<String>();
		ArrayList<Integer> constraintLineNums = new ArrayList<Integer>();
		int lineNum = 0;
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			String line;
			while ((line = reader.readLine()) != null) {
				lineNum++;
				line = line.trim();
				// The line is trimmed first, so an indented comment is skipped too.
				if (line.isEmpty() || line.startsWith("#") || line.startsWith("--"))
					continue;
				if (line.startsWith("[") && line.endsWith("]")) {
					// Headers are case-insensitive and may have inner spaces: "[ Parameter ]"
					// becomes "parameter".
					section = line.substring(1, line.length() - 1).trim().toLowerCase();
					if (!section.matches("system|parameter|relation|constraint|group|misc"))
						throw error(lineNum, "unknown section " + line);
					continue;
				}
				switch (section) {
				case "system":
					if (!line.toLowerCase().startsWith("name:"))
						throw error(lineNum, "expected \"Name: ...\"");
					// substring(5) drops "Name:" in any case; a later Name line replaces the
					// earlier one.
					sut.setName(line.substring(5).trim());
					break;
				case "parameter":
					readParameter(line, lineNum);
					break;
				case "relation":
					readRelation(line, lineNum);
					break;
				case "constraint":
					constraintLines.add(line);
					constraintLineNums.add(lineNum);
					break;
				case "group":
				case "misc":
					break;
				default:
					throw error(lineNum, "a section header such as [System] is expected first");
				}
			}
		} catch (IOException e) {
			// Read failures carry the path but no line number.
			throw new IllegalArgumentException("Cannot read " + path + ": " + e.getMessage());
		}
		for (int i = 0; i < constraintLines.size(); i++) {
			try {
				// Each constraint is parsed twice: first against all parameters to learn which it
				// uses, then again with just those. An IllegalArgumentException from either parse
				// is rethrown with the constraint's own line.
				Constraint all = new Constraint(constraintLines.get(i), sut.getParams());
				sut.addConstraint(new Constraint(constraintLines.get(i), all.getUsedParams()));
			} catch (IllegalArgumentException e) {
				throw error(constraintLineNums.get(i), e.getMessage());
			}
		}
	}

	private static IllegalArgumentException error(int lineNum, String msg) {
		return new IllegalArgumentException("Line " + lineNum + ": " + msg);
	}

	/** name (type): values[; base: values][; invalid: values] */
	private void readParameter(String line, int lineNum) {
		// The colon is searched only after the ')', so for "RAM (int): 1, 2" open is 4, close 8
		// and colon 9.
		int open = line.indexOf('('), close = line.indexOf(')'), colon = line.indexOf(':', close + 1);
		// The line is trimmed, so open > 0 guarantees a non-blank name.
		if (open <= 0 || close < open || colon < 0)
			throw error(lineNum, "expected \"name (type): values\"");
		Parameter p = new Parameter(line.substring(0, open).trim());
		if (sut.getParam(p.getName()) != null)
			throw error(lineNum, "parameter " + p.getName() + " is defined twice");
		String type = line.substring(open + 1, close).trim().toLowerCase();
		switch (type) {
		case "int": case "number":
			p.setType(Parameter.PARAM_TYPE_INT);
			break;
		case "enum":
			p.setType(Parameter.PARAM_TYPE_ENUM);
			break;
		case "boolean": case "bool":
			p.setType(Parameter.PARAM_TYPE_BOOL);
			break;
		default:
			throw error(lineNum, "unknown type " + type);
		}
		// For "Windows, Linux; base: Linux" parts are "Windows, Linux" and " base: Linux"; every
		// part after the first must be base: or invalid:.
		String[] parts = line.substring(colon + 1).split(";");
		p.getValues().addAll(list(parts[0]));
		for (int i = 1; i < parts.length; i++) {
			String part = parts[i].trim();
			if (part.toLowerCase().startsWith("base:"))
				p.getBaseChoiceValues().addAll(list(part.substring(5)));
			else if (part.toLowerCase().startsWith("invalid:"))
				p.getInvalidValues().addAll(list(part.substring(8)));
			else
				throw error(lineNum, "expected \"base:\" or \"invalid:\" after ';'");
		}
		if (p.getValues().isEmpty())
			throw error(lineNum, "parameter " + p.getName() + " has no values");
		for (String v : p.getValues()) {
			// Int values allow a sign and a decimal fraction ("-3", "2.5", not "1e3"); bool takes
			// only lowercase true or false; enum takes anything. Only the main values are checked,
			// not the invalid ones.
			boolean ok = p.getParamType() == Parameter.PARAM_TYPE_INT ? v.matches("-?\\d+(\\.\\d+)?")
					: p.getParamType() != Parameter.PARAM_TYPE_BOOL || v.matches("true|false");
			if (!ok)
				throw error(lineNum, "value " + v + " does not fit type " + type);
		}
		for (String v : p.getBaseChoiceValues()) {
			if (p.getIndex(v) == -1)
				throw error(lineNum, "base choice " + v + " is not a value of " + p.getName());
		}
		// The ID is the count before adding, so parameters get 0, 1, 2… in file order.
		p.setID(sut.getNumOfParams());
		sut.addParam(p);
	}

	private static ArrayList<String> list(String text) {
		ArrayList<String> rval = new ArrayList<String>();
		// Items are trimmed and empty ones dropped: " a, ,b," gives [a, b]; duplicates are kept.
		for (String v : text.split(",")) {
			if (!v.trim().isEmpty())
				rval.add(v.trim());
		}
		return rval;
	}

	/** name: (p1, p2, ..., strength) */
	private void readRelation(String line, int lineNum) {
		// Text before '(' is not read, so the relation name has no effect.
		int open = line.indexOf('('), close = line.lastIndexOf(')');
		if (open < 0 || close < open)
			throw error(lineNum, "expected \"name: (p1, p2, ..., strength)\"");
		ArrayList<String> items = list(line.substring(open + 1, close));
		if (items.size() < 2)
			throw error(lineNum, "a relation needs parameters and a strength");
		int strength;
		try {
			// The last item is the strength: "(OS, RAM, 2)" gives strength 2 over OS and RAM.
			strength = Integer.parseInt(items.remove(items.size() - 1));
		} catch (NumberFormatException e) {
			throw error(lineNum, "the strength must be a number");
		}
		ArrayList<Parameter> relParams = new ArrayList<Parameter>();
		for (String name : items) {
			Parameter p = sut.getParam(name);
			if (p == null)
				throw error(lineNum, "unknown parameter " + name);
			relParams.add(p);
		}
		// Strength must lie from 1 to the parameter count; "(OS, RAM, 3)" is refused.
		if (strength < 1 || strength > relParams.size())
			throw error(lineNum, "the strength must be between 1 and the number of parameters");
		sut.addRelation(new Relation(strength, relParams));
	}

	public SUT getSUT() {
		return sut;
	}
}
