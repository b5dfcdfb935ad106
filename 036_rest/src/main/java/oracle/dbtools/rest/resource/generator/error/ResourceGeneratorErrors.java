/*
 * Chooses which servlet response exception to return for a database error raised while a resource
 * is evaluated. handle(SQLException) reads the vendor code through SQLExceptions.getErrorCode and
 * dispatches on it. Known MLE codes go to MLEException factories, and a few connection-level codes
 * go to the shared JDBC handler. Error 6550 is split further by searching the message for a PLS
 * code, and anything unmatched becomes a ResourceGeneratorEvaluationException. The class keeps no
 * state beyond constants, so the injected instance and the static INSTANCE behave alike.
 */
package oracle.dbtools.rest.resource.generator.error;

import jakarta.inject.Inject;

import java.sql.SQLException;

import oracle.dbtools.common.errors.SQLExceptions;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Factory class to vend various ServletResponseExceptions escalated as a
 * parsing error.
 * 
 */
@Provides
public class ResourceGeneratorErrors {

	private static final int INVALID_IDENTIFIER = 904;
	private static final int PLSQL_COMPILE_ERROR = 6550;
	private static final int PLSQL_WRONG_SCOPE_PROPERTY = 20033;
	private static final int IDENTIFIER_MUST_BE_DECLARED = 201;
	private static final int TABLE_VIEW_NOT_FOUND = 942;

    // Authorization errors
    // User does not have the grants to specify some of the MLE related objects
	private static final int MLE_NOT_SUFFICIENT_PRIVILEGES = 1031;
	// The env does not exis
	private static final int MLE_ENVIRONMENT_DOES_NOT_EXIST = 4105; 
    // User UTF conversion errors in the different types of MLE IOs
	private static final int MLE_STRING_CONVERSION_ERROR = 4156;
	/**
	 * Together with the string conversion code above, these go to the same MLE I/O failure
	 * response.
	 */
	private static final int MLE_PROPERTY_NULL = 4157;
	private static final int MLE_PROPERTY_IMPORT_NE = 4158;
    
    // Uncaught errors
    private static final int MLE_SNIPPET_SYNTAX_ERROR = 4160;
    private static final int MLE_SNIPPET_RUNTIME_ERROR = 4161;
	
    // Errors reused from handler JDBC
    private static final int MAX_SESSIONS_EXCEEDED = 18;
    /**
     * These connection-level codes are handed to JDBCServletResponseExceptions rather than given
     * resource generator responses.
     */
    private static final int SLAVE_ALLOCATION_ERROR = 12850;
    private static final int SOCKET_READ_ERROR = 17410;
    

	@Inject
	public ResourceGeneratorErrors() {
	}

	/**
	 * Example: code 6550 with "PLS-00201" in the message gives IdentifierMustBeDeclaredException;
	 * code 20033 gives a bad-request exception; an unlisted code such as 1 falls through to the
	 * default evaluation error.
	 */
	public ServletResponseException handle(SQLException e) {
		int code = SQLExceptions.getErrorCode(e);
		switch (code) {
		case INVALID_IDENTIFIER:
			return invalidIdentifier(e);
		case PLSQL_COMPILE_ERROR:
			return plsqlCompileError(e);
		case PLSQL_WRONG_SCOPE_PROPERTY:
			return new ResourceGeneratorBadRequestException(e);
		case TABLE_VIEW_NOT_FOUND:
			return tableViewNotFound(e);
        case MLE_NOT_SUFFICIENT_PRIVILEGES:
            return MLEException.invalidGrantsError(e);        	
		case MLE_ENVIRONMENT_DOES_NOT_EXIST:
		    return MLEException.invalidEnv(e);
        case MLE_STRING_CONVERSION_ERROR:
        case MLE_PROPERTY_NULL:
        case MLE_PROPERTY_IMPORT_NE:
        	return MLEException.invalidMLEimportExports(e);
        case MLE_SNIPPET_SYNTAX_ERROR:
        case MLE_SNIPPET_RUNTIME_ERROR:
            return MLEException.userDefinedResourceError(e);
		case MAX_SESSIONS_EXCEEDED:
		case SLAVE_ALLOCATION_ERROR:
		case SOCKET_READ_ERROR:
			return JDBCServletResponseExceptions.handle(e);
		default:		
			return errorDuringEvaluationOfResource(e);
		}
	}

	/**
	 * Used when there is only text and no SQLException, so the response carries a message but no
	 * reason or attached exception.
	 */
	public ServletResponseException handle(String message) {
		return new ResourceGeneratorEvaluationException(message);
	}

	private ServletResponseException errorDuringEvaluationOfResource(SQLException e) {
		return new ResourceGeneratorEvaluationException(e);
	}

	private ServletResponseException invalidIdentifier(SQLException e) {
		return new InvalidIdentifierException(e);
	}

	/**
	 * 6550 covers every PL/SQL compile failure, so only those naming PLS-00201 get the more
	 * specific exception.
	 */
	private ServletResponseException plsqlCompileError(SQLException e) {
		if (isPLSQLError(e, IDENTIFIER_MUST_BE_DECLARED)) {
			return new IdentifierMustBeDeclaredException(e);
		} else {
			return errorDuringEvaluationOfResource(e);
		}
	}

	private boolean isPLSQLError(SQLException e, int plsqlErrorCode) {
		// The %05d format zero-pads to five digits, so 201 becomes "PLS-00201".
		String errCode = String.format("PLS-%05d", plsqlErrorCode);

		String msg = e.getMessage();

		// A missing message cannot contain the code and counts as no match, which sends the error
		// to the general evaluation exception.
		if (msg == null) {
			return false;
		} else {
			return msg.indexOf(errCode) != -1;
		}
	}

	private ServletResponseException tableViewNotFound(SQLException e) {
		return new TableViewNotFoundException(e);
	}
	
    public static final ResourceGeneratorErrors getInstance() {
        return INSTANCE;
    }

    private final static ResourceGeneratorErrors INSTANCE = new ResourceGeneratorErrors();
}
