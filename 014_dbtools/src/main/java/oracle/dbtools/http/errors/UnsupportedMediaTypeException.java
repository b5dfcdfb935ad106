/*
 * Signals 415 with the USER_ERROR argument, with or without a cause, and passes the reasons to
 * ServletResponseException unchanged.
 */
package oracle.dbtools.http.errors;

/**
 * 415 Unsupported Media Type: the request body is of a type the resource does not accept.
 */
public class UnsupportedMediaTypeException extends ServletResponseException {
	private static final long serialVersionUID = 1L;

	public UnsupportedMediaTypeException(Reason... reasons) {
		super(415, USER_ERROR, reasons);
	}

	public UnsupportedMediaTypeException(Throwable cause, Reason... reasons) {
		super(415, USER_ERROR, cause, reasons);
	}
}
