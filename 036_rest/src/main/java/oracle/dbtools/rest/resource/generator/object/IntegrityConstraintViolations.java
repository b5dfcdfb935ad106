/*
 * Converts a constraint violation into a BadRequestException whose reason, under the key request,
 * is a translatable message built from the driver's own message text; it keeps no state and is
 * used only through its static handle.
 */
package oracle.dbtools.rest.resource.generator.object;

import java.sql.SQLIntegrityConstraintViolationException;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;

/**
 * Reports a write that breaks an integrity constraint, such as a duplicate key or a missing
 * parent row, as a bad request.
 */
final class IntegrityConstraintViolations {

	private IntegrityConstraintViolations() {
	}

	static ServletResponseException handle(SQLIntegrityConstraintViolationException e) {
		return new BadRequestException(Reason.reason("request",
				new TranslatableMessage(ResourceGeneratorMessages.class, "IntegrityConstraintViolation", "{0}",
						e.getMessage())));
	}
}
