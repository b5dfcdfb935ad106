/*
 * Translates any Throwable into the ServletResponseException subtype that decides the HTTP
 * response. The checks run in a fixed order. An existing ServletResponseException is returned as
 * is. Connection pool failures and other ServiceUnavailableTrait errors are then chosen by their
 * error kind. Next, the cause chain is searched for URI syntax errors (bad request) and
 * interrupted channels (gateway timeout). Translatable exceptions and everything else become
 * internal server errors. Several branches attach sanitized reasons that pair the detailed message
 * with a generic one.
 */
package oracle.dbtools.http.errors;

import java.net.URISyntaxException;
import java.nio.channels.ClosedByInterruptException;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;

import oracle.dbtools.common.TranslatableException;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.errors.ServiceUnavailableTrait;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.http.HttpMessages;
import oracle.dbtools.plugin.api.i18n.Translatable;

public class ServletResponseExceptionMapper {

	public ServletResponseException mapError(Throwable t) {
        // An already-mapped error keeps its status and reasons unchanged.
        if (t instanceof ServletResponseException) {
            return (ServletResponseException) t;
        }else if (t instanceof ConnectionPoolException) {
                    ConnectionPoolException e = (ConnectionPoolException) t;
                    // The plain reason is used for the locked, socket-read, credential and
                    // SQL-error cases. Connection failures and the fallback use the sanitized
                    // form.
                    Reason reason = Reason.reason("pool", e.getTranslatableMessage());
                	switch (((ServiceUnavailableTrait) t).error()) {
                    case ACCOUNT_LOCKED: 
                        return new AccountLockedException(t, reason);
                    case INVALID_RETRY_LATER: // fall thru
                    case MAX_RETRY_ATTEMPTS_REACHED: // fall thru
                    case ORACLE_NET_NS_NETEXCEPTION:
                        return new DatabaseConnectionException(t, sanitizedReason("pool", e.getTranslatableMessage()));
					case CONN_SOCKET_READ_ERROR:
	                    return new DatabaseConnectionRecoverableException(t, reason);
	                case PASSWORD_EXPIRED: // fall thru
                    case INVALID_CREDENTIALS: 
                        return new DatabaseCredentialException(t, reason);
                    case SERVER_SQL_ERROR:
                     	return new UserDefinedResourceException(t, reason);
                    default:
	                    // SQLRecoverableException is a subclass of SQLException, so it must be
	                    // tested first or recoverable failures would be reported as plain
	                    // connection errors.
	                    if (isCausedBy(t, SQLRecoverableException.class)) {
		                    return new DatabaseConnectionRecoverableException(t, reason);
	                    } else if (isCausedBy(t, SQLException.class)) {
		                    return new DatabaseConnectionException(t, sanitizedReason("pool", e.getTranslatableMessage()));
	                    } else {
		                    return new ServiceUnavailableException(ServiceUnavailableException.SERVER_ERROR, t, sanitizedReason("pool", e.getTranslatableMessage()));
	                    }
                }
        } else if (t instanceof ServiceUnavailableTrait) {
        	// The reasons are taken from the throwable itself instead of from a pool message.
        	Iterable<Reason> reasons = Reason.reasons("pool", t);
        	switch (((ServiceUnavailableTrait) t).error()) {
        	case ACCOUNT_LOCKED: 
        		return new AccountLockedException(t, reasons);
        	case ORACLE_NET_NS_NETEXCEPTION:
        	case PROXY_NOT_AUTHORIZED:
        		return new DatabaseConnectionException(t, sanitizedReasons("pool", t));
		case CONN_SOCKET_READ_ERROR:
        		return new DatabaseConnectionRecoverableException(t, reasons);
        	case PASSWORD_EXPIRED: // fall thru
        	case INVALID_CREDENTIALS: 
        		return new DatabaseCredentialException(t, reasons);
        	case MAX_SESSIONS_EXCEEDED:
			return new TooManyRequestsException(t, reasons);
        	default:
        		return new ServiceUnavailableException(ServiceUnavailableException.SERVER_ERROR, t, sanitizedReasons("pool", t));
        	}
        }
        // The whole cause chain is searched, so a URISyntaxException wrapped several levels deep
        // still yields a bad request.
        String uriSyntaxError = getCausedByMsgOrNull(t, URISyntaxException.class);
        if (uriSyntaxError != null) {
        	Reason reason = getReason(t, "URISyntaxException", uriSyntaxError);
			return new BadRequestException(t, reason);
        }
        String ClosedByInterruptError = getCausedByMsgOrNull(t, ClosedByInterruptException.class);
        if (ClosedByInterruptError != null) {
			Reason reason = getReason(t, "GATEWAY_TIMEOUT", ClosedByInterruptError);
			return new GatewayTimeoutException(t, reason);
        }
        // This runs after the cause-chain checks, so a TranslatableException that wraps a
        // URISyntaxException still maps to a bad request rather than an internal error.
        if (t instanceof TranslatableException) {
        	Reason reason = sanitizedReason("error", ((TranslatableException) t).getTranslatableMessage());
        	return new InternalServerException(t, reason);
        }
        // unhandled options
        Reason reason = sanitizedReason("error", new TranslatableMessage(HttpMessages.class, "UnexpectedError", "", new Object[] { t.getMessage() }));
        return new InternalServerException(t, reason);
	}

	/**
	 * A TranslatableException supplies its own message, and then message and error are ignored.
	 * Otherwise message is used as an HttpMessages key with error as its single argument.
	 */
	private Reason getReason(Throwable t, String message, String error) {
		return Reason.reason("error", (t instanceof TranslatableException ? ((TranslatableException)t).getTranslatableMessage() : new TranslatableMessage(HttpMessages.class, message, "", new Object[] { error })));
	}

	/**
	 * The detailed message is paired with a GENERIC_ERROR_REASON message that takes no arguments,
	 * and both are handed to Reason.
	 */
	private static Reason sanitizedReason(String target, Translatable errorMessage) {
		TranslatableMessage sanitizedErrorMessage = new TranslatableMessage(HttpMessages.class, "GENERIC_ERROR_REASON", "", new Object[0]);
		return Reason.reason(target, errorMessage, sanitizedErrorMessage);
	}
	
	private static Iterable<Reason> sanitizedReasons(String target, Throwable t) {
		TranslatableMessage sanitizedErrorMessage = new TranslatableMessage(HttpMessages.class, "GENERIC_ERROR_REASON", "", new Object[0]);
		return Reason.sanitizedReasons(target, t, sanitizedErrorMessage);
	}

	/**
	 * Walks t, then its causes, until one is an instance of exClass. It returns that throwable's
	 * message, or its toString() when the message is null, so the result is non-null exactly when
	 * a match exists; isCausedBy relies on this.
	 */
	public static String getCausedByMsgOrNull(Throwable t, Class<? extends Throwable> exClass) {
		while(t != null) {
			if(exClass.isInstance(t)) {
				return t.getMessage() == null? t.toString(): t.getMessage();
			}
			t = t.getCause();
		}
		return null;
	}

	private static boolean isCausedBy(Throwable t, Class<? extends Throwable> exClass) {
		return (getCausedByMsgOrNull(t, exClass) != null);
	}

}
