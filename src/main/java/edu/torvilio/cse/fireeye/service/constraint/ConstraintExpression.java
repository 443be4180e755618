/*
 * Turns constraint text into a typed expression tree and evaluates it. The nested Parser splits
 * the text into tokens and then descends through one method per precedence level. Each level
 * builds nodes and checks operand types, so type errors surface at parse time. parse then insists
 * that every token was consumed and that the result is a condition. evaluate walks the tree with a
 * map from parameter names to value text and converts each value through typeOf.
 */
package edu.torvilio.cse.fireeye.service.constraint;

import edu.torvilio.cse.fireeye.common.Parameter;

import java.util.ArrayList;
import java.util.Map;

/**
 * The constraint language, parsed once and used by Constraint.eval, the forbidden tuples and the
 * solver. From the lowest precedence: =>, || (or |), && (or &), unary !, the comparisons
 * = == != < > <= >=, + -, * / %, unary minus; parentheses group. Operands are parameter names,
 * numbers, true and false, and "quoted" values. A bare boolean parameter means it is true.
 */
public class ConstraintExpression {
	/**
	 * Type codes are fixed at parse time; evaluate casts operands based on them without checking
	 * again.
	 */
	public static final int NUM = 0, STR = 1, BOOL = 2;
	/**
	 * The tokenizer takes the first entry that matches, so each two-character operator comes
	 * before its one-character prefix; "a<=b" yields "<=" rather than "<" followed by "=".
	 */
	private static final String[] OPERATORS = {"=>", "||", "&&", "==", "!=", "<=", ">=",
		"|", "&", "!", "=", "<", ">", "+", "-", "*", "/", "%", "(", ")"};

	/** An operator, or null for a leaf. */
	String op;
	ConstraintExpression left, right;
	/** A leaf's literal: Double, Boolean or String. */
	Object literal;
	/** A leaf's parameter. */
	Parameter param;
	/** NUM, STR or BOOL. */
	int type;

	/**
	 * Nodes are created only by node and primary, so every node gets its type from the parser.
	 */
	private ConstraintExpression() {
	}

	/**
	 * Parses the text against the parameters it may name; a parse error, an unknown parameter or
	 * value, or a type mismatch throws IllegalArgumentException with its message.
	 */
	public static ConstraintExpression parse(String text, ArrayList<Parameter> params) {
		Parser parser = new Parser(text, params);
		ConstraintExpression rval = parser.implies();
		// Leftover tokens are rejected. For "a = 1 )", parsing stops at ")" and the error names
		// that token.
		if (parser.pos < parser.tokens.size())
			throw new IllegalArgumentException("Unexpected \"" + parser.tokens.get(parser.pos) + "\" in constraint: " + text);
		if (rval.type != BOOL)
			throw new IllegalArgumentException("The constraint is not a condition: " + text);
		return rval;
	}

	/** Adds the parameters this expression names to the list, once each. */
	public void collectParams(ArrayList<Parameter> used) {
		// contains relies on Parameter equality, so a parameter named twice is added only once.
		if (param != null && !used.contains(param))
			used.add(param);
		if (left != null)
			left.collectParams(used);
		if (right != null)
			right.collectParams(used);
	}

	/** The type a parameter's values have; its invalid values do not count. */
	static int typeOf(Parameter p) {
		// A parameter is NUM only if every one of its values that is not also listed as invalid
		// parses as a number. Values "1", "2", "x" give NUM when "x" is invalid, and STR
		// otherwise.
		if (p.getParamType() == Parameter.PARAM_TYPE_BOOL)
			return BOOL;
		if (p.getParamType() == Parameter.PARAM_TYPE_ENUM)
			return STR;
		for (String v : p.getValues()) {
			try {
				Double.parseDouble(v);
			} catch (NumberFormatException e) {
				if (!p.getInvalidValues().contains(v))
					return STR;
			}
		}
		return NUM;
	}

	/** A parameter value as the evaluator sees it. */
	static Object valueOf(Parameter p, String value) {
		switch (typeOf(p)) {
		case NUM:
			// The value text of a NUM parameter must parse, otherwise a NumberFormatException
			// propagates.
			return Double.valueOf(value);
		case BOOL:
			// Boolean.valueOf yields true only for "true" in any case; any other text yields
			// false.
			return Boolean.valueOf(value.trim());
		default:
			return value;
		}
	}

	/**
	 * Evaluates with the values named in env (parameter name to value text); an unbound parameter
	 * throws IllegalStateException.
	 */
	public Object evaluate(Map<String, String> env) {
		if (op == null) {
			if (param == null)
				return literal;
			String value = env.get(param.getName());
			if (value == null)
				throw new IllegalStateException("Unbound parameter " + param.getName());
			return valueOf(param, value);
		}
		// "neg" is the node name for unary minus, which keeps it apart from binary "-".
		if (op.equals("!"))
			return !(Boolean) left.evaluate(env);
		if (op.equals("neg"))
			return -(Double) left.evaluate(env);
		Object a = left.evaluate(env);
		// These checks short-circuit before the right side is read. With a false, "a => b" returns
		// true without looking up b, so b may be unbound in env.
		if (op.equals("&&") && !(Boolean) a)
			return false;
		if (op.equals("||") && (Boolean) a)
			return true;
		if (op.equals("=>") && !(Boolean) a)
			return true;
		Object b = right.evaluate(env);
		switch (op) {
		case "&&": case "||": case "=>":
			// Reaching this point means the left side did not decide the result, so the right
			// operand is the answer.
			return (Boolean) b;
		case "=":
			return same(a, b);
		case "!=":
			return !same(a, b);
		}
		// Every remaining operator is numeric, and the parser has already required NUM on both
		// sides.
		double x = (Double) a, y = (Double) b;
		switch (op) {
		case "<": return x < y;
		case ">": return x > y;
		case "<=": return x <= y;
		case ">=": return x >= y;
		case "+": return x + y;
		case "-": return x - y;
		case "*": return x * y;
		case "/":
			if (y == 0)
				return Double.NaN;
			// When both operands are whole numbers the quotient is truncated toward zero: 7/2
			// gives 3.0 and -7/2 gives -3.0, while 7.5/2 gives 3.75. Dividing by zero gives NaN,
			// which makes every comparison false.
			return (x == Math.rint(x) && y == Math.rint(y)) ? (double) (long) (x / y) : x / y;
		default:
			// The remainder takes the sign of x; a zero divisor gives NaN.
			return y == 0 ? Double.NaN : x % y;
		}
	}

	private static boolean same(Object a, Object b) {
		if (a instanceof Double && b instanceof Double)
			return ((Double) a).doubleValue() == ((Double) b).doubleValue();
		// Whole doubles print without ".0", so Double 3.0 equals the string value "3" of a text
		// parameter.
		return text(a).equals(text(b));
	}

	private static String text(Object o) {
		if (o instanceof Double && (Double) o == Math.rint((Double) o))
			return String.valueOf(((Double) o).longValue());
		return String.valueOf(o);
	}

	private static ConstraintExpression node(String op, ConstraintExpression l, ConstraintExpression r, int type) {
		ConstraintExpression e = new ConstraintExpression();
		e.op = op;
		e.left = l;
		e.right = r;
		e.type = type;
		return e;
	}

	/** Recursive descent over the tokens of one constraint. */
	private static class Parser {
		ArrayList<String> tokens = new ArrayList<String>();
		int pos = 0;
		ArrayList<Parameter> params;
		String text;

		Parser(String text, ArrayList<Parameter> params) {
			this.text = text;
			// A null list is treated as empty, so any name then fails as an unknown parameter.
			this.params = params == null ? new ArrayList<Parameter>() : params;
			int i = 0;
			while (i < text.length()) {
				char c = text.charAt(i);
				if (Character.isWhitespace(c)) {
					i++;
				} else if (c == '"') {
					// A quoted token keeps its quotes and has no escapes; primary strips the
					// quotes.
					int end = text.indexOf('"', i + 1);
					if (end < 0)
						throw new IllegalArgumentException("Unclosed quote in constraint: " + text);
					tokens.add(text.substring(i, end + 1));
					i = end + 1;
				} else if (Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '$') {
					int start = i;
					while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i))
							|| "_.$".indexOf(text.charAt(i)) >= 0))
						i++;
					tokens.add(text.substring(start, i));
				} else {
					String found = null;
					for (String op : OPERATORS) {
						if (text.startsWith(op, i)) {
							found = op;
							break;
						}
					}
					if (found == null)
						throw new IllegalArgumentException("Unexpected character '" + c + "' in constraint: " + text);
					tokens.add(found);
					i += found.length();
				}
			}
			// Text that holds only whitespace is rejected here.
			if (tokens.isEmpty())
				throw new IllegalArgumentException("The constraint is empty.");
		}

		boolean accept(String... ops) {
			if (pos < tokens.size()) {
				for (String op : ops) {
					if (tokens.get(pos).equals(op)) {
						pos++;
						return true;
					}
				}
			}
			return false;
		}

		String previous() {
			return tokens.get(pos - 1);
		}

		ConstraintExpression bool(ConstraintExpression e) {
			if (e.type != BOOL)
				throw new IllegalArgumentException("A condition is expected in constraint: " + text);
			return e;
		}

		ConstraintExpression implies() {
			ConstraintExpression l = or();
			// The rule is right-recursive, so "a => b => c" groups as a => (b => c).
			if (accept("=>"))
				return node("=>", bool(l), bool(implies()), BOOL);
			return l;
		}

		ConstraintExpression or() {
			ConstraintExpression l = and();
			// The loop makes the operator left-associative; "|" and "&" build the same nodes as
			// "||" and "&&".
			while (accept("||", "|"))
				l = node("||", bool(l), bool(and()), BOOL);
			return l;
		}

		ConstraintExpression and() {
			ConstraintExpression l = not();
			while (accept("&&", "&"))
				l = node("&&", bool(l), bool(not()), BOOL);
			return l;
		}

		ConstraintExpression not() {
			if (accept("!"))
				return node("!", bool(not()), null, BOOL);
			return comparison();
		}

		ConstraintExpression comparison() {
			ConstraintExpression l = sum();
			// Only one comparison is allowed per level. In "a < b < c" the second "<" is left
			// unread, and parse then rejects it.
			if (accept("=", "==", "!=", "<", ">", "<=", ">=")) {
				String op = previous().equals("==") ? "=" : previous();
				ConstraintExpression r = sum();
				if (op.equals("=") || op.equals("!=")) {
					// The check runs both ways so a parameter may stand on either side of the
					// operator.
					checkValue(l, r);
					checkValue(r, l);
					// A number may be compared with a string because same compares their text, but
					// a boolean may be compared only with a boolean.
					if (l.type != r.type && (l.type == BOOL || r.type == BOOL))
						throw new IllegalArgumentException("Cannot compare a boolean with a value in constraint: " + text);
				} else if (l.type != NUM || r.type != NUM) {
					throw new IllegalArgumentException("Operator " + op + " needs numbers in constraint: " + text);
				}
				return node(op, l, r, BOOL);
			}
			return l;
		}

		/** A quoted or plain value compared with a parameter must be one of its values. */
		void checkValue(ConstraintExpression var, ConstraintExpression value) {
			// This applies only to a STR parameter leaf compared with a literal leaf.
			if (var.param == null || value.op != null || value.param != null || typeOf(var.param) != STR)
				return;
			// The literal is rewritten as matching string text. With values "S", "M", "3", the
			// comparison size = 3 turns the number 3 into the STR literal "3".
			String v = text(value.literal);
			for (String pv : var.param.getValues()) {
				if (pv.equals(v)) {
					value.type = STR;
					value.literal = v;
					return;
				}
			}
			throw new IllegalArgumentException("Unknown value \"" + v + "\" of parameter " + var.param.getName() + " in constraint: " + text);
		}

		ConstraintExpression sum() {
			ConstraintExpression l = term();
			while (accept("+", "-"))
				l = arithmetic(previous(), l, term());
			return l;
		}

		ConstraintExpression term() {
			ConstraintExpression l = unary();
			while (accept("*", "/", "%"))
				l = arithmetic(previous(), l, unary());
			return l;
		}

		ConstraintExpression arithmetic(String op, ConstraintExpression l, ConstraintExpression r) {
			if (l.type != NUM || r.type != NUM)
				throw new IllegalArgumentException("Operator " + op + " needs numbers in constraint: " + text);
			return node(op, l, r, NUM);
		}

		ConstraintExpression unary() {
			// The rule recurses, so "--2" parses as neg(neg(2)).
			if (accept("-")) {
				ConstraintExpression e = unary();
				if (e.type != NUM)
					throw new IllegalArgumentException("Operator - needs a number in constraint: " + text);
				return node("neg", e, null, NUM);
			}
			return primary();
		}

		ConstraintExpression primary() {
			if (pos >= tokens.size())
				throw new IllegalArgumentException("The constraint ends too early: " + text);
			String t = tokens.get(pos++);
			if (t.equals("(")) {
				ConstraintExpression e = implies();
				if (!accept(")"))
					throw new IllegalArgumentException("A ')' is missing in constraint: " + text);
				return e;
			}
			ConstraintExpression e = new ConstraintExpression();
			if (t.startsWith("\"")) {
				e.literal = t.substring(1, t.length() - 1);
				e.type = STR;
			} else if (t.equals("true") || t.equals("false")) {
				e.literal = Boolean.valueOf(t);
				e.type = BOOL;
			} else if (Character.isDigit(t.charAt(0))) {
				try {
					e.literal = Double.valueOf(t);
				} catch (NumberFormatException ex) {
					throw new IllegalArgumentException("Bad number " + t + " in constraint: " + text);
				}
				e.type = NUM;
			} else {
				// The loop does not stop at the first match, so if two parameters share a name the
				// last one is used.
				for (Parameter p : params) {
					if (p.getName().equals(t))
						e.param = p;
				}
				if (e.param == null)
					throw new IllegalArgumentException(OPERATORS_TEXT.contains(t) ? "Unexpected \"" + t + "\" in constraint: " + text
							: "Unknown parameter " + t + " in constraint: " + text);
				e.type = typeOf(e.param);
			}
			return e;
		}
	}

	private static final java.util.List<String> OPERATORS_TEXT = java.util.Arrays.asList(OPERATORS);
}
