/*
 * Raised when the scanner reports an uploaded file as infected; instances come only from the
 * factory method.
 */
package oracle.dbtools.listener.icap;

/**
 * The virus scanner found the uploaded file infected.
 */
public class InfectedFileException extends ICAPException {
	private static final long serialVersionUID = 1L;

	private InfectedFileException(String message) {
		super(message, null);
	}

	public static InfectedFileException fileInfected() {
		// Has no cause, since an infected verdict is a result and not a failure.
		return new InfectedFileException("The uploaded file is infected");
	}
}
