/*
 * Pairs a message with an int errorCode fixed at construction; IDCSSetup.notAvailable creates one
 * with code 501.
 */
package oracle.dbtools.idcs;

/**
 * A failed request to the identity cloud service; the error code is the HTTP status to answer.
 */
public class IDCSException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public IDCSException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
