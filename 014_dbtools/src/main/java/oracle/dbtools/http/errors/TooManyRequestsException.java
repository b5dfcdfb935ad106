/*
 * Signals 429 with the AUDIT argument. A cause is always taken, and reasons may be given either as
 * varargs or as an Iterable.
 */
package oracle.dbtools.http.errors;

/**
 * 429 Too Many Requests: the server has no capacity left for this request right now.
 */
public class TooManyRequestsException extends ServletResponseException {
	private static final long serialVersionUID = 1L;

	public TooManyRequestsException(Throwable cause, Reason... reasons) {
		super(429, AUDIT, cause, reasons);
	}

	public TooManyRequestsException(Throwable cause, Iterable<Reason> reasons) {
		super(429, AUDIT, cause, reasons);
	}
}
