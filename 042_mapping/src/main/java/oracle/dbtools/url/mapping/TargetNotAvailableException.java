/*
 * Reports that a mapped target cannot be reached as a service-unavailable error, passing on the
 * cause as the chained exception and as its reasons.
 */
package oracle.dbtools.url.mapping;

import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.ServiceUnavailableException;

/**
 * The target a request is mapped to (a pool, a schema) cannot be reached right now (503).
 */
public class TargetNotAvailableException extends ServiceUnavailableException {
	private static final long serialVersionUID = 1L;

	public TargetNotAvailableException(Throwable cause) {
		super(SERVER_ERROR, cause, Reason.reasons("target", cause));
	}
}
