/*
 * Wraps an IOException from loading a mapping as a 503, passing SERVER_ERROR and the exception's
 * reasons under the url key. Instances are made only through from.
 */
package oracle.dbtools.url.mapping.tenant;

import java.io.IOException;

import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.ServiceUnavailableException;

/**
 * The mapping of a request could not be loaded (503).
 */
class TenantMappingUnavailableException extends ServiceUnavailableException {
	private static final long serialVersionUID = 1L;

	private TenantMappingUnavailableException(IOException cause) {
		super(SERVER_ERROR, cause, Reason.reasons("url", cause));
	}

	static TenantMappingUnavailableException from(IOException e) {
		return new TenantMappingUnavailableException(e);
	}
}
