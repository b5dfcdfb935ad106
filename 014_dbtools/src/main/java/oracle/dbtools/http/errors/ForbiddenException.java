/*
 * Signals a 403 refusal with the AUDIT argument, with or without a cause, and passes any reasons
 * straight to ServletResponseException.
 */
package oracle.dbtools.http.errors;

/**
 * 403 Forbidden: the request is understood but refused.
 */
public class ForbiddenException extends ServletResponseException {
	private static final long serialVersionUID = 1L;

	public ForbiddenException(Reason... reasons) {
		super(403, AUDIT, reasons);
	}

	public ForbiddenException(Throwable cause, Reason... reasons) {
		super(403, AUDIT, cause, reasons);
	}
}
