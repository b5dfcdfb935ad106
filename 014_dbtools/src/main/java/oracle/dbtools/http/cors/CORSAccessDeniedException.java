/*
 * A forbidden error for a refused cross origin request, reported against the Origin header with a
 * translatable message naming the requested endpoint.
 */
package oracle.dbtools.http.cors;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.http.HttpMessages;
import oracle.dbtools.http.errors.ForbiddenException;
import oracle.dbtools.http.errors.Reason;

/**
 * A cross origin request that the resource's sharing policy does not allow (403).
 */
public class CORSAccessDeniedException extends ForbiddenException {
	private static final long serialVersionUID = 1L;

	public CORSAccessDeniedException(String endpoint) {
		super(Reason.reason("Origin", new TranslatableMessage(HttpMessages.class, HttpMessages.CORSAccessDenied, "", endpoint)));
	}
}
