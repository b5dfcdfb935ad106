/*
 * Checked exception for command parameters the command cannot run with; it carries only a message.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

/**
 * A command parameter, or a combination of them, that the command cannot run with.
 */
public class InvalidParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidParameterException(String message) {
		super(message);
	}
}
