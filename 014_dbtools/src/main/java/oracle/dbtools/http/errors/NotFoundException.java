/*
 * Signals 404 with the TRACE argument, with or without a cause, and also carries the NotFoundTrait
 * type.
 */
package oracle.dbtools.http.errors;

/**
 * 404 Not Found: nothing is served at the requested location.
 */
public class NotFoundException extends ServletResponseException implements oracle.dbtools.common.errors.NotFoundTrait {
	private static final long serialVersionUID = 1L;

	public NotFoundException(Reason... reasons) {
		super(404, TRACE, reasons);
	}

	public NotFoundException(Throwable cause, Reason... reasons) {
		super(404, TRACE, cause, reasons);
	}
}
