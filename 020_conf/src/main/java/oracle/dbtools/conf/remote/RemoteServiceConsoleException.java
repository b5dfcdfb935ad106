/*
 * A checked exception that keeps the HTTP status of a failed remote service console response, both
 * in its message and through status().
 */
package oracle.dbtools.conf.remote;

import oracle.dbtools.web.client.WebResponse;

/**
 * Reports a response of a remote service console that is not a success.
 */
public class RemoteServiceConsoleException extends Exception {

	private static final long serialVersionUID = -2208962213893935024L;

	public RemoteServiceConsoleException(WebResponse response) {
		super("The remote service console answered with status " + response.status());
		// Only the status number is copied out; the exception keeps no reference to the response
		// itself.
		this.status = response.status();
	}

	/**
	 * @return the HTTP status of the response
	 */
	public int status() {
		return status;
	}

	private final int status;
}
