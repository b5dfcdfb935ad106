/*
 * Checked exception thrown when a parameter check needs a usable database connection; it carries
 * only a message.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

/**
 * A check of a parameter needed a database connection and the one at hand cannot be used.
 */
public class ConnectionNotValidException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectionNotValidException(String message) {
		super(message);
	}
}
