/*
 * Gives a missing table or view failure its own evaluation exception type, keeping the
 * SQLException as its cause and adding no state.
 */
package oracle.dbtools.rest.resource.generator.error;

import java.sql.SQLException;

/**
 * The source of a resource handler names a table or view (ORA-00942) that does not exist or is not visible; reported as an error during evaluation of the resource.
 */
class TableViewNotFoundException extends ResourceGeneratorEvaluationException {

	TableViewNotFoundException(final SQLException cause) {
		super(cause);
	}

	private static final long serialVersionUID = 1L;
}
