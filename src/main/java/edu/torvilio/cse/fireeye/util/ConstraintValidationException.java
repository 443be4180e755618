package edu.torvilio.cse.fireeye.util;

/**
 * Raised when a constraint typed in the editor is refused; the message says why.
 */
public class ConstraintValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so code that validates constraints must catch or declare it.
	 */
	public ConstraintValidationException(String message) {
		super(message);
	}
}
