/*
 * Signals that the etcd server answered with status 400, 401 or 403. The message gives the request
 * URI in ASCII form, so the failing endpoint shows in logs.
 */
package oracle.dbtools.conf.etcd;

import java.net.URI;

import oracle.dbtools.web.client.WebResponse;

public class EtcdConfigurationAuthenticationException extends EtcdConfigurationException {
	private static final long serialVersionUID = -4615853034238625858L;
	public EtcdConfigurationAuthenticationException(final WebResponse response) {
		super(message(response), response);
	}
	private static String message(final WebResponse response) {
		final URI configurationUri = response.request().requestUri();
		return "Failed to authenticate with ETCD server: " + configurationUri.toASCIIString();
	}
}
