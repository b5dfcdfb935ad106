/*
 * Error for an etcd lookup that found no configuration for a host. Its message always uses the
 * not-found wording with the response status and host. The loader error is derived from the status
 * by the same table as EtcdMappingException.
 */
package oracle.dbtools.jdbc.pools.etcd;

import oracle.dbtools.url.mapping.tenant.TenantMapping;
import oracle.dbtools.web.client.WebRequestException;
import oracle.dbtools.web.client.WebResponse;

public class EtcdMappingNotFoundException extends WebRequestException implements TenantMapping.Loader.ExceptionTrait {

	private final String host;
	
	public EtcdMappingNotFoundException(String host, WebResponse response) {
		super(message(host, response), response);
		this.host = host;
	}
	
	private static final String message(String host, WebResponse response) {
		return "Status Code: "+ response.status() + " Could not find any configuration from ETCD for the host named: "+ host + ".Check if this host name has been provisioned";
	}
	/**
	 * A 404 falls to the default and yields UNEXPECTED; a null response yields UNREACHABLE and 401
	 * yields UNAUTHORIZED.
	 */
	@Override
	public TenantMapping.LoaderError tenantMappingLoadError() {
		if (response()==null) {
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

	public boolean isRemoteServerError() {
		return true;
	}
	
}
