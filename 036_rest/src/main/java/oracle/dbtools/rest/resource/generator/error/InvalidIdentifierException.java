/*
 * Gives an invalid-identifier failure its own evaluation exception type, keeping the SQLException
 * as its cause and adding no state.
 */
package oracle.dbtools.rest.resource.generator.error;

import java.sql.SQLException;

/**
 * The source of a resource handler names an identifier (ORA-00904) that is not valid; reported as an error during evaluation of the resource.
 */
class InvalidIdentifierException extends ResourceGeneratorEvaluationException {

	InvalidIdentifierException(final SQLException cause) {
		super(cause);
	}

	private static final long serialVersionUID = 1L;
}
