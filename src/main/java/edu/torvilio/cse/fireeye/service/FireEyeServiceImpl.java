package edu.torvilio.cse.fireeye.service;

import edu.torvilio.cse.fireeye.common.SUT;
import edu.torvilio.cse.fireeye.common.TestSet;
import edu.torvilio.cse.fireeye.common.TestSetWrapper;
import edu.torvilio.cse.fireeye.service.engine.FireEye;
import edu.torvilio.cse.fireeye.service.exception.OperationServiceException;

public class FireEyeServiceImpl implements FireEyeService {


	public TestSet generateTestSet(TestSet ts, SUT data) throws OperationServiceException {
		return FireEye.generateTestSet(ts, data);
	}

	/**
	 * The test set read from the path is built over the SUT's own parameters, input and output,
	 * and then stored on the SUT as its existing test set, not returned.
	 */
	public void importTestSet (SUT sut, String path) throws OperationServiceException
	{
		TestSet ts = new TestSet (sut.getParams(), sut.getOutputParameters());
		TestSetWrapper wrapper = new TestSetWrapper (ts, sut);
		// An empty string is passed as the second argument to readTestSet.
		ts = wrapper.readTestSet(path, new String());
		sut.setExistingTestSet(ts);
	}
	
}
