/*
 * Reports a resource generator failure as a bad-request response, using the PROBLEM it inherits.
 * An SQLException cause yields error 25001, with its vendor code and message plus a reason built
 * from the same two values. Any other Throwable yields error 25002, with its class name and
 * message plus a reason built from its localized message.
 */
package oracle.dbtools.rest.resource.generator.error;

import java.sql.SQLException;

import oracle.dbtools.common.errors.ProductErrorMessages;
import oracle.dbtools.common.errors.Reason;
import oracle.dbtools.common.errors.SQLExceptions;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.plugin.api.errors.ProductErrorMessage;
import oracle.dbtools.rest.errors.RestServicesErrors;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;

/**
 * Class to represent REST Handler Resource Generator Exceptions that get
 * escalated as a bad request (as a response to the client)
 * 
 */
public class ResourceGeneratorBadRequestException extends BadRequestException {
	private static final long serialVersionUID = 2702951476899483340L;

	/**
	 * Constructor
	 * 
	 * @param cause
	 */
	ResourceGeneratorBadRequestException(final SQLException cause) {
		// Overload resolution picks this constructor for SQLException arguments because it is more
		// specific than the Throwable one.
		super(PROBLEM.instance().using(message(cause)).reason(reason(cause)).exception(cause).build());
	}

	/**
	 * Used for non-SQL causes, so the code-based helpers below are not reachable from here.
	 */
	ResourceGeneratorBadRequestException(final Throwable cause) {
		super(PROBLEM.instance().using(message(cause)).reason(reason(cause)).exception(cause).build());
	}

	/**
	 * The vendor error code is converted to text and supplied as the first cause argument of error
	 * 25001.
	 */
	private static final ProductErrorMessage message(final SQLException cause) {
		final ProductErrorMessage message = ProductErrorMessages
				.from(RestServicesErrors.class, 25001)
				.cause(PrimitiveTypes.string(SQLExceptions.getErrorCode(cause)), cause.getMessage()).build();

		return message;
	}

	private static final Reason reason(final SQLException cause) {
		final Reason reason = Reason.of("resource.generator.evaluation",
				ResourceGeneratorMessages.from("ErrorDuringEvaluationOfResource",
						PrimitiveTypes.string(SQLExceptions.getErrorCode(cause)), cause.getMessage()));

		return reason;
	}

	/**
	 * The fully qualified class name stands in for an error code, for example
	 * "java.lang.IllegalStateException".
	 */
	private static final ProductErrorMessage message(final Throwable cause) {
		final ProductErrorMessage message = ProductErrorMessages.from(RestServicesErrors.class,
				25002).cause(cause.getClass().getName(), cause.getMessage()).build();

		return message;
	}

	/**
	 * Uses getLocalizedMessage, while the message above uses getMessage; the two differ only if
	 * the Throwable subclass overrides the localized form.
	 */
	private static final Reason reason(final Throwable cause) {
		final Reason reason = Reason.of("resource.generator.evaluation",
				ResourceGeneratorMessages.from("ExceptionDuringEvaluationOfResource", cause.getLocalizedMessage()));

		return reason;
	}

}
