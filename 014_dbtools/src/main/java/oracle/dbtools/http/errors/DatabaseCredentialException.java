/*
 * A 503 for invalid or expired pool credentials, tagged SERVER_ERROR, with reasons given either as
 * varargs or as an iterable.
 */
package oracle.dbtools.http.errors;

/**
 * The pool's database credentials are invalid or expired, so no connection can be made (503).
 */
public class DatabaseCredentialException extends ServiceUnavailableException {
	private static final long serialVersionUID = 1L;

	public DatabaseCredentialException(Throwable cause, Reason... reasons) {
		super(SERVER_ERROR, cause, reasons);
	}

	public DatabaseCredentialException(Throwable cause, Iterable<Reason> reasons) {
		super(SERVER_ERROR, cause, reasons);
	}
}
