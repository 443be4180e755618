/*
 * Stand-in for the Choco 2 constraint solver's CPModel, which no registry here serves. Only the
 * members this program calls; the solving is handed on to choco-solver 4 (see the README).
 */
package choco.cp.model;

import choco.kernel.model.constraints.Constraint;

import java.util.ArrayList;

/** The conditions a solution must meet. */
public class CPModel {
	private ArrayList<Constraint> constraints = new ArrayList<Constraint>();

	public void addConstraint(Constraint constraint) {
		constraints.add(constraint);
	}

	public ArrayList<Constraint> getConstraints() {
		return constraints;
	}
}
