// Stand-in for the connection pool library's oracle.ucp.UniversalConnectionPoolException: a pool
// failure carrying the pool's error code.
package oracle.ucp;

public class UniversalConnectionPoolException extends Exception {
    private static final long serialVersionUID = 1L;

    /** All connections in use and none freed before the wait timeout. */
    public static final int ALL_CONNECTIONS_IN_USE = 45064;
    /** The pool is not running (stopped or destroyed). */
    public static final int INVALID_LIFE_CYCLE_STATE = 45060;
    /** No pool is registered under the requested name. */
    public static final int POOL_NOT_FOUND = 45063;
    /** A physical connection could not be created. */
    public static final int CANNOT_GET_CONNECTION = 45054;

    private final int errorCode;

    public UniversalConnectionPoolException(String message, int errorCode) {
        this(message, errorCode, null);
    }

    public UniversalConnectionPoolException(String message, int errorCode, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
