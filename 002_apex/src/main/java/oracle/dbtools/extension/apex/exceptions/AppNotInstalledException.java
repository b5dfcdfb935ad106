package oracle.dbtools.extension.apex.exceptions;

/**
 * APEX is not installed in the database connected to.
 */
public class AppNotInstalledException extends Exception {

	private static final long serialVersionUID = 1L;

	public AppNotInstalledException() {
		super();
	}

	public AppNotInstalledException(String message) {
		super(message);
	}

	public AppNotInstalledException(String message, Throwable cause) {
		super(message, cause);
	}
}
