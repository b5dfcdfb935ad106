/*
 * Maps any failure to a ServletResponseException through one shared, stateless instance; the
 * checks run in order and the first match wins.
 */
package oracle.dbtools.rest.resource.generator.error;

import java.sql.SQLException;

import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.ServletResponseException;

/**
 * Turns a failure while servicing a request for an enabled object into the response it gives: an
 * error meant for the response as it is, a database error as {@link ResourceGeneratorErrors}
 * reports it, a request the object does not support as a bad request, and anything else as an
 * error during evaluation of the resource.
 */
public class AutoRestGeneratorErrors {

	private AutoRestGeneratorErrors() {
	}

	public static AutoRestGeneratorErrors getInstance() {
		return INSTANCE;
	}

	public ServletResponseException handle(Throwable t) {
		if (t instanceof ServletResponseException) {
			return (ServletResponseException) t;
		}
		if (t instanceof SQLException) {
			return ResourceGeneratorErrors.getInstance().handle((SQLException) t);
		}
		// UnsupportedOperationException, which the patch methods of ObjectGenericStatements throw,
		// becomes a bad request.
		if (t instanceof UnsupportedOperationException) {
			return new BadRequestException(t);
		}
		// Only one level of cause is examined: an SQLException nested two levels deep ends up as
		// an evaluation error.
		if (t.getCause() instanceof SQLException) {
			return ResourceGeneratorErrors.getInstance().handle((SQLException) t.getCause());
		}
		// String.valueOf(t) gives the throwable's toString when it has no message.
		return new ResourceGeneratorEvaluationException(String.valueOf(t.getMessage() != null ? t.getMessage() : t));
	}

	private static final AutoRestGeneratorErrors INSTANCE = new AutoRestGeneratorErrors();
}
