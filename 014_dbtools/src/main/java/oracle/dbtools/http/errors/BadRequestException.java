package oracle.dbtools.http.errors;

import java.util.logging.Level;

/**
 * 400 Bad Request: the client sent a request that cannot be processed.
 */
public class BadRequestException extends ServletResponseException {
	private static final long serialVersionUID = 1L;

	public BadRequestException(Reason... reasons) {
		super(400, USER_ERROR, reasons);
	}

	public BadRequestException(Throwable cause, Reason... reasons) {
		super(400, USER_ERROR, cause, reasons);
	}

	public BadRequestException(Level logLevel, Throwable cause, Reason... reasons) {
		super(400, logLevel, cause, reasons);
	}

	public BadRequestException(Throwable cause, Iterable<Reason> reasons) {
		super(400, USER_ERROR, cause, reasons);
	}
}
