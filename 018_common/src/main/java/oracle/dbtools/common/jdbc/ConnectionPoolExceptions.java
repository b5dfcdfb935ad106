/*
 * Turns connection pool failures into typed ConnectionPoolException subclasses that carry
 * translatable messages. Each from overload calls error, which sorts a Throwable into a
 * ServiceUnavailableError. It does this by unwrapping a ConnectionLabelingException, reading the
 * SQLException error code and walking cause chains. The from overloads also call msg, which picks
 * a message key and arguments for that same result. The factory methods at the top build specific
 * exceptions directly when the caller already knows the condition. The int constants at the end
 * are case labels in error's switch on error codes. In the switches on an error value, the same
 * names refer to ServiceUnavailableError constants instead.
 */
package oracle.dbtools.common.jdbc;

import java.net.SocketException;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import oracle.dbtools.common.DbCommonMessages;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.config.db.JWTProfileNotAvailableException;
import oracle.dbtools.common.errors.NetExceptions;
import oracle.dbtools.common.errors.SQLExceptions;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.common.headers.HttpEntityVersion;
import oracle.dbtools.common.ucp.ConnectionLabelingException;
import oracle.dbtools.common.util.Arrays;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.ucp.UniversalConnectionPoolException;

public abstract class ConnectionPoolExceptions {
    /**
     * Only static members exist, and the private constructor keeps this abstract class from being
     * instantiated or subclassed outside its own body.
     */
    private ConnectionPoolExceptions() {
    }

    public static ConfigurationDoesNotExistException configurationDoesNotExist(DataSourceIdentifier id) {
        return new ConfigurationDoesNotExistException(id);
    }

    public static ContainerDoesNotExistException containerDoesNotExist(DataSourceIdentifier id, SecureConfiguration poolConfiguration) {
        // A null cause is passed because no underlying failure is known at this point.
        return new ContainerDoesNotExistException(id, null, poolConfiguration);
    }

    public static HttpEntityVersionMismatchException httpEntityVersionMismatchException(DataSourceIdentifier id, 
                                                                                        SecureConfiguration poolConfiguration, 
                                                                                        HttpEntityVersion foundVersion, 
                                                                                        HttpEntityVersion expectedVersion, 
                                                                                        List<Pair<HttpEntityVersion,HttpEntityVersion>> httpEntityVersionHistory) {
        return new HttpEntityVersionMismatchException(id, poolConfiguration, foundVersion, expectedVersion, httpEntityVersionHistory);
    }

    public static MaximumRetryAttemptsReached maximumRetryAttemptsReached(DataSourceIdentifier id, SecureConfiguration poolConfiguration) {
        return new MaximumRetryAttemptsReached(id, poolConfiguration);
    }

    public static InvalidRetryLaterException invalidRetryLaterException(DataSourceIdentifier id, SecureConfiguration poolConfiguration) {
        return new InvalidRetryLaterException(id, poolConfiguration);
    }

    /**
     * 
     * Convert a failure into specific
     * ConfigurationExceptions such as ServiceDoesNotExistException or a generic
     * ConnectionPoolConfigurationException
     * 
     * @return specific ConfigurationException or a generic ConnectionPoolConfigurationException
     */
    public static ConnectionPoolException from(DataSourceIdentifier id, SecureConfiguration conf, Throwable cause, boolean atSchemaLevel) {
        // The result is computed here and again inside msg from the same arguments. Although error
        // accepts a null id, msg dereferences id and, for many results, calls cause.getMessage(),
        // so id and cause must be non-null on this path.
        ServiceUnavailableError error = error(id, cause, conf);
        // The message is built for every result, but only the ALL_CONNECTIONS_IN_USE branch and
        // the default branch receive it.
        Translatable msg = msg(id, conf, cause, atSchemaLevel);
        switch (error) {
            case SERVICE_DOES_NOT_EXIST:
                return new ServiceDoesNotExistException(id, cause, conf);
            case CONTAINER_DOES_NOT_EXIST:
                return new ContainerDoesNotExistException(id, cause, conf);
            case CONFIGURATION_IS_TEMPLATE:
                return new ConfigurationIsTemplateException(id, cause, conf);
            case ALL_CONNECTIONS_IN_USE:
                return new AllConnectionsInUseException(error, id, msg, cause, conf);
            // All three JWT profile errors map to one exception type, which keeps the specific
            // error value.
            case BAD_POOL_JWT_PROFILE_CONFIGURATION:
            case INVALID_ROLE_CLAIM_NAME_JSON_POINTER:
            case INVALID_JWK_URL_SCHEME:
                return new JWTProfileNotAvailableException(id, conf, error);
            default:
                return new ConnectionPoolConfigurationException(error, id, msg, cause, conf);
        }
    }

    /**
     * 
     * Convert a ConnectionLabelingException into specific
     * ConfigurationExceptions such as ServiceDoesNotExistException or a generic
     * ConnectionPoolConfigurationException
     * 
     * @return specific ConfigurationException or a generic ConnectionPoolConfigurationException
     */
    public static ConnectionPoolException from(DataSourceIdentifier id, ConnectionLabelingException cause) {
        // A null conf makes the template check in error false and skips the wallet check, so a
        // missing password gives MISSING_PASSWORD rather than MISSING_WALLET_PASSWORD. Passing
        // false as atSchemaLevel selects the non-schema PASSWORD_EXPIRED message.
        return from(id, null, cause, false);
    }

    /**
     * 
     * Convert a failure into specific
     * ConfigurationExceptions such as ServiceDoesNotExistException or a generic
     * ConnectionPoolConfigurationException
     * 
     * @return specific ConfigurationException or a generic ConnectionPoolConfigurationException
     */
    public static ConnectionPoolException from(DataSourceIdentifier id, SecureConfiguration conf, Throwable cause) {
        // Passing false gives the non-schema PASSWORD_EXPIRED message; only the four-argument form
        // can select PASSWORD_EXPIRED_SCHEMA.
        return from(id, conf, cause, false);
    }

    public static Set<Class<?>> notPresentExceptions() {
        // Returns the shared set field itself, which lists the three exception types for a
        // configuration, service or container that is not present.
        return NOT_PRESENT_EXCEPTIONS;
    }

    public static ServiceUnavailableError error(DataSourceIdentifier id, Throwable cause, SecureConfiguration conf) {
        // rootCause is replaced only when cause is a ConnectionLabelingException, so SQL error
        // codes are read one level below that wrapper.
        Throwable rootCause = cause;
        // BAD_CONFIGURATION is the fallback when no rule below matches.
        ServiceUnavailableError error = ServiceUnavailableError.BAD_CONFIGURATION;
        // A pool counts as a template when the identifier names no service but the configuration
        // sets db.serviceNameSuffix. A null id or null conf never counts. This check takes
        // precedence over every cause-based rule below.
        boolean poolIsTemplate = ((id != null) ? ((id.service() == null) && (conf != null) && (conf.get("db.serviceNameSuffix") != null)) : false);
        if (poolIsTemplate) {
            error = ServiceUnavailableError.CONFIGURATION_IS_TEMPLATE;
        } else {
            // check for specific errors
            if (cause instanceof ConnectionLabelingException) {
                // If the wrapper has no inner cause, rootCause becomes null, every instanceof test
                // on it is false, and only the phase decides.
                rootCause = cause.getCause();
                // The labeling phase gives a first result, which an SQL error code from the
                // wrapped cause can replace. A phase with no case here leaves BAD_CONFIGURATION.
                switch (((ConnectionLabelingException) cause).phase()) {
                    case SET_CONTAINER:
                        error = ServiceUnavailableError.SET_CONTAINER_FAILED;
                        break;
                    case BLACKLIST:
                        error = ServiceUnavailableError.PROXY_FORBIDDEN;
                        break;
                    case PROXY_TO_SCHEMA:
                        error = ServiceUnavailableError.PROXY_NOT_AUTHORIZED;
                        break;
                    default:
                        break;
                }
            }
            // extract specific exceptions from SQLException
            if (rootCause instanceof SQLException) {
                // A code with no matching case leaves the earlier value in place, whether that is
                // a labeling-phase result or BAD_CONFIGURATION.
                SQLException sqlError = (SQLException) rootCause;
                int errorCode = SQLExceptions.getErrorCode(sqlError);
                switch (errorCode) {
                    case SERVICE_DOES_NOT_EXIST:
                        error = ServiceUnavailableError.SERVICE_DOES_NOT_EXIST;
                        break;
                    case CONTAINER_DOES_NOT_EXIST:
                        error = ServiceUnavailableError.CONTAINER_DOES_NOT_EXIST;
                        break;
                    case MISSING_PASSWORD:
                        error = ServiceUnavailableError.MISSING_PASSWORD;
                        // Only a conf.use.wallet value that PrimitiveTypes parses as true makes
                        // this a wallet-password error; an absent key reads as "false".
                        if ((conf != null) && PrimitiveTypes.valueOf(conf.get("conf.use.wallet", "false"), Boolean.class)) {
                            error = ServiceUnavailableError.MISSING_WALLET_PASSWORD;
                        }
                        break;
                    // Code 31 shares its case with 17410, so both map to the same socket read
                    // error.
                    case 31:
                    case 17410 /*CONN_SOCKET_READ_ERROR*/:
                        error = ServiceUnavailableError.CONN_SOCKET_READ_ERROR;
                        break;
                    case 4088 /*SERVER_SQL_ERROR*/:
                        error = ServiceUnavailableError.SERVER_SQL_ERROR;
                        break;
                    case 12523 /*TNS_COULD_NOT_FIND_INSTANCE_FOR_CLIENT_CONNECTION*/:
                        error = ServiceUnavailableError.TNS_LISTENER_COULD_NOT_FIND_INSTANCE_FOR_CLIENT_CONNECTION;
                        break;
                    case 18 /*MAX_SESSIONS_EXCEEDED*/:
                        error = ServiceUnavailableError.MAX_SESSIONS_EXCEEDED;
                        break;
                    case 12529 /*CMAN_REFUSED_BASED_ON_FILTERING_RULES*/:
                        error = ServiceUnavailableError.CMAN_REFUSED_BASED_ON_FILTERING_RULES;
                        break;
                    case 12506 /*CMAN_REFUSED_BASED_ON_SERVICE_ACL_FILTERING*/:
                        error = ServiceUnavailableError.CMAN_REFUSED_BASED_ON_SERVICE_ACL_FILTERING;
                        break;
                    case 29 /*ALL_CONNECTIONS_IN_USE*/:
                        // The pool error codes are checked only when the SQLException's direct
                        // cause is a UniversalConnectionPoolException; the chain search then
                        // starts at sqlError itself. The checks run in order, so a chain holding
                        // both 45060 and 45064 yields POOL_INVALID_LIFE_CYCLE_STATE.
                        if (sqlError.getCause() instanceof UniversalConnectionPoolException) {
                            if (hasUniversalConnectionPoolExceptionRootCauseErrorCode(sqlError, 45060 /*INVALID_LIFE_CYCLE_STATE*/)) {
                                error = ServiceUnavailableError.POOL_INVALID_LIFE_CYCLE_STATE;
                                break;
                            } else if ((hasUniversalConnectionPoolExceptionRootCauseErrorCode(sqlError, 45067 /*UNKNOWN_SERVICE*/))) {
                                error = ServiceUnavailableError.SERVICE_DOES_NOT_EXIST;
                                break;
                            } else if (hasUniversalConnectionPoolExceptionRootCauseErrorCode(sqlError, 45064 /*ALL_CONNECTIONS_IN_USE*/)) {
                                error = ServiceUnavailableError.ALL_CONNECTIONS_IN_USE;
                                break;
                            }
                        }
                        // None of the three pool codes was found, so the earlier result is kept.
                        break;
                    case 28000 /*ACCOUNT_LOCKED*/:
                        error = ServiceUnavailableError.ACCOUNT_LOCKED;
                        break;
                    case 28150 /*PROXY_NOT_AUTHORIZED*/:
                        error = ServiceUnavailableError.PROXY_NOT_AUTHORIZED;
                        break;
                    case 1017 /*INVALID_CREDENTIALS*/:
                        // Example: a PROXY_TO_SCHEMA labeling failure that wraps a SQLException
                        // with code 1017 stays PROXY_NOT_AUTHORIZED, so the proxy message is
                        // shown. The same code without that labeling phase gives
                        // INVALID_CREDENTIALS.
                        error = (error == ServiceUnavailableError.PROXY_NOT_AUTHORIZED) ? ServiceUnavailableError.PROXY_NOT_AUTHORIZED : ServiceUnavailableError.INVALID_CREDENTIALS;
                        break;
                    case 17002 /*JDBC_CONNECT_FAILED_DUE_TO_IO_ERROR*/:
                        // Treat the I/O failure as a socket read error if the
                        // exception path contains a 'java.net.SocketException'.
                        Throwable sqlRootError = SQLExceptions.getSQLExceptionRootCause(rootCause);
                        if (sqlRootError != null) {
                            Throwable ioError = sqlRootError.getCause();
                            if (ioError != null) {
                                // The SocketException must sit exactly two levels below the
                                // throwable returned by getSQLExceptionRootCause. Any other shape
                                // leaves the code-17002 failure at its earlier result.
                                if (ioError.getCause() instanceof SocketException) {
                                    error = ServiceUnavailableError.CONN_SOCKET_READ_ERROR;
                                }
                            }
                        }
                        break;
                    case 28001 /*PASSWORD_EXPIRED*/:
                        error = ServiceUnavailableError.PASSWORD_EXPIRED;
                        break;
                }
            }
            // The following checks override what came before. A RuntimeException under a labeling
            // wrapper replaces the phase result. A net exception found from the top-level cause
            // then replaces any of these. A JWTProfileNotAvailableException cause is checked last,
            // so its own error takes precedence over all.
            if (rootCause instanceof RuntimeException) {
                error = ServiceUnavailableError.UNEXPECTED_POOL_ERROR;
            }
            if (NetExceptions.hasNetExceptionRootCause(cause)) {
                error = ServiceUnavailableError.ORACLE_NET_NS_NETEXCEPTION;
            }
            if (cause instanceof JWTProfileNotAvailableException) {
                error = ((JWTProfileNotAvailableException)cause).error();
            }
        }
        return error;
    }

    private static boolean hasUniversalConnectionPoolExceptionRootCauseErrorCode(Throwable throwable, int errorCode) {
        // Walks the cause chain recursively, starting with throwable itself, and returns true at
        // the first UniversalConnectionPoolException whose code equals errorCode. Pool exceptions
        // with other codes are passed over.
        if (throwable instanceof UniversalConnectionPoolException && ((UniversalConnectionPoolException) throwable).getErrorCode() == errorCode) {
            return true;
        }
        Throwable cause = throwable.getCause();
        // The end of the chain was reached with no match.
        if (cause == null) {
            return false;
        } else {
            return hasUniversalConnectionPoolExceptionRootCauseErrorCode(cause, errorCode);
        }
    }

    private static Translatable msg(DataSourceIdentifier id, SecureConfiguration conf, Throwable cause, boolean atSchemaLevel) {
        // Recomputes the result with the inputs from passes, so the message key follows the same
        // result as the exception type chosen there.
        ServiceUnavailableError error = error(id, cause, conf);
        // id.poolIdentifier() is dereferenced unconditionally, so a null id fails here before any
        // branch is taken.
        String poolName = id.poolIdentifier().toString();
        String schemaName = id.schema();
        String containerName = id.container();
        String serviceName = id.service();

        // Most keys take the pool name or the whole id plus the cause message. Schema, container
        // and service names are used only where the error concerns them.
        switch (error) {
            case SERVICE_DOES_NOT_EXIST:
                return new TranslatableMessage(DbCommonMessages.class, "SERVICE_DOES_NOT_EXIST", "", new Object[] {serviceName});
            case CONTAINER_DOES_NOT_EXIST:
                return new TranslatableMessage(DbCommonMessages.class, "CONTAINER_DOES_NOT_EXIST", "", new Object[] {containerName});
            case ALL_CONNECTIONS_IN_USE:
                return new TranslatableMessage(DbCommonMessages.class, "ALL_CONNECTIONS_IN_USE", "", new Object[] {poolName});
            case INVALID_CREDENTIALS:
                return new TranslatableMessage(DbCommonMessages.class, "INVALID_CREDENTIALS", "", new Object[] {poolName, cause.getMessage()});
            case ACCOUNT_LOCKED:
                // When cause is a labeling wrapper, the _SCHEMA key is chosen and the message
                // comes from the wrapper's inner cause.
                if (cause instanceof ConnectionLabelingException) {
                    cause = cause.getCause();
                    return new TranslatableMessage(DbCommonMessages.class, "ACCOUNT_LOCKED_SCHEMA", "", new Object[] {poolName, cause.getMessage()});
                } else {
                    return new TranslatableMessage(DbCommonMessages.class, "ACCOUNT_LOCKED", "", new Object[] {poolName, cause.getMessage()});
                }
            case PASSWORD_EXPIRED:
                // Unlike ACCOUNT_LOCKED, the schema-level key here comes from the caller's flag
                // rather than from the type of cause.
                if (atSchemaLevel) {
                    return new TranslatableMessage(DbCommonMessages.class, "PASSWORD_EXPIRED_SCHEMA", "", new Object[] {poolName, cause.getMessage()});
                } else {
                    return new TranslatableMessage(DbCommonMessages.class, "PASSWORD_EXPIRED", "", new Object[] {poolName, cause.getMessage()});
                }
            case PROXY_NOT_AUTHORIZED:
                return new TranslatableMessage(DbCommonMessages.class, "PROXY_NOT_AUTHORIZED", "", new Object[] {poolName, schemaName});
            case PROXY_FORBIDDEN:
                return new TranslatableMessage(DbCommonMessages.class, "PROXY_BLACKLISTED", "", new Object[] {schemaName});
            case SET_CONTAINER_FAILED:
                // The wrapper is unwrapped only when it has an inner cause; otherwise the
                // wrapper's own message is used.
                Throwable rootCause = cause;
                if (rootCause instanceof ConnectionLabelingException) {
                    if (rootCause.getCause() != null) {
                        rootCause = rootCause.getCause();
                    }
                }
                return new TranslatableMessage(DbCommonMessages.class, "SET_CONTAINER_FAILED", "", new Object[] {containerName, rootCause.getMessage()});
            case MAX_SESSIONS_EXCEEDED:
                return new TranslatableMessage(DbCommonMessages.class, "MAX_SESSIONS_EXCEEDED", "", new Object[] {id});
            case MISSING_PASSWORD:
                return new TranslatableMessage(DbCommonMessages.class, "MISSING_PASSWORD", "", new Object[] {id});
            case MISSING_WALLET_PASSWORD:
                return new TranslatableMessage(DbCommonMessages.class, "MISSING_WALLET_PASSWORD", "", new Object[] {id});
            case UNEXPECTED_POOL_ERROR:
                return new TranslatableMessage(DbCommonMessages.class, "UNEXPECTED_POOL_ERROR", "", new Object[] {id, cause.getMessage()});
            case CMAN_REFUSED_BASED_ON_FILTERING_RULES:
                return new TranslatableMessage(DbCommonMessages.class, "CMAN_REFUSED_BASED_ON_FILTERING_RULES", "", new Object[] {id, cause.getMessage()});
            case CMAN_REFUSED_BASED_ON_SERVICE_ACL_FILTERING:
                return new TranslatableMessage(DbCommonMessages.class, "CMAN_REFUSED_BASED_ON_SERVICE_ACL_FILTERING", "", new Object[] {id, cause.getMessage()});
            case POOL_INVALID_LIFE_CYCLE_STATE:
                return new TranslatableMessage(DbCommonMessages.class, "POOL_INVALID_LIFE_CYCLE_STATE", "", new Object[] {id, cause.getMessage()});
            case ORACLE_NET_NS_NETEXCEPTION:
                return new TranslatableMessage(DbCommonMessages.class, "ORACLE_NET_NS_NETEXCEPTION", "", new Object[] {id, cause.getMessage()});
            case TNS_LISTENER_COULD_NOT_FIND_INSTANCE_FOR_CLIENT_CONNECTION:
                return new TranslatableMessage(DbCommonMessages.class, "TNS_LISTENER_COULD_NOT_FIND_INSTANCE_FOR_CLIENT_CONNECTION", "", new Object[] {id, cause.getMessage()});
            case CONN_SOCKET_READ_ERROR:
                // A labeling wrapper is replaced by its inner cause so that the message comes from
                // the underlying failure.
                if (cause instanceof ConnectionLabelingException) {
                    cause = cause.getCause();
                }
                return new TranslatableMessage(DbCommonMessages.class, "CONN_SOCKET_READ_ERROR", "", new Object[] {poolName, cause.getMessage()});
            case SERVER_SQL_ERROR:
                return new TranslatableMessage(DbCommonMessages.class, "SERVER_SQL_ERROR", "", new Object[] {id, cause.getMessage()});
            // This branch also handles CONFIGURATION_IS_TEMPLATE and every result without its own
            // case, such as the JWT profile errors. All of them get the generic bad-configuration
            // message.
            case BAD_CONFIGURATION:
            case CONFIGURATION_IS_TEMPLATE:
            default:
                if (cause instanceof ConnectionLabelingException) {
                    cause = cause.getCause();
                }
                return new TranslatableMessage(DbCommonMessages.class, "BAD_CONFIGURATION", "", new Object[] {poolName, cause.getMessage()});
        }
    }

    /**
     * A set of exceptions that represent resources that are no longer present.
     */
    private static final Set<Class<?>> NOT_PRESENT_EXCEPTIONS = Arrays.asSet(ConfigurationDoesNotExistException.class, ServiceDoesNotExistException.class, ContainerDoesNotExistException.class);

    /**
     * Error code of a connection request to a service that does not exist.
     */
    private final static int SERVICE_DOES_NOT_EXIST = 12514;

    /**
     * Container in which schema was found to not exist. Cause probably a
     * SQLException(ORA-65011) wrapped in a ConnectionLabelingException
     */
    private final static int CONTAINER_DOES_NOT_EXIST = 65011;

    /**
     * ORA-1005 The database JDBC connection is using an empty password.
     */
    public static final int MISSING_PASSWORD = 1005;
}
