/*
 * Raised when no verdict could be had from the ICAP server, either from an error text or from a
 * thrown cause.
 */
package oracle.dbtools.listener.icap;

/**
 * The virus scanner could not be reached, or failed.
 */
public class UnavailableException extends ICAPException {
	private static final long serialVersionUID = 1L;

	private UnavailableException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The text is appended as given, such as the error of an unavailable scan response.
	 */
	public static UnavailableException icapServerUnavailable(String error) {
		return new UnavailableException("The ICAP server is not available: " + error, null);
	}

	public static UnavailableException icapServerUnavailable(Throwable cause) {
		// The cause's toString is appended and the cause is kept for its stack trace.
		return new UnavailableException("The ICAP server is not available: " + cause, cause);
	}
}
