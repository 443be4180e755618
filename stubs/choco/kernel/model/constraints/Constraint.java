/*
 * Stand-in for the Choco 2 constraint solver's Constraint, which no registry here serves. Only
 * the members this program calls; the solving is handed on to choco-solver 4 (see the README).
 */
package choco.kernel.model.constraints;

import choco.kernel.model.variables.integer.IntegerExpressionVariable;

import java.util.Map;

import org.chocosolver.solver.Model;
import org.chocosolver.solver.expression.discrete.arithmetic.ArExpression;
import org.chocosolver.solver.expression.discrete.relational.ReExpression;
import org.chocosolver.solver.variables.IntVar;

/**
 * A condition: a comparison of two integer expressions, or and/or/not/implies of conditions.
 */
public class Constraint {
	private String op;
	private IntegerExpressionVariable[] terms;
	private Constraint[] parts;

	public Constraint(String op, IntegerExpressionVariable left, IntegerExpressionVariable right) {
		this.op = op;
		this.terms = new IntegerExpressionVariable[] {left, right};
	}

	public Constraint(String op, Constraint... parts) {
		this.op = op;
		this.parts = parts;
	}

	/** The condition in a choco-solver 4 model; vars keeps one solver variable per variable. */
	public ReExpression toSolver(Model model, Map<IntegerExpressionVariable, IntVar> vars) {
		if (terms != null) {
			ArExpression a = terms[0].toSolver(model, vars);
			ArExpression b = terms[1].toSolver(model, vars);
			switch (op) {
			case "eq": return a.eq(b);
			case "neq": return a.ne(b);
			case "lt": return a.lt(b);
			case "gt": return a.gt(b);
			case "leq": return a.le(b);
			default: return a.ge(b);
			}
		}
		ReExpression first = parts[0].toSolver(model, vars);
		if (op.equals("not"))
			return first.not();
		ReExpression[] rest = new ReExpression[parts.length - 1];
		for (int i = 1; i < parts.length; i++)
			rest[i - 1] = parts[i].toSolver(model, vars);
		switch (op) {
		case "and": return first.and(rest);
		case "or": return first.or(rest);
		default: return first.imp(rest[0]);
		}
	}
}
