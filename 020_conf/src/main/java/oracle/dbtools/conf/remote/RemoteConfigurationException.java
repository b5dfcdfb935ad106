/*
 * A WebRequestException for failed reads of the remote configuration. Each constructor puts the
 * request URI, in ASCII form, into the message. It then hands WebRequestException the response or,
 * for a timeout, the request.
 */
package oracle.dbtools.conf.remote;

import java.net.SocketTimeoutException;

import oracle.dbtools.web.client.WebRequest;
import oracle.dbtools.web.client.WebRequestException;
import oracle.dbtools.web.client.WebResponse;

/**
 * Raised when the remote configuration service cannot be read: an error status, or no answer in
 * time.
 */
public class RemoteConfigurationException extends WebRequestException {
	private static final long serialVersionUID = 3185506412418794402L;

	/**
	 * Lets subclasses supply their own message while keeping the response.
	 */
	RemoteConfigurationException(final String message, final WebResponse response) {
		super(message, response);
	}

	public RemoteConfigurationException(final WebResponse response) {
		// The URI comes from the request that the response answers, and the status is appended,
		// giving text such as "... got HTTP status code: 500".
		super("Failed to read the remote configuration " + response.request().requestUri().toASCIIString()
				+ ", got HTTP status code: " + response.status(), response);
	}

	/**
	 * A socket timeout has no response, so the request is kept instead.
	 */
	public RemoteConfigurationException(final WebRequest request, final SocketTimeoutException exception) {
		// The timeout's own message follows the URI, and the parent is given the request because
		// there is no response to keep.
		super("Failed to read the remote configuration " + request.requestUri().toASCIIString()
				+ ", got a SocketTimeoutException: " + exception.getMessage(), request);
	}
}
