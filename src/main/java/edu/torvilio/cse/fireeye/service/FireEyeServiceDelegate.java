/*
 * Forwards both service operations, unchanged, to an implementation obtained once from
 * FireEyeServiceFactory when the delegate is constructed. Any OperationServiceException from that
 * implementation reaches the caller directly.
 */
package edu.torvilio.cse.fireeye.service;

import edu.torvilio.cse.fireeye.common.SUT;
import edu.torvilio.cse.fireeye.common.TestSet;
import edu.torvilio.cse.fireeye.service.exception.OperationServiceException;

public class FireEyeServiceDelegate implements FireEyeService {

	private FireEyeService service;
	
	public FireEyeServiceDelegate() {
		service = FireEyeServiceFactory.create();
	}
	

	public TestSet generateTestSet(TestSet ts, SUT data) throws OperationServiceException{
		TestSet rval = service.generateTestSet(ts, data);
		return rval;
	}


	public void importTestSet (SUT sut, String path) throws OperationServiceException
	{
		service.importTestSet (sut, path);
	}

}
