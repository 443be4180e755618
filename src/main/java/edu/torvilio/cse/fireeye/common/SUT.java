package edu.torvilio.cse.fireeye.common;

import edu.torvilio.cse.fireeye.service.constraint.ConstraintManager;

import java.util.ArrayList;

/**
 * A system under test: its input parameters, output parameters, relations and constraints, and
 * the test set last built or loaded for it.
 */
public class SUT {
	private String name;
	private ArrayList<Parameter> params = new ArrayList<Parameter>();
	private ArrayList<Parameter> outputParams = new ArrayList<Parameter>();
	private ArrayList<Relation> relations = new ArrayList<Relation>();
	private ConstraintManager constraintManager = new ConstraintManager();
	private ConstraintManager constraintManagerForBC = new ConstraintManager();
	private TestSet existingTestSet;

	public SUT() {
	}

	public SUT(String name, ArrayList<Parameter> params, ArrayList<Parameter> outputParams,
			ArrayList<Relation> relations, ArrayList<Constraint> constraints) {
		this.name = name;
		// The list is kept as given. It must be set before setOutputParameters, which reads the
		// input IDs.
		this.params = params;
		setOutputParameters(outputParams);
		// A null relation or constraint list keeps the empty default.
		if (relations != null)
			this.relations = relations;
		if (constraints != null)
			constraintManager.setConstraints(constraints);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The input parameters. */
	public ArrayList<Parameter> getParams() {
		return params;
	}

	/** The input parameters, the same list as getParams. */
	public ArrayList<Parameter> getParameters() {
		return params;
	}

	public void addParam(Parameter param) {
		params.add(param);
	}

	public Parameter getParam(int index) {
		return params.get(index);
	}

	/** The input parameter of this name, or null. */
	public Parameter getParam(String name) {
		return find(params, name);
	}

	public int getNumOfParams() {
		return params.size();
	}

	public ArrayList<Parameter> getOutputParameters() {
		return outputParams;
	}

	/**
	 * Output parameters get IDs above those of every input parameter, so a test set can tell
	 * their columns apart by ID.
	 */
	public void setOutputParameters(ArrayList<Parameter> outputs) {
		outputParams = outputs == null ? new ArrayList<Parameter>() : outputs;
		// Example: inputs with IDs 0, 1 and 4 give the outputs IDs 5, 6, ... in list order. Output
		// IDs are rewritten on every call, and with no inputs they start at 0.
		int id = 0;
		for (Parameter p : params)
			id = Math.max(id, p.getID() + 1);
		for (Parameter p : outputParams)
			p.setID(id++);
	}

	public Parameter getOutputParam(int index) {
		return outputParams.get(index);
	}

	/** The output parameter of this name, or null. */
	public Parameter getOutputParam(String name) {
		return find(outputParams, name);
	}

	public int getNumOfOutputParams() {
		return outputParams.size();
	}

	private static Parameter find(ArrayList<Parameter> list, String name) {
		for (Parameter p : list) {
			// The first parameter with this exact name wins, case included.
			if (p.getName().equals(name))
				return p;
		}
		return null;
	}

	public ArrayList<Relation> getRelations() {
		return relations;
	}

	public void addRelation(Relation relation) {
		relations.add(relation);
	}

	public ArrayList<Constraint> getConstraints() {
		return constraintManager.getConstraints();
	}

	public void addConstraint(Constraint constraint) {
		// Adds through the list getConstraints returns.
		constraintManager.getConstraints().add(constraint);
	}

	public ConstraintManager getConstraintManager() {
		return constraintManager;
	}

	/** The manager base choice builds over the parameters with their invalid values. */
	public ConstraintManager getConstraintManagerForBC() {
		return constraintManagerForBC;
	}

	public TestSet getExistingTestSet() {
		return existingTestSet;
	}

	public void setExistingTestSet(TestSet ts) {
		existingTestSet = ts;
	}

	public int getMaxDomainSize() {
		// 0 when there are no input parameters.
		int rval = 0;
		for (Parameter p : params)
			rval = Math.max(rval, p.getDomainSize());
		return rval;
	}

	/** The domain size all input parameters share, or -1 if they do not share one. */
	public int getFixedDomainSize() {
		// Example: domain sizes 3, 3, 3 give 3, and 3, 2 give -1. No parameters also gives -1.
		int rval = -1;
		for (Parameter p : params) {
			if (rval != -1 && rval != p.getDomainSize())
				return -1;
			rval = p.getDomainSize();
		}
		return rval;
	}

	@Override
	public String toString() {
		StringBuffer rval = new StringBuffer("System: " + name + "\n");
		for (Parameter p : params)
			rval.append(p);
		for (Relation r : relations)
			rval.append(r);
		for (Constraint c : getConstraints())
			rval.append(c.getText()).append("\n");
		return rval.toString();
	}
}
