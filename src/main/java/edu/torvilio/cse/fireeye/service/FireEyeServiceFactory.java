package edu.torvilio.cse.fireeye.service;

/**
 * Hands out the service implementation that the delegate forwards to.
 */
public class FireEyeServiceFactory {

	public static FireEyeService create() {
		// Every call makes a new instance; nothing is shared.
		return new FireEyeServiceImpl();
	}
}
