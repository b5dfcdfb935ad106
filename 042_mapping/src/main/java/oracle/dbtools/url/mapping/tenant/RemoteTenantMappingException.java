/*
 * Wraps an IOException from the remote mapping service as a gateway timeout, with reasons taken
 * from that exception under the url key. Instances are made only through from.
 */
package oracle.dbtools.url.mapping.tenant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.http.errors.GatewayTimeoutException;
import oracle.dbtools.http.errors.Reason;

/**
 * The service holding the tenant mappings failed or could not be reached (504).
 */
class RemoteTenantMappingException extends GatewayTimeoutException {
	private static final long serialVersionUID = 1L;

	private RemoteTenantMappingException(IOException cause) {
		super(cause, reasons(cause));
	}

	private static Reason[] reasons(IOException cause) {
		List<Reason> reasons = new ArrayList<>();
		// Copies the reasons into an array in iteration order, the form the superclass constructor
		// takes.
		for (Reason reason : Reason.reasons("url", cause)) {
			reasons.add(reason);
		}
		return reasons.toArray(new Reason[0]);
	}

	static RemoteTenantMappingException from(IOException e) {
		return new RemoteTenantMappingException(e);
	}
}
