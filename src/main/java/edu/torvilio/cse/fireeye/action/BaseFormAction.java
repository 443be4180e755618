package edu.torvilio.cse.fireeye.action;

import edu.torvilio.cse.fireeye.service.FireEyeServiceDelegate;

/**
 * Base of the GUI actions: the service they build and import through.
 */
public class BaseFormAction {
	/**
	 * Every action builds its own delegate when it is constructed; actions share no delegate.
	 */
	protected FireEyeServiceDelegate delegate = new FireEyeServiceDelegate();
}
