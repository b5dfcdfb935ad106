/*
 * Lists the reasons a service cannot be reached or used, with predicates that group them so
 * callers need not list constants themselves.
 */
package oracle.dbtools.common.errors;

public enum ServiceUnavailableError {
    
    BAD_CONFIGURATION,
    CONFIGURATION_DOES_NOT_EXIST,
    CONFIGURATION_IS_TEMPLATE,
    CONTAINER_DOES_NOT_EXIST,
    INVALID_CREDENTIALS,
    INVALID_ADMIN_CREDENTIALS,
    INVALID_CDB_ADMIN_CREDENTIALS,
    MAX_SESSIONS_EXCEEDED,
    CONN_SOCKET_READ_ERROR,
    MISSING_PASSWORD,
    MISSING_WALLET_PASSWORD,
    MISSING_ADMIN_CREDENTIALS,
    MISSING_CDB_ADMIN_CREDENTIALS,
    PROXY_FORBIDDEN,
    PROXY_NOT_AUTHORIZED,
    SERVICE_DOES_NOT_EXIST,
    ACCOUNT_LOCKED,
    PASSWORD_EXPIRED,
    SET_CONTAINER_FAILED,
    UNEXPECTED_POOL_ERROR,
    CMAN_REFUSED_BASED_ON_FILTERING_RULES,
    CMAN_REFUSED_BASED_ON_SERVICE_ACL_FILTERING,
    POOL_INVALID_LIFE_CYCLE_STATE,
    ORACLE_NET_NS_NETEXCEPTION,
    TNS_LISTENER_COULD_NOT_FIND_INSTANCE_FOR_CLIENT_CONNECTION,
    HTTP_ENTITY_VERSION_MISMATCH,
    MAX_RETRY_ATTEMPTS_REACHED,
    INVALID_RETRY_LATER,
    ALL_CONNECTIONS_IN_USE,
    SERVER_SQL_ERROR, 
    BAD_POOL_JWT_PROFILE_CONFIGURATION,
    INVALID_JWK_URL_SCHEME,
    INVALID_ROLE_CLAIM_NAME_JSON_POINTER,

    ;
    
    /**
     * Covers only the missing configuration, container and service cases.
     * CONFIGURATION_DOES_NOT_EXIST counts here but not as possibly stale metadata.
     */
    public boolean isDoesNotExist() {
        return CONFIGURATION_DOES_NOT_EXIST == this || CONTAINER_DOES_NOT_EXIST == this || SERVICE_DOES_NOT_EXIST == this;
    }
    
    /**
     * True for 17 constants. INVALID_CREDENTIALS is included, for example, while
     * INVALID_ADMIN_CREDENTIALS, MISSING_ADMIN_CREDENTIALS and MAX_SESSIONS_EXCEEDED are not.
     */
    public boolean mayHaveStaleMetadata() {
        return      CONTAINER_DOES_NOT_EXIST == this 
                || SERVICE_DOES_NOT_EXIST == this
                || INVALID_CREDENTIALS == this
                || MISSING_PASSWORD == this
                || MISSING_WALLET_PASSWORD == this
                || UNEXPECTED_POOL_ERROR == this
                || CMAN_REFUSED_BASED_ON_FILTERING_RULES == this
                || CMAN_REFUSED_BASED_ON_SERVICE_ACL_FILTERING == this
                || POOL_INVALID_LIFE_CYCLE_STATE == this
                || BAD_CONFIGURATION == this
                || TNS_LISTENER_COULD_NOT_FIND_INSTANCE_FOR_CLIENT_CONNECTION == this
                || ORACLE_NET_NS_NETEXCEPTION == this
                || HTTP_ENTITY_VERSION_MISMATCH == this
                || INVALID_RETRY_LATER == this
                || BAD_POOL_JWT_PROFILE_CONFIGURATION == this
                || INVALID_JWK_URL_SCHEME == this
                || INVALID_ROLE_CLAIM_NAME_JSON_POINTER == this
                ;
    }

    /**
     * Both network cases also count as possibly stale metadata.
     */
    public boolean isNetException() {
        return ORACLE_NET_NS_NETEXCEPTION == this  || TNS_LISTENER_COULD_NOT_FIND_INSTANCE_FOR_CLIENT_CONNECTION == this;
    }
    
    /**
     * Covers user, admin and CDB admin credentials. The missing-credential constants are separate
     * and do not count here.
     */
    public boolean isInvalidCredentials() {
        return INVALID_ADMIN_CREDENTIALS == this 
                || INVALID_CDB_ADMIN_CREDENTIALS == this
                || INVALID_CREDENTIALS == this;
    }

    public boolean isInvalidLifeCycleState() {
        return POOL_INVALID_LIFE_CYCLE_STATE == this;
    }

}
