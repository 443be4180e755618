package edu.torvilio.cse.fireeye.common;

/**
 * The settings of the next build or verification, shared by the whole program.
 */
public class TestGenProfile {

	/**
	 * ipog: IPOG; ipog_d: IPOG with the doubling construction; ipog_list: IPOG tracking tuples in
	 * arrays; basechoice: base choice tests.
	 */
	public static enum Algorithm {ipog, ipog_d, ipog_list, basechoice};

	public static enum ConstraintMode {forbiddentuples, solver};

	/**
	 * One profile for the whole program, made on the first call to instance().
	 */
	private static TestGenProfile instance;

	/** The strength; -1 means mixed strength, the system's own relations. */
	private int doi = 2;
	/**
	 * Defaults are IPOG, forbidden tuples, progress hidden and constraints applied.
	 */
	private Algorithm algorithm = Algorithm.ipog;
	private ConstraintMode constraintMode = ConstraintMode.forbiddentuples;
	private boolean progressOn = false;
	private boolean ignoreConstraints = false;

	private TestGenProfile() {
	}

	public static TestGenProfile instance() {
		if (instance == null)
			instance = new TestGenProfile();
		return instance;
	}

	public int getDOI() {
		return doi;
	}

	public void setDOI(int doi) {
		this.doi = doi;
	}

	public Algorithm getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(Algorithm algorithm) {
		this.algorithm = algorithm;
	}

	public ConstraintMode getConstraintMode() {
		return constraintMode;
	}

	public void setConstraintMode(ConstraintMode constraintMode) {
		this.constraintMode = constraintMode;
	}

	/** "on" shows progress, anything else hides it. */
	public void setProgress(String progress) {
		// A null argument hides progress too, since the literal is the receiver.
		progressOn = "on".equalsIgnoreCase(progress);
	}

	public boolean isProgressOn() {
		return progressOn;
	}

	public boolean isIgnoreConstraints() {
		return ignoreConstraints;
	}

	public void setIgnoreConstraints(boolean ignoreConstraints) {
		this.ignoreConstraints = ignoreConstraints;
	}
}
