/*
 * Stand-in for the Choco 2 constraint solver's Variable, which no registry here serves. Only the
 * members this program calls; the solving is handed on to choco-solver 4 (see the README).
 */
package choco.kernel.model.variables;

/** A variable of a model, known by its name. */
public abstract class Variable {
	protected String name;

	public String getName() {
		return name;
	}
}
