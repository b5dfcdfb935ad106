/*
 * Reports a resource generator evaluation failure as a user-defined-resource-error response in the
 * AUDIT category. The SQLException constructor adds error 25001, with the vendor code and message,
 * a reason built from the same two values, and the exception itself. The String constructor adds
 * only error 25002, with an empty first argument and the given text, and attaches no reason or
 * exception.
 */
package oracle.dbtools.rest.resource.generator.error;

import java.sql.SQLException;

import oracle.dbtools.common.errors.Problem;
import oracle.dbtools.common.errors.ProductErrorMessages;
import oracle.dbtools.common.errors.Reason;
import oracle.dbtools.common.errors.SQLExceptions;
import oracle.dbtools.common.http.HttpErrorCodes;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.plugin.api.errors.ProductErrorMessage;
import oracle.dbtools.rest.errors.RestServicesErrors;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;

/**
 * Class to represent REST Service Resource Generator exceptions that get
 * escalated as a parsing error (as a response to the client)
 * 
 */
public class ResourceGeneratorEvaluationException extends ServletResponseException {
	private static final long serialVersionUID = 2702951476899483340L;

	/**
	 * Constructor
	 * 
	 * @param cause
	 */
	ResourceGeneratorEvaluationException(final SQLException cause) {
		// The reason repeats the code and message so they appear both in the product message and
		// in the evaluation reason.
		super(PROBLEM.instance().using(message(cause)).reason(reason(cause)).exception(cause).build());
	}

	ResourceGeneratorEvaluationException(final String cause) {
		// Only the message is attached; no reason or exception is available from a plain string.
		super(PROBLEM.instance().using(message(cause)).build());
	}

	private static final ProductErrorMessage message(final SQLException cause) {
		final ProductErrorMessage message = ProductErrorMessages
				.from(RestServicesErrors.class, 25001)
				.cause(PrimitiveTypes.string(SQLExceptions.getErrorCode(cause)), cause.getMessage()).build();

		return message;
	}

	/**
	 * The empty first cause argument matches the way MLEException fills the same error 25002.
	 */
	private static final ProductErrorMessage message(final String cause) {
		final ProductErrorMessage message = ProductErrorMessages
				.from(RestServicesErrors.class, 25002).cause("", cause).build();

		return message;
	}

	private static final Reason reason(final SQLException cause) {
		final Reason reason = Reason.of("resource.generator.evaluation",
				ResourceGeneratorMessages.from("ErrorDuringEvaluationOfResource",
						PrimitiveTypes.string(SQLExceptions.getErrorCode(cause)), cause.getMessage()));

		return reason;
	}

	/**
	 * A static field is initialized when the class loads, before any constructor runs, so
	 * declaring it last does not leave it null in the constructors.
	 */
	private static final Problem PROBLEM = Problem
			.builder(HttpErrorCodes.USER_DEFINED_RESOURCE_ERROR, Problem.AUDIT).build();
}
