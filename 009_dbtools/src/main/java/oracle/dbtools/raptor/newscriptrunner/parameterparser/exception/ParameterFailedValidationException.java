/*
 * Checked exception thrown when a validator refuses a parameter value; it carries only a message
 * text.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

/**
 * A parameter value that its validator refuses; the message says which value and why.
 */
public class ParameterFailedValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParameterFailedValidationException(String message) {
		super(message);
	}
}
