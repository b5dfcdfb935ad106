/*
 * Gives an undeclared-identifier failure its own evaluation exception type, keeping the
 * SQLException as its cause and adding no state.
 */
package oracle.dbtools.rest.resource.generator.error;

import java.sql.SQLException;

/**
 * The source of a resource handler uses an identifier that is not declared (PLS-00201); reported as an error during evaluation of the resource.
 */
class IdentifierMustBeDeclaredException extends ResourceGeneratorEvaluationException {

	IdentifierMustBeDeclaredException(final SQLException cause) {
		super(cause);
	}

	private static final long serialVersionUID = 1L;
}
