/*
 * A checked exception whose no-argument form takes its text from the NOT_INSTALLED key of
 * ApexMessages, so the wording comes from the bundle. The other constructors pass the caller's
 * message and cause on.
 */
package oracle.dbtools.extension.apex.exceptions;

import oracle.dbtools.extension.apex.help.ApexMessages;

/**
 * APEX is not installed in the database connected to.
 */
public class AppNotInstalledException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * With the message that APEX is not installed.
	 */
	public AppNotInstalledException() {
		super(ApexMessages.getString("NOT_INSTALLED"));
	}

	public AppNotInstalledException(String message) {
		super(message);
	}

	public AppNotInstalledException(String message, Throwable cause) {
		super(message, cause);
	}
}
