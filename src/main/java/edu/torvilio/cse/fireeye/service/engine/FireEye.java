package edu.torvilio.cse.fireeye.service.engine;

import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.common.SUT;
import edu.torvilio.cse.fireeye.common.TestGenProfile;
import edu.torvilio.cse.fireeye.common.TestSet;
import edu.torvilio.cse.fireeye.service.exception.OperationServiceException;
import edu.torvilio.cse.fireeye.util.Util;

/**
 * The engine's entry: builds a test set with the algorithm, strength and constraint handling that
 * TestGenProfile gives.
 */
public class FireEye {

	/**
	 * Builds a test set for the system and keeps it as the system's existing test set.
	 * @param ts null to build from scratch, or a test set to extend: its rows stay first
	 */
	public static TestSet generateTestSet(TestSet ts, SUT sut) throws OperationServiceException {
		TestSet old = sut.getExistingTestSet();
		// The engine seeds its rows from the system's existing test set, so the given set is put
		// there for the build.
		sut.setExistingTestSet(ts);
		try {
			TestGenProfile.Algorithm algorithm = TestGenProfile.instance().getAlgorithm();
			Builder builder = new Builder(sut);
			TestSet rval;
			if (algorithm == TestGenProfile.Algorithm.basechoice) {
				for (Parameter p : sut.getParams()) {
					// Base choice is refused before building if any parameter has no base choice
					// value.
					if (p.getBaseChoiceValues().isEmpty())
						Util.abort("Base choice needs a base choice for every parameter; " + p.getName() + " has none.");
				}
				IpoEngine engine = new IpoEngine(sut);
				engine.buildBaseChoice();
				rval = engine.getTestSet();
			} else if (algorithm == TestGenProfile.Algorithm.ipog_d)
				rval = builder.generateForBinaryBuilder(algorithm);
			else
				rval = builder.generate(algorithm);
			// The new test set replaces the existing one only when the build succeeds.
			sut.setExistingTestSet(rval);
			return rval;
		} catch (RuntimeException e) {
			// A failed build puts back the previous existing test set; the exception's text stands
			// in when it has no message.
			sut.setExistingTestSet(old);
			throw new OperationServiceException(e.getMessage() == null ? e.toString() : e.getMessage());
		}
	}
}
