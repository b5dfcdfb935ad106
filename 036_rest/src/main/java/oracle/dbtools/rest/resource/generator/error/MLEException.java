/*
 * Turns database errors raised while running MLE resource handlers into servlet response
 * exceptions. Each exception is built from one of three fixed problems (not found, internal server
 * error, or user-defined resource error), a short message, and a reason taken from the SQL error.
 * The static factories are the entry points. All but the JavaScript-stack factory go through
 * buildMLESuppressedException, which swaps the cause for a fresh SQLException carrying only its
 * message, SQL state and code, so the original chain and stack are not attached.
 * userDefinedResourceJSError instead builds a SQLException with code 4161 whose stack trace holds
 * one element per line of the JavaScript error stack.
 */
package oracle.dbtools.rest.resource.generator.error;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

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
 * Class to represent REST MLE exceptions that happens SQLExceptions or Errors in the MLE module (as a response to the client)
 * In this case, I am suppressing the error (So no errors at the SE side)
 */
public class MLEException extends ServletResponseException {
    private static final long serialVersionUID = 1702951476849483340L;

    /**
     * Used only by invalidGrantsError, so a missing-grant failure reaches the client with the
     * not-found status and the USER_ERROR category.
     */
    private static final Problem NOT_FOUND_PROBLEM = Problem
            .builder(HttpErrorCodes.NOT_FOUND, Problem.USER_ERROR)
            .build();
    
    /**
     * Shared by invalidEnv and invalidMLEimportExports; both use the internal-server-error status
     * with the USER_ERROR category.
     */
    private static final Problem INTERNAL_SE_PROBLEM = Problem
            .builder(HttpErrorCodes.INTERNAL_SERVER_ERROR, Problem.USER_ERROR)
            .build();
    /**
     * Unlike the two problems above, this one is filed under the AUDIT category; it is used for
     * errors raised by the user's JavaScript code.
     */
    private static final Problem USER_MLE_PROBLEM = Problem
            .builder(HttpErrorCodes.USER_DEFINED_RESOURCE_ERROR, Problem.AUDIT)
            .build();

    
    private static final String USER_DEFINED_MLE_MESSAGE = "MLE user defined resource error.";
    /**
     * Same value that ResourceGeneratorErrors maps to userDefinedResourceError, so the synthetic
     * exception carries the snippet runtime error code.
     */
    private static final int MLE_RUNTIME_ERROR = 4161;
    

    /**
     * Constructor
     * 
     * @param cause
     */
    MLEException(final SQLException cause, Problem p, String msg) {
        // The msg text becomes the second cause argument of error 25002, and the reason repeats
        // the cause's error code and message.
        super(p.instance().using(message(msg))
                .reason(reason(cause))
                .exception(cause)
                .build());
    }
    /**
     * Maps the insufficient-privileges case to a not-found response with a fixed text; the cause
     * is reduced to message, state and code first.
     */
    public static MLEException invalidGrantsError(final SQLException cause) {
    	return buildMLESuppressedException(cause, NOT_FOUND_PROBLEM,"The schema lacks the necessary grants for this operation.");
    }
    public static MLEException invalidEnv(final SQLException cause) {
    	return buildMLESuppressedException(cause, INTERNAL_SE_PROBLEM,"The MLE env for this resource is invalid.");
    }
    public static MLEException invalidMLEimportExports(final SQLException cause) {
    	return buildMLESuppressedException(cause, INTERNAL_SE_PROBLEM,"MLE I/O failure.");
    }
    /**
     * JS Error within the code
     * @param cause
     * @return
     */
    public static MLEException userDefinedResourceError(final SQLException cause) {
    	// One fixed message covers both snippet syntax and snippet runtime errors, so the client
    	// sees the same text for either.
    	return buildMLESuppressedException(cause, USER_MLE_PROBLEM, USER_DEFINED_MLE_MESSAGE);
    }
    
    /**
     * The Error was generate during the JS execution
     * 
     * @param jsErrorStack
     */
    public static MLEException userDefinedResourceJSError(String jsErrorStack) {
        // SQL state is null here; only the message and code 4161 are set.
        final SQLException exception = new SQLException(USER_DEFINED_MLE_MESSAGE, null, MLE_RUNTIME_ERROR);
        // Create stack trace from MLE Exception stack trace
        Optional<StackTraceElement[]> optionalStack = buildStackTrace(jsErrorStack);
        // An absent stack becomes an empty array because Throwable.setStackTrace throws
        // NullPointerException when given a null array.
        StackTraceElement[] stack = optionalStack.orElseGet(() -> new StackTraceElement[0]);
        exception.setStackTrace(stack);
        // Built directly rather than through buildMLESuppressedException, because that copy would
        // discard the stack trace set just above.
        return new MLEException(exception, USER_MLE_PROBLEM, USER_DEFINED_MLE_MESSAGE);
    }
    
    
    private static MLEException buildMLESuppressedException(final SQLException cause,Problem p, String msg) {
    	return new MLEException(getSuppressedSQLException(cause),p,msg);
    }
    /**
     * The copy keeps message, SQL state and error code but has no cause and a new stack trace; a
     * null cause yields null.
     */
    private static SQLException getSuppressedSQLException(final SQLException cause) {
    	if (cause==null) {
    		return null;
    	}
    	return new SQLException(cause.getMessage(),cause.getSQLState(),cause.getErrorCode());
    }
    
    /**
     * Method to build the fake stacktrace that will have the user stacktrace
     * @param jsErrorStack
     * @return
     */
    private static Optional<StackTraceElement[]> buildStackTrace(String jsErrorStack) {
        // Optional.ofNullable(null) is an empty Optional, which the caller replaces with an empty
        // array.
        if (jsErrorStack== null){
            return Optional.ofNullable(null);
        }
        List<StackTraceElement> list = Arrays
              .stream(jsErrorStack.split("\\R"))
              .map(line -> new StackTraceElement("", "", "", line, "", null, 0))
              .collect(Collectors.toList());
        //Converting to array
        StackTraceElement[] array = new StackTraceElement[list.size()];
        // toArray fills the correctly sized array and returns it, so this Optional is never empty.
        return Optional.ofNullable(list.toArray(array));
      }
    
    /**
     * Error 25002 is used with an empty first cause argument and the caller's text as the second.
     */
    private static final ProductErrorMessage message(
            final String cause) {
        final ProductErrorMessage message = ProductErrorMessages
                .from(RestServicesErrors.class,
                        25002)
                .cause("", cause)
                .build();

        return message;
    }

    /**
     * Uses the same reason key and message template as the SQL reason in the other resource
     * generator exceptions.
     */
    private static final Reason reason(final SQLException cause) {
        final Reason reason = Reason.of(
                "resource.generator.evaluation",
                ResourceGeneratorMessages.from(
                        "ErrorDuringEvaluationOfResource",
                        PrimitiveTypes.string(SQLExceptions.getErrorCode(cause)),
                        cause.getMessage()));

        return reason;
    }
}
