/*
 * A RemoteConfigurationException for refused credentials, whose message carries the ASCII form of
 * the request URI; the response is passed on to the parent.
 */
package oracle.dbtools.conf.remote;

import oracle.dbtools.web.client.WebResponse;

/**
 * Raised for 401 or 403 responses of the remote configuration service: the credentials in the
 * configuration wallet were refused.
 */
public class RemoteConfigurationAuthenticationException extends RemoteConfigurationException {
	private static final long serialVersionUID = -1406411000862402385L;

	public RemoteConfigurationAuthenticationException(final WebResponse response) {
		// Goes through the package-private parent constructor, so this message replaces the
		// parent's status-code message.
		super("Failed to authenticate with the remote configuration service: "
				+ response.request().requestUri().toASCIIString(), response);
	}
}
