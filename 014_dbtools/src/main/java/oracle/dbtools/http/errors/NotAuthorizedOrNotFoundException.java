/*
 * Behaves exactly as NotFoundException and passes reasons and cause through unchanged; only its
 * type lets callers tell this case apart from a plain 404.
 */
package oracle.dbtools.http.errors;

/**
 * A 404 Not Found given where the true answer may be that the caller is not authorized, so that
 * the existence of a protected resource is not revealed.
 */
public class NotAuthorizedOrNotFoundException extends NotFoundException {
	private static final long serialVersionUID = 1L;

	public NotAuthorizedOrNotFoundException(Reason... reasons) {
		super(reasons);
	}

	public NotAuthorizedOrNotFoundException(Throwable cause, Reason... reasons) {
		super(cause, reasons);
	}
}
