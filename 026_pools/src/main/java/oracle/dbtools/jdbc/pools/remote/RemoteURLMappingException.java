/*
 * Reports a failed host-mapping call to the remote configuration server. It carries the host and
 * either the failing response or, for a timeout, the request. The message text is picked from the
 * HTTP status. tenantMappingLoadError sorts statuses into loader error kinds, and log chooses
 * between warning and severe logging. The loader uses isNotFound to decide whether to return empty
 * instead of rethrowing.
 */
package oracle.dbtools.jdbc.pools.remote;

import java.net.SocketTimeoutException;

import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.tenant.TenantMapping;
import oracle.dbtools.web.client.WebRequest;
import oracle.dbtools.web.client.WebRequestException;
import oracle.dbtools.web.client.WebResponse;

/**
 * Failure that can occur when talking to the remote configuration server to map a host.
 *
 */
public class RemoteURLMappingException extends WebRequestException implements TenantMapping.Loader.ExceptionTrait {

	/**
	 * The host is kept only so that log can name it in the not-found warning.
	 */
	private final String host;
	
	private static final long serialVersionUID = 1006916856971208051L;

	protected RemoteURLMappingException(final String host, final WebResponse response) {
		super(message(host, response), response);
		this.host = host;
	}

	/**
	 * A timeout has no HTTP status, so the request is passed to the superclass instead of a
	 * response.
	 */
	protected RemoteURLMappingException(final String host, final WebRequest request, final SocketTimeoutException exception) {
		super(message(exception), request);
		this.host = host;
	}

	/**
	 * True only when a response exists and its status is 404; timeouts are never not-found.
	 */
	public boolean isNotFound() {
		return response() != null && response().status() == 404;
	}

	@Override
	public TenantMapping.LoaderError tenantMappingLoadError() {
		// With no response, as for a timeout, the server counts as unreachable.
		if(response() == null){
			return TenantMapping.LoaderError.UNREACHABLE;
		}
		// For example, 502 maps to UNREACHABLE and 429 to UNAVAILABLE, while 400 or 404 fall to
		// UNEXPECTED.
		switch (response().status()) {
			case 401: return TenantMapping.LoaderError.UNAUTHORIZED;
			case 429: return TenantMapping.LoaderError.UNAVAILABLE;
			case 500:
			case 503: return TenantMapping.LoaderError.UNREACHABLE;
			case 502:
			case 504: return TenantMapping.LoaderError.UNREACHABLE;
			default: return TenantMapping.LoaderError.UNEXPECTED;
		}
	}

	@Override
	public boolean isRemoteServerError() {
		// Reported as a remote server error whatever the status, including for timeouts.
		return true;
	}

	void log(final Log log) {
		// A not-found host is only a warning, logged as the host line followed by the exception
		// itself.
		if (response() != null && response().status() == 404) {
			log.warning("An attempt was made to map a host name that was not found: " + this.host);
			log.warning(this);
		} else {
			// For other failures the response text is logged first, when there is one, and then
			// the exception, both as severe.
			if (response() != null) {
				String webResponse = response().toString();
				log.severe(webResponse);
			}
			log.severe(this);
		}
	}

	
	/**
	 * The message always starts with the status code. 502 and 504 share the proxy message, and any
	 * unlisted status, such as 403, gets the generic unexpected-code text.
	 */
	private static final String message(final String host, final WebResponse response) {
		switch (response.status()) {
			case 400: return "Status Code: " + response.status() + " The remote configuration server rejected this mapping request, indicating it was malformed";
			case 401: return "Status Code: " + response.status() + " The remote configuration server rejected this mapping request due to incorrect or expired credentials. Check the correct credentials are present in the configuration wallet";
			case 404: return "Status Code: " + response.status() + " Could not find any remote configuration for the host named: " + host + "." + "Check if this host name has been provisioned";
			case 503: return "Status Code: " + response.status() + " The remote configuration server was temporarily unavailable. Check status of the remote configuration server";
			case 429: return "Status Code: " + response.status() + " Too many requests";
			case 502:
			case 504 : return "Status Code: " + response.status() + " A load balancer/proxy sitting in front of the remote configuration server was not able to communicate with the remote configuration server. Check the status of the load balancer and the remote configuration server";
			case 500: return "Status Code: " + response.status() + " The remote configuration server failed to process this mapping request due an internal server error. Check status of the remote configuration server";
			default: return "Status Code: " + response.status() + " The remote configuration server responded with an unexpected HTTP status code";
		}
	}
	
	/**
	 * The timeout's own message is embedded so the log shows which stage timed out.
	 */
	private static final String message(final SocketTimeoutException exception) {
		return "Failed to connect to and read from the remote configuration server to resolve a mapping request. Got a SocketTimeoutException: " + exception.getMessage() + ". Check status of the remote configuration server";
	}
}
