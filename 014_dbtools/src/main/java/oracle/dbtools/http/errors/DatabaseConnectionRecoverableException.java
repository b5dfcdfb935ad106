/*
 * A 503 for a lost connection that a retry may recover, tagged SERVER_ERROR, with reasons given
 * either as varargs or as an iterable.
 */
package oracle.dbtools.http.errors;

/**
 * The connection to the database was lost in a way that a retry may recover from (503).
 */
public class DatabaseConnectionRecoverableException extends ServiceUnavailableException {
	private static final long serialVersionUID = 1L;

	public DatabaseConnectionRecoverableException(Throwable cause, Reason... reasons) {
		super(SERVER_ERROR, cause, reasons);
	}

	public DatabaseConnectionRecoverableException(Throwable cause, Iterable<Reason> reasons) {
		super(SERVER_ERROR, cause, reasons);
	}
}
