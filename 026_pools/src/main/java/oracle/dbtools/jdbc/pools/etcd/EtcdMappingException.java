/*
 * Error raised when an etcd lookup for a host mapping fails, either with an HTTP response or with
 * a socket timeout. The message text is chosen from the status code at construction.
 * tenantMappingLoadError sorts the status into a loader error category. log writes a warning for a
 * 404 and severe entries for everything else. A timeout instance carries the request but no
 * response, so each status check tests for a null response first.
 */
package oracle.dbtools.jdbc.pools.etcd;

import java.net.SocketTimeoutException;

import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.tenant.TenantMapping;
import oracle.dbtools.web.client.WebRequest;
import oracle.dbtools.web.client.WebRequestException;
import oracle.dbtools.web.client.WebResponse;

public class EtcdMappingException extends WebRequestException implements TenantMapping.Loader.ExceptionTrait {

	private final String host;

	private static final long serialVersionUID = 1006916856971208051L;

	public EtcdMappingException(String host, WebResponse response) {
		super(message(host, response), response);
		this.host = host;
	}

	public EtcdMappingException(String host, WebRequest request, SocketTimeoutException exception) {
		super(message(exception), request);
		this.host = host;
	}

	/**
	 * True only when a response exists and its status is 404; a timeout never counts as not found.
	 */
	public boolean isNotFound() {
		return response() != null && response().status() == 404;
	}

	/**
	 * Worked cases: a timeout (no response) gives UNREACHABLE, 401 gives UNAUTHORIZED, and 500,
	 * 502, 503 and 504 give UNREACHABLE. 400, 404 and any other status give UNEXPECTED.
	 */
	public TenantMapping.LoaderError tenantMappingLoadError() {
		if (response() == null) {
			return TenantMapping.LoaderError.UNREACHABLE;
		}
		switch (response().status()) {
		case 401:
			return TenantMapping.LoaderError.UNAUTHORIZED;
		case 500:
		case 503:
			return TenantMapping.LoaderError.UNREACHABLE;
		case 502:
		case 504:
			return TenantMapping.LoaderError.UNREACHABLE;
		default:
			return TenantMapping.LoaderError.UNEXPECTED;
		}
	}

	/**
	 * Reports a remote server error for every instance, whatever the status.
	 */
	public boolean isRemoteServerError() {
		return true;
	}

	/**
	 * A missing host is logged as two warnings naming the host; other failures are logged as
	 * severe, with the response text first whenever a response exists.
	 */
	public void log(Log log) {

		if (response() != null && response().status() == 404) {
			log.warning("An attempt was made to map a host name that was not found: " + host);
			log.warning(this);
		} else {
			// a timed out request carries no response
			if (response() != null) {
				String webResponse = response().toString();
				log.severe(webResponse);
			}
			log.severe(this);
		}
	}

	/**
	 * Used only by the response constructor, so the response is non-null here; for example, a 404
	 * message names the host, while an unlisted status such as 418 gets the generic
	 * unexpected-status text.
	 */
	private static String message(String host, WebResponse response) {
		switch (response.status()) {
		case 400:
			return "Status Code: " + response.status()
					+ " The ETCD server rejected this mapping request, indicating it was malformed";
		case 401:
			return "Status Code: " + response.status()
					+ " The ETCD server rejected this mapping request due to incorrect or expired credentials. Check the correct credentials are present in the configuration wallet";
		case 404:
			return "Status Code: " + response.status()
					+ " Could not find any configuration from ETCD for the host named: " + host
					+ ".Check if this host name has been provisioned";
		case 500:
			return "Status Code: " + response.status()
					+ " The ETCD failed to process this mapping request due an internal server error. Check status of the etcd configuration server";
		case 502:
		case 504:
			return "Status Code: " + response.status()
					+ " A load balancer/proxy sitting in front of the etcd configuration server was not able to communicate with the etcd configuration server. Check the status of the load balancer and the etcd configuration server";
		case 503:
			return "Status Code: " + response.status()
					+ " The ETCD server was temporarily unavailable. Check status of the etcd configuration server";
		default:
			return "Status Code: " + response.status()
					+ " The ETCD server responded with an unexpected HTTP status code";
		}
	}

	/**
	 * Includes the timeout's own message so the log shows which read or connect step failed.
	 */
	private static String message(SocketTimeoutException exception) {
		return "Failed to connect to and read from the etcd configuration server to resolve a mapping request. Got a SocketTimeoutException: "
				+ exception.getMessage() + ". Check status of the etcd configuration server";
	}
}
