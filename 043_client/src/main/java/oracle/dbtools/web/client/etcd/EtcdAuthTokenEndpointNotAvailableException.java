/*
 * Builds the exception for a gateway that could not serve the token request. It covers two cases:
 * a socket timeout before any response arrived, and a response carrying a gateway-failure status.
 * Each constructor pairs a static message helper with the request or response it is given.
 */
package oracle.dbtools.web.client.etcd;

import java.net.SocketTimeoutException;

import oracle.dbtools.web.client.WebRequest;
import oracle.dbtools.web.client.WebResponse;

public class EtcdAuthTokenEndpointNotAvailableException extends EtcdAuthTokenRequestException {
	private static final long serialVersionUID = 1963588371798653783L;

	public EtcdAuthTokenEndpointNotAvailableException(WebRequest request, SocketTimeoutException exception) {
        super(message(request, exception), request);
    }

    public EtcdAuthTokenEndpointNotAvailableException(WebResponse response) {
        super(message(response), response);
    }

    /**
     * The host is taken from the client's base URI, which for the token request is the
     * authentication URI itself.
     */
    private static String message(WebRequest request, SocketTimeoutException exception) {		
		String tokenEndpointHost = request.client().base().getHost();

		return "The ETCD gRPC Gateway" + " on the host named: " + tokenEndpointHost 
                + " did not respond within the timeout period due to a SocketTimeoutException: " 
                + exception.getMessage() + ". Check the ETCD cluster is functioning correctly";
	}

	private static String message(WebResponse response) {
		int statusCode = response.status();
		String message = "";

		// Codes 502 and 504 mean an intermediary answered, for example 504 gives "...a proxy/load
		// balancer reported HTTP Status Code: 504..."; 503 and any other code share the general
		// unavailability text.
		switch (statusCode) {
			case 502: // Bad Gateway
			case 504: // Gateway Timeout
				message = "The ETCD gRPC Gateway" + " was not reachable, a proxy/load balancer reported HTTP Status Code: " + statusCode 
                    + ". Check the ETCD cluster is running and reachable on this network";
				break;
			case 503: // Service Unavailable
			default:
				message = "The ETCD gRPC Gateway" + " was not available to authenticate the request due to HTTP Status Code: " + statusCode 
                    + ". Check the ETCD cluster is functioning correctly";
		}

		return message;
	}
}
