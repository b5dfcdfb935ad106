/*
 * Unchecked exception for a failed installation step, carrying a message, a cause or both.
 */
package oracle.dbtools.common.install;

/**
 * An installation step failed.
 */
public class InstallerException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public InstallerException(String message) {
		super(message);
	}

	public InstallerException(Throwable cause) {
		// Takes the cause's message as its own; a null cause gives a null message and no cause.
		super(cause == null ? null : cause.getMessage(), cause);
	}

	public InstallerException(String message, Throwable cause) {
		super(message, cause);
	}
}
