/*
 * Stand-in for the Choco 2 constraint solver's Choco factory, which no registry here serves. Only
 * the members this program calls; the solving is handed on to choco-solver 4 (see the README).
 */
package choco;

import choco.kernel.model.constraints.Constraint;
import choco.kernel.model.variables.integer.IntegerExpressionVariable;

/** Makes variables, expressions and conditions. */
public class Choco {

	public static IntegerExpressionVariable makeIntVar(String name, int[] values) {
		return new IntegerExpressionVariable(name, values);
	}

	public static IntegerExpressionVariable constant(int value) {
		return new IntegerExpressionVariable(String.valueOf(value), new int[] {value});
	}

	public static IntegerExpressionVariable plus(IntegerExpressionVariable a, IntegerExpressionVariable b) {
		return new IntegerExpressionVariable("plus", a, b);
	}

	public static IntegerExpressionVariable minus(IntegerExpressionVariable a, IntegerExpressionVariable b) {
		return new IntegerExpressionVariable("minus", a, b);
	}

	public static IntegerExpressionVariable mult(IntegerExpressionVariable a, IntegerExpressionVariable b) {
		return new IntegerExpressionVariable("mult", a, b);
	}

	public static IntegerExpressionVariable div(IntegerExpressionVariable a, IntegerExpressionVariable b) {
		return new IntegerExpressionVariable("div", a, b);
	}

	public static IntegerExpressionVariable mod(IntegerExpressionVariable a, IntegerExpressionVariable b) {
		return new IntegerExpressionVariable("mod", a, b);
	}

	public static IntegerExpressionVariable neg(IntegerExpressionVariable a) {
		return new IntegerExpressionVariable("neg", a);
	}

	public static Constraint eq(IntegerExpressionVariable a, int value) {
		return new Constraint("eq", a, constant(value));
	}

	public static Constraint eq(IntegerExpressionVariable a, IntegerExpressionVariable b) {
		return new Constraint("eq", a, b);
	}

	public static Constraint neq(IntegerExpressionVariable a, IntegerExpressionVariable b) {
		return new Constraint("neq", a, b);
	}

	public static Constraint lt(IntegerExpressionVariable a, IntegerExpressionVariable b) {
		return new Constraint("lt", a, b);
	}

	public static Constraint gt(IntegerExpressionVariable a, IntegerExpressionVariable b) {
		return new Constraint("gt", a, b);
	}

	public static Constraint leq(IntegerExpressionVariable a, IntegerExpressionVariable b) {
		return new Constraint("leq", a, b);
	}

	public static Constraint geq(IntegerExpressionVariable a, IntegerExpressionVariable b) {
		return new Constraint("geq", a, b);
	}

	public static Constraint and(Constraint... parts) {
		return new Constraint("and", parts);
	}

	public static Constraint or(Constraint... parts) {
		return new Constraint("or", parts);
	}

	public static Constraint not(Constraint part) {
		return new Constraint("not", part);
	}

	public static Constraint implies(Constraint first, Constraint second) {
		return new Constraint("implies", first, second);
	}
}
