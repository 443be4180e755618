package edu.torvilio.cse.fireeye.service.constraint;

/**
 * A parameter as the forbidden tuples see it: a name and a domain size. Two variables with the
 * same name are the same variable.
 */
public class Variable {
	private String name;
	private int size;

	public Variable(String name, int size) {
		this.name = name;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public int getSize() {
		return size;
	}

	@Override
	public boolean equals(Object o) {
		// Only the name counts; two variables with the same name and different sizes are equal,
		// and hashCode agrees.
		return o instanceof Variable && ((Variable) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
