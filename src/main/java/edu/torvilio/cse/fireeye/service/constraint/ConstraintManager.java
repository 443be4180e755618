package edu.torvilio.cse.fireeye.service.constraint;

import choco.Choco;
import choco.cp.model.CPModel;
import choco.cp.solver.CPSolver;
import choco.kernel.model.variables.integer.IntegerExpressionVariable;

import edu.torvilio.cse.fireeye.common.Constraint;
import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.common.TestGenProfile;
import edu.torvilio.cse.fireeye.ftchecker.IFTManager;
import edu.torvilio.cse.fireeye.ftchecker.MFTChecker;
import edu.torvilio.cse.fireeye.ftchecker.TupleInOrder;
import edu.torvilio.cse.fireeye.service.engine.PVPair;
import edu.torvilio.cse.fireeye.service.engine.Tuple;
import edu.torvilio.cse.fireeye.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Decides whether a test, full or partial, can meet every constraint. A test is an int array with
 * one value index per parameter of init's list; -1 (or an invalid value code) is unassigned, and
 * a partial test is valid iff some completion of it meets every constraint. In the
 * forbiddentuples mode the constraints are enumerated into forbidden tuples checked by their
 * minimal forbidden tuples; in the solver mode they go to the solver, after a quick refusal by
 * forward checking.
 */
public class ConstraintManager implements ConstraintManagerInterface {
	private ArrayList<Constraint> constraints = new ArrayList<Constraint>();
	private ArrayList<Parameter> params;
	private TestGenProfile.ConstraintMode mode;
	private IFTManager ftManager;
	private ConstraintGraph graph;
	private ArrayList<choco.kernel.model.constraints.Constraint> solverConstraints;
	/** The solver variable of each parameter position, null where no constraint names it. */
	private IntegerExpressionVariable[] solverVars;
	private HashMap<String, Boolean> solverResults;

	public ArrayList<Constraint> getConstraints() {
		return constraints;
	}

	public void setConstraints(ArrayList<Constraint> constraints) {
		this.constraints = constraints;
	}

	/**
	 * Prepares the checks over these parameters, in the mode TestGenProfile gives. A constraint
	 * that does not parse or names an unknown parameter or value aborts with its message.
	 */
	public boolean init(ArrayList<Parameter> params) {
		this.params = params;
		this.mode = TestGenProfile.instance().getConstraintMode();
		// isValid picks the forbidden-tuple check by ftManager being non-null, so a checker left
		// over from an earlier init must not survive a solver-mode init.
		this.ftManager = null;
		// Every constraint is parsed before either mode is built, so a parse error aborts before
		// any checking state exists.
		try {
			for (Constraint c : constraints)
				c.getExpression();
		} catch (IllegalArgumentException e) {
			Util.abort(e.getMessage());
		}
		// With no constraints neither mode is built; every isValid returns true before it would
		// need one.
		if (constraints.isEmpty())
			return true;
		if (mode == TestGenProfile.ConstraintMode.solver)
			initSolver();
		else
			initForbiddenTuples();
		return true;
	}

	private int position(Parameter p) {
		for (int i = 0; i < params.size(); i++) {
			if (params.get(i).getName().equals(p.getName()))
				return i;
		}
		Util.abort("Parameter " + p.getName() + " of a constraint is not in the system.");
		return -1;
	}

	/** Every value combination of a constraint's parameters that breaks it is forbidden. */
	private void initForbiddenTuples() {
		int[] domains = new int[params.size()];
		for (int i = 0; i < domains.length; i++)
			domains[i] = params.get(i).getDomainSize();
		ArrayList<TupleInOrder> fts = new ArrayList<TupleInOrder>();
		for (Constraint c : constraints) {
			ArrayList<Parameter> used = new ArrayList<Parameter>();
			c.getExpression().collectParams(used);
			int[] pos = new int[used.size()];
			for (int i = 0; i < pos.length; i++)
				pos[i] = position(used.get(i));
			// idx steps through every value combination of the constraint's parameters, last
			// position fastest; domains 2 and 3 give [0,0], [0,1], [0,2], [1,0] and so on, six in
			// all.
			int[] idx = new int[pos.length];
			boolean done = false;
			while (!done) {
				if (!holds(c, pos, idx)) {
					// Position and value index alternate; positions 1 and 4 with values 0 and 2
					// give [1, 0, 4, 2].
					int[] pairs = new int[2 * pos.length];
					for (int i = 0; i < pos.length; i++) {
						pairs[2 * i] = pos[i];
						pairs[2 * i + 1] = idx[i];
					}
					fts.add(new TupleInOrder(pairs));
				}
				done = true;
				// When every position wraps back to 0, done stays true and the walk ends; with no
				// parameters the body runs once.
				for (int i = idx.length - 1; i >= 0 && done; i--) {
					if (++idx[i] < domains[pos[i]])
						done = false;
					else
						idx[i] = 0;
				}
			}
		}
		ftManager = new MFTChecker(domains, fts);
	}

	/** Does the constraint hold with these value indices at these positions. */
	private boolean holds(Constraint c, int[] pos, int[] idx) {
		HashMap<String, String> env = new HashMap<String, String>();
		for (int i = 0; i < pos.length; i++)
			env.put(params.get(pos[i]).getName(), params.get(pos[i]).getValue(idx[i]));
		try {
			return (Boolean) c.getExpression().evaluate(env);
		} catch (NumberFormatException e) {
			// a value that is no number, such as an invalid value, is not judged
			return true;
		}
	}

	private void initSolver() {
		graph = new ConstraintGraph();
		graph.init(params, constraints);
		solverVars = new IntegerExpressionVariable[params.size()];
		solverConstraints = new ArrayList<choco.kernel.model.constraints.Constraint>();
		solverResults = new HashMap<String, Boolean>();
		for (Constraint c : constraints)
			solverConstraints.add(translate(c.getExpression()).getConstraint());
	}

	/**
	 * The integer the solver gives a value of the parameter at position i; null for a value of a
	 * number parameter that is no number, such as an invalid value, which no constraint judges.
	 */
	private Integer solverValue(int i, int valueIndex) {
		Parameter p = params.get(i);
		switch (ConstraintExpression.typeOf(p)) {
		case ConstraintExpression.NUM:
			double v;
			try {
				v = Double.parseDouble(p.getValue(valueIndex));
			} catch (NumberFormatException e) {
				return null;
			}
			// Solver variables are integers, so a value such as 2.5 aborts instead of being
			// rounded.
			if (v != Math.rint(v))
				Util.abort("The solver takes whole numbers only: " + p.getName() + " = " + p.getValue(valueIndex));
			return (int) v;
		case ConstraintExpression.BOOL:
			// A boolean value becomes 1 for true and 0 for anything else.
			return Boolean.parseBoolean(p.getValue(valueIndex).trim()) ? 1 : 0;
		default:
			// Any other value is known to the solver by its value index, so text comparisons go
			// through the literal maps.
			return valueIndex;
		}
	}

	/** The constraint language in solver objects: types 0 number, 1 value text, 2 boolean variable, 3 condition. */
	private TypeInfo translate(ConstraintExpression e) {
		TypeInfo rval = new TypeInfo();
		if (e.op == null && e.param != null) {
			int i = position(e.param);
			ArrayList<Integer> values = new ArrayList<Integer>();
			for (int v = 0; v < params.get(i).getDomainSize(); v++) {
				Integer value = solverValue(i, v);
				if (value != null) {
					values.add(value);
					// The literal map ties each value text to its solver integer; sameText matches
					// texts through it.
					rval.getLiteralsMap().put(params.get(i).getValue(v), String.valueOf(value));
				}
			}
			// A parameter gets one solver variable, shared by every constraint that names it, so
			// all constraints restrict the same variable.
			if (solverVars[i] == null)
				solverVars[i] = Choco.makeIntVar(params.get(i).getName(), values.stream().mapToInt(v -> v).toArray());
			rval.setObj(solverVars[i]);
			// Type 2 marks a boolean parameter, so "=" on it is compared by mutual implication in
			// combine.
			rval.setType(e.type == ConstraintExpression.BOOL ? 2 : e.type);
		} else if (e.op == null) {
			rval.setText(String.valueOf(e.literal));
			if (e.type == ConstraintExpression.BOOL) {
				// A boolean literal becomes a condition that always holds (1 = 1) or never holds
				// (1 = 0).
				rval.setObj(Choco.eq(Choco.constant(1), (Boolean) e.literal ? 1 : 0));
				rval.setType(3);
			} else if (e.type == ConstraintExpression.NUM) {
				double v = (Double) e.literal;
				if (v != Math.rint(v))
					Util.abort("The solver takes whole numbers only: " + v);
				rval.setObj(Choco.constant((int) v));
				rval.setType(0);
			} else {
				// A text literal gets no solver object, only its text, which sameText compares
				// against the literal maps.
				rval.setType(1);
			}
		} else {
			TypeInfo a = translate(e.left);
			TypeInfo b = e.right == null ? null : translate(e.right);
			rval.setType(e.type == ConstraintExpression.BOOL ? 3 : 0);
			rval.setObj(combine(e.op, a, b));
		}
		return rval;
	}

	private Object combine(String op, TypeInfo a, TypeInfo b) {
		switch (op) {
		case "!": return Choco.not(a.getConstraint());
		case "neg": return Choco.neg(a.getVariable());
		case "&&": return Choco.and(a.getConstraint(), b.getConstraint());
		case "||": return Choco.or(a.getConstraint(), b.getConstraint());
		case "=>": return Choco.implies(a.getConstraint(), b.getConstraint());
		case "+": return Choco.plus(a.getVariable(), b.getVariable());
		case "-": return Choco.minus(a.getVariable(), b.getVariable());
		case "*": return Choco.mult(a.getVariable(), b.getVariable());
		case "/": return Choco.div(a.getVariable(), b.getVariable());
		case "%": return Choco.mod(a.getVariable(), b.getVariable());
		case "<": return Choco.lt(a.getVariable(), b.getVariable());
		case ">": return Choco.gt(a.getVariable(), b.getVariable());
		case "<=": return Choco.leq(a.getVariable(), b.getVariable());
		case ">=": return Choco.geq(a.getVariable(), b.getVariable());
		}
		// Any operator not in the switch is taken as equality: "=" keeps it, every other operator
		// gets its negation.
		choco.kernel.model.constraints.Constraint same;
		// Booleans and conditions are equal when each implies the other.
		if (a.getType() >= 2) {
			same = Choco.and(Choco.implies(a.getConstraint(), b.getConstraint()),
					Choco.implies(b.getConstraint(), a.getConstraint()));
		} else if (a.getType() == 1 || b.getType() == 1) {
			same = sameText(a, b);
		} else {
			same = Choco.eq(a.getVariable(), b.getVariable());
		}
		return op.equals("=") ? same : Choco.not(same);
	}

	/** Equality of value texts: a value's index on either side, or a match of two values. */
	private choco.kernel.model.constraints.Constraint sameText(TypeInfo a, TypeInfo b) {
		// Puts a side with a variable first, so only b can be a bare literal below.
		if (a.getVariable() == null)
			return sameText(b, a);
		ArrayList<choco.kernel.model.constraints.Constraint> cases = new ArrayList<choco.kernel.model.constraints.Constraint>();
		for (java.util.Map.Entry<String, String> va : a.getLiteralsMap().entrySet()) {
			int ia = Integer.parseInt(va.getValue());
			if (b.getVariable() == null) {
				// A parameter against a literal: the parameter takes the value whose text is the
				// literal.
				if (va.getKey().equals(b.getText()))
					cases.add(Choco.eq(a.getVariable(), ia));
			} else if (b.getLiteralsMap().containsKey(va.getKey())) {
				cases.add(Choco.and(Choco.eq(a.getVariable(), ia),
						Choco.eq(b.getVariable(), Integer.parseInt(b.getLiteralsMap().get(va.getKey())))));
			}
		}
		// When no value text matches, the equality never holds (0 = 1).
		if (cases.isEmpty())
			return Choco.eq(Choco.constant(0), 1);
		return Choco.or(cases.toArray(new choco.kernel.model.constraints.Constraint[0]));
	}

	public boolean isValid(int[] test) {
		if (constraints.isEmpty())
			return true;
		// Cloned so the caller's test keeps its invalid value codes when they are turned into -1
		// here.
		int[] assigned = test.clone();
		for (int i = 0; i < assigned.length; i++) {
			// Value indices past the valid domain, which are invalid value codes, count as
			// unassigned, as do positions past the parameter list.
			if (assigned[i] < 0 || i >= params.size() || assigned[i] >= params.get(i).getDomainSize())
				assigned[i] = -1;
		}
		if (ftManager != null)
			return ftManager.isValid(Arrays.copyOf(assigned, params.size()));
		return isValidBySolver(assigned);
	}

	private boolean isValidBySolver(int[] test) {
		int[] key = new int[params.size()];
		Tuple tuple = new Tuple();
		for (int i = 0; i < key.length; i++) {
			// A position stays free (-1) when no constraint names it, the test is too short, or
			// its value has no solver integer; none of these restricts the solve.
			key[i] = solverVars[i] == null || i >= test.length || test[i] != -1 && solverValue(i, test[i]) == null ? -1 : test[i];
			if (key[i] != -1)
				tuple.add(new PVPair(params.get(i), key[i]));
		}
		// Results are cached by key, so tests that differ only in free positions share one solve.
		Boolean rval = solverResults.get(Arrays.toString(key));
		if (rval == null) {
			// Forward checking refuses a test cheaply; the full solver runs only when it passes.
			graph.resetDomains();
			rval = graph.forwardCheck(tuple);
			if (rval) {
				CPModel model = new CPModel();
				for (choco.kernel.model.constraints.Constraint c : solverConstraints)
					model.addConstraint(c);
				for (int i = 0; i < key.length; i++) {
					if (key[i] != -1)
						model.addConstraint(Choco.eq(solverVars[i], solverValue(i, key[i])));
				}
				CPSolver solver = new CPSolver();
				solver.read(model);
				rval = solver.solve();
			}
			solverResults.put(Arrays.toString(key), rval);
		}
		return rval;
	}

	/** A tuple's parameters are matched by name. */
	public boolean isValid(Tuple testCandidate) {
		if (constraints.isEmpty())
			return true;
		int[] test = new int[params.size()];
		Arrays.fill(test, -1);
		for (PVPair pair : testCandidate.getPairs())
			test[position(pair.param)] = pair.value;
		return isValid(test);
	}

	/**
	 * The free index is not used; the whole test is checked.
	 */
	public boolean isValid(int[] test, int freeIndex) {
		return isValid(test);
	}

	/**
	 * The free indices are not used; the whole test is checked.
	 */
	public boolean isValid(int[] test, ArrayList<Integer> freeIndex) {
		return isValid(test);
	}

	public boolean isSolvable() {
		if (constraints.isEmpty())
			return true;
		// An all-unassigned test is valid only when some full test meets every constraint.
		int[] test = new int[params.size()];
		Arrays.fill(test, -1);
		return isValid(test);
	}

	public int numOfConstraints() {
		return constraints.size();
	}

	public void debug() {
		System.out.println("Constraints (" + mode + "):");
		for (Constraint c : constraints)
			System.out.println("  " + c.getText());
		if (ftManager != null)
			ftManager.debug();
	}
}
