/*
 * Reports that a dispatched request found no published handler for its route pattern, as a
 * not-found error under the reason key handler.
 */
package oracle.dbtools.rest.resource.modules.jdbc;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.routes.RoutePattern;

/**
 * The handler a request was dispatched to no longer exists, or its module is no longer published.
 */
class ResourceHandlerNotFoundException extends NotFoundException {

	ResourceHandlerNotFoundException(RoutePattern pattern, Number handlerId) {
		// The message carries both the handler id and the pattern, so one log line tells which
		// route and which handler were missing.
		super(Reason.reason("handler",
				new TranslatableMessage("No published handler " + handlerId + " for " + pattern)));
	}

	private static final long serialVersionUID = 1L;
}
