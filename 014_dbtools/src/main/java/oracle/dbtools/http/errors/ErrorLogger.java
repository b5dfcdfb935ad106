/*
 * Logs a request failure as a single log record. The Throwable first passes through a
 * ServletResponseExceptionMapper, and the mapped error is attached along with the request tracing
 * context, the ECID and an optional tenant. The record starts at SEVERE and is lowered to WARNING
 * when the mapped error signals that the maximum number of sessions was exceeded. Private helpers
 * also derive a status code and a one-line request summary from an error.
 */
package oracle.dbtools.http.errors;

import java.sql.SQLException;
import java.util.logging.Level;

import oracle.dbtools.common.errors.SQLExceptions;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.common.errors.ServiceUnavailableTrait;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.logging.LogMessage;
import oracle.dbtools.common.logging.LogPipe;
import oracle.dbtools.plugin.api.logging.Log;

public class ErrorLogger {
    /**
     * Destination of every record; also exposed through log() so callers can reuse the same pipe.
     */
    private final LogPipe log;

    public ErrorLogger(LogPipe log) {
        this.log = log;
    }

    public Log log() {
        return log;
    }

    public void log(RequestTracingContext tracingContext, Throwable t) {
        /*
         * NOTE: Throwables mapped during error mapping allow the entire throwable stack
         *       to be translated into something appropriate for logging.
         *
         *       This however removes other data that may be available in the original
         *       exception stack.
         *
         *       During logging, appropriate care should be taken to print ALL error state
         *       including causes _alike_ so that as much information as possible
         *       is available for troubleshooting.
         */
        Throwable error = ERROR_MAPPER.mapError(t);
        // Built from the mapped error rather than the original one, so the logged status and
        // causes reflect the mapping.
        var lr =
                LogMessage.severe()
                        .request(tracingContext)
                        .ecid(tracingContext.ecid())
                        .thrown(error);
        // The tenant is attached only when the tracing context has one.
        tracingContext.tenant().ifPresent(lr::tenant);

        // Max-sessions failures are logged at WARNING; every other error stays SEVERE.
        if (isMaxSessionsExceeded(error)) {
            lr.level(Level.WARNING);
        }

        log.log(lr);
    }

    /**
     * One mapper instance is shared by all ErrorLogger instances.
     */
    private static final ServletResponseExceptionMapper ERROR_MAPPER = new ServletResponseExceptionMapper();

    /**
     * Recognizes three shapes: a ServiceUnavailableException caused by a ConnectionPoolException
     * with MAX_SESSIONS_EXCEEDED or by a SQLException with the matching code; a bare
     * ConnectionPoolException with that error; or a TooManyRequestsException whose cause reports
     * that error through ServiceUnavailableTrait. Only the direct cause is examined.
     */
    private boolean isMaxSessionsExceeded(Throwable t) {
        if (t instanceof ServiceUnavailableException) {
            final var e = (ServiceUnavailableException) t;
            final Throwable cause = e.getCause();
            if (cause instanceof ConnectionPoolException cpe) {
                if (cpe.error() == ServiceUnavailableError.MAX_SESSIONS_EXCEEDED) {
                    return true;
                }
            } else if (cause instanceof SQLException) {
                final SQLException se = (SQLException) cause;
                // The code comes from SQLExceptions.getErrorCode and is compared with the constant
                // below, so a code of 18 returns true and any other code returns false.
                final int errorCode = SQLExceptions.getErrorCode(se);
                return MAX_SESSIONS_EXCEEDED == errorCode;
            }
        } else if (t instanceof ConnectionPoolException cpe) {
            if (cpe.error() == ServiceUnavailableError.MAX_SESSIONS_EXCEEDED) {
                return true;
            }
        } else if (t instanceof TooManyRequestsException) {
            final var e = (TooManyRequestsException) t;
            final Throwable cause = e.getCause();
            if (cause instanceof ServiceUnavailableTrait) {
                return ((ServiceUnavailableTrait) cause).error() == ServiceUnavailableError.MAX_SESSIONS_EXCEEDED;
            }
        }
        return false;
    }

    /**
     * Uses the exception's own status for a ServletResponseException, and 500 for anything else.
     */
    private int statusCode(Throwable t) {
        if (t instanceof ServletResponseException) {
            final var e = (ServletResponseException) t;
            return e.statusCode();
        } else {
            return 500;
        }
    }

    /**
     * Produces text such as "GET host /path 500", a newline, then the message; the method is cut
     * to at most 8 characters, and the class name is used when the message is null.
     */
    private String statusMessage(RequestTracingContext tracingContext, Throwable t) {
        final String message =
                t.getMessage() == null
                        ? t.getClass().getName()
                        : t.getMessage();

        final String host = tracingContext.host();

        final StringBuilder output =
                new StringBuilder(message.length() + host.length() + 8);

        final String method = tracingContext.method();

        output.append(method.substring(0, Math.min(method.length(), 8)));
        output.append(' ');
        output.append(host);
        output.append(' ');

        final String path = tracingContext.safePath();

        output.append(path);

        final int statusCode = statusCode(t);

        output.append(' ');
        output.append(statusCode);

        output.append("\n");
        output.append(message);

        return output.toString();
    }

    /**
     * SQL error code that isMaxSessionsExceeded matches against a SQLException cause.
     */
    private static final int MAX_SESSIONS_EXCEEDED = 18;
}
