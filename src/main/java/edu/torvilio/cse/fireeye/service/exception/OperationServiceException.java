package edu.torvilio.cse.fireeye.service.exception;

/**
 * Raised by the service layer when a build or an import cannot be carried out; the message is
 * shown to the user.
 */
public class OperationServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so every caller of a build or import must catch or declare it.
	 */
	public OperationServiceException(String message) {
		super(message);
	}
}
