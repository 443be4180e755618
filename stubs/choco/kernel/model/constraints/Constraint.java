/*
 * Stand-in for the Choco 2 constraint solver's Constraint, which no registry here serves. Only
 * the members this program calls; the solving is handed on to choco-solver 4 (see the README).
 */
package choco.kernel.model.constraints;

import choco.kernel.model.variables.integer.IntegerExpressionVariable;

import java.util.ArrayList;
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

	/**
	 * The condition in a choco-solver 4 model; vars keeps one solver variable per variable. A
	 * comparison whose terms divide by zero fails, but for neq, which then holds.
	 */
	public ReExpression toSolver(Model model, Map<IntegerExpressionVariable, IntVar> vars) {
		if (terms != null) {
			ArrayList<ArExpression> divisors = new ArrayList<ArExpression>();
			ArExpression a = terms[0].toSolver(model, vars, divisors);
			ArExpression b = terms[1].toSolver(model, vars, divisors);
			ReExpression rval;
			switch (op) {
			case "eq": rval = a.eq(b); break;
			case "neq": rval = a.ne(b); break;
			case "lt": rval = a.lt(b); break;
			case "gt": rval = a.gt(b); break;
			case "leq": rval = a.le(b); break;
			default: rval = a.ge(b);
			}
			for (ArExpression divisor : divisors)
				rval = op.equals("neq") ? rval.or(divisor.eq(0)) : rval.and(divisor.ne(0));
			return rval;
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
