/*
 * A checked exception whose no-argument form uses the NO_APPLICATION_ID message from ApexMessages.
 * The other constructors let a caller describe any other invalid export option, with or without a
 * cause.
 */
package oracle.dbtools.extension.apex.exceptions;

import oracle.dbtools.extension.apex.help.ApexMessages;

/**
 * The options of an APEX export do not name what to export, or ask for what cannot be exported.
 */
public class InvalidApexExportException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * With the message that no application id was given.
	 */
	public InvalidApexExportException() {
		super(ApexMessages.getString("NO_APPLICATION_ID"));
	}

	public InvalidApexExportException(String message) {
		super(message);
	}

	public InvalidApexExportException(String message, Throwable cause) {
		super(message, cause);
	}
}
