/*
 * A 503 for a locked database account, tagged SERVER_ERROR rather than USER_ERROR, with reasons
 * given either as varargs or as an iterable.
 */
package oracle.dbtools.http.errors;

/**
 * The pool's database account is locked, so no connection can be made (503).
 */
public class AccountLockedException extends ServiceUnavailableException {
	private static final long serialVersionUID = 1L;

	public AccountLockedException(Throwable cause, Reason... reasons) {
		super(SERVER_ERROR, cause, reasons);
	}

	public AccountLockedException(Throwable cause, Iterable<Reason> reasons) {
		super(SERVER_ERROR, cause, reasons);
	}
}
