/*
 * A checked exception carrying only a message, with no cause and no extra fields.
 */
package oracle.dbtools.http.remote.validate;

/**
 * The remote validation service could not be asked, or did not answer 200.
 */
public class RemoteValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	public RemoteValidationException(String message) {
		super(message);
	}
}
