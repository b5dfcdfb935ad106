/*
 * A 404 for a service that is switched off, with one fixed reason keyed "service" and no cause, so
 * it answers like an unknown path.
 */
package oracle.dbtools.http.errors;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.http.HttpMessages;

/**
 * 404 Not Found for a service that exists but is switched off by configuration.
 */
public class DisabledException extends NotFoundException {
	private static final long serialVersionUID = 1L;

	public DisabledException() {
		super(Reason.reason("service", new TranslatableMessage(HttpMessages.class, HttpMessages.DisabledService, "")));
	}
}
