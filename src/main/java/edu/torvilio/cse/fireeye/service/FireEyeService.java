/*
 * Declares the two service operations: building a TestSet for a SUT from a given TestSet, and
 * importing a test set for a SUT from a file path.
 */
package edu.torvilio.cse.fireeye.service;

import edu.torvilio.cse.fireeye.common.SUT;
import edu.torvilio.cse.fireeye.common.TestSet;
import edu.torvilio.cse.fireeye.service.exception.OperationServiceException;

public interface FireEyeService {
	public TestSet generateTestSet(TestSet ts, SUT data) throws OperationServiceException;
	
	public void importTestSet (SUT sut, String path) throws OperationServiceException;
}
