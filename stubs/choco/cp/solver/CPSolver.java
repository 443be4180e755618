/*
 * Stand-in for the Choco 2 constraint solver's CPSolver, which no registry here serves. Only the
 * members this program calls; the search is handed on to choco-solver 4 (see the README).
 */
package choco.cp.solver;

import choco.cp.model.CPModel;
import choco.kernel.model.constraints.Constraint;
import choco.kernel.model.variables.integer.IntegerExpressionVariable;

import java.util.HashMap;

import org.chocosolver.solver.Model;
import org.chocosolver.solver.variables.IntVar;

/** Tells whether a model has a solution. */
public class CPSolver {
	private CPModel model;

	public void read(CPModel model) {
		this.model = model;
	}

	/** True if some value of each variable meets every condition of the model read. */
	public Boolean solve() {
		Model solverModel = new Model();
		HashMap<IntegerExpressionVariable, IntVar> vars = new HashMap<IntegerExpressionVariable, IntVar>();
		for (Constraint c : model.getConstraints())
			c.toSolver(solverModel, vars).decompose().post();
		// Never null here; in Choco 2 a search limit can give null.
		return solverModel.getSolver().solve();
	}
}
