/*
 * The base of the unchecked errors raised when an uploaded file fails the virus scan; its
 * protected constructor means only subclasses create it.
 */
package oracle.dbtools.listener.icap;

/**
 * The virus scan of an uploaded file did not let it through.
 */
public class ICAPException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	protected ICAPException(String message, Throwable cause) {
		super(message, cause);
	}
}
