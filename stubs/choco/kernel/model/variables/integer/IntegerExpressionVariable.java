/*
 * Stand-in for the Choco 2 constraint solver's IntegerExpressionVariable, which no registry here
 * serves. Only the members this program calls; the solving is handed on to choco-solver 4 (see
 * the README).
 */
package choco.kernel.model.variables.integer;

import choco.kernel.model.variables.Variable;

import java.util.List;
import java.util.Map;

import org.chocosolver.solver.Model;
import org.chocosolver.solver.expression.discrete.arithmetic.ArExpression;
import org.chocosolver.solver.variables.IntVar;

/**
 * An integer expression: a variable over explicit values, a constant, or an arithmetic operation
 * (+ - * / % and negation) on other expressions.
 */
public class IntegerExpressionVariable extends Variable {
	private String op;
	private IntegerExpressionVariable[] args;
	private int[] values;

	/** A variable taking one of the values. */
	public IntegerExpressionVariable(String name, int[] values) {
		this.name = name;
		this.values = values;
	}

	public IntegerExpressionVariable(String op, IntegerExpressionVariable... args) {
		this.name = op;
		this.op = op;
		this.args = args;
	}

	/**
	 * The expression in a choco-solver 4 model; vars keeps one solver variable per variable. Each
	 * divisor goes into divisors, and is taken as 1 where it is 0: the comparison holding the
	 * expression decides what a division by zero gives.
	 */
	public ArExpression toSolver(Model model, Map<IntegerExpressionVariable, IntVar> vars, List<ArExpression> divisors) {
		if (op == null) {
			IntVar var = vars.get(this);
			if (var == null) {
				var = values.length == 1 ? model.intVar(values[0]) : model.intVar(name, values);
				vars.put(this, var);
			}
			return var;
		}
		ArExpression a = args[0].toSolver(model, vars, divisors);
		if (op.equals("neg"))
			return a.neg();
		ArExpression b = args[1].toSolver(model, vars, divisors);
		switch (op) {
		case "plus": return a.add(b);
		case "minus": return a.sub(b);
		case "mult": return a.mul(b);
		}
		divisors.add(b);
		ArExpression divisor = b.add(b.eq(0));
		if (op.equals("div"))
			return a.div(divisor);
		// the remainder as Java's % gives it: its sign is that of a
		return a.sub(a.div(divisor).mul(divisor));
	}
}
