/*
 * Reports failed etcd requests as web request exceptions. One public constructor builds its
 * message from the HTTP status of a failed response, and the other from the text of a socket
 * timeout; each attaches the response or the request. The package-private constructor takes a
 * finished message, so the authentication subclass can supply its own.
 */
package oracle.dbtools.conf.etcd;

import java.net.SocketTimeoutException;

import oracle.dbtools.web.client.WebRequest;
import oracle.dbtools.web.client.WebRequestException;
import oracle.dbtools.web.client.WebResponse;

public class EtcdConfigurationException extends WebRequestException {
	private static final long serialVersionUID = -4171200205664242084L;
	EtcdConfigurationException(final String message, final WebResponse response) {
		super(message, response);
	}
	public EtcdConfigurationException(final WebResponse response) {
		super(message(response), response);
	}
	public EtcdConfigurationException(final WebRequest request, final SocketTimeoutException exception) {
		super(message(request, exception), request);
	}
	private static String message(final WebRequest request, final SocketTimeoutException exception) {
		return "Failed to connect with Etcd server, got a SocketTimeoutException: " + exception.getMessage();
	}
	private static String message(final WebResponse response) {
		return "Failed to connect with Etcd server, got HTTP status code: " + response.status();
	}
}
