/*
 * A checked exception with only the standard constructors; it holds no state beyond its message
 * and cause.
 */
package oracle.dbtools.extension.apex.exceptions;

/**
 * A query of the APEX dictionary found no answer, or more than one.
 */
public class ApexQueryException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApexQueryException() {
		super();
	}

	public ApexQueryException(String message) {
		super(message);
	}

	public ApexQueryException(String message, Throwable cause) {
		super(message, cause);
	}
}
