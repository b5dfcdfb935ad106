package oracle.dbtools.common.functions;

/**
 * Wraps the error of an invalid value that was not loaded again, because its retry interval had not
 * passed.
 */
public class InvalidNoRetryException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidNoRetryException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
