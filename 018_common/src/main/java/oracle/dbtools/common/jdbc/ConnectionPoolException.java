package oracle.dbtools.common.jdbc;

import oracle.dbtools.common.TranslatableExceptionBase;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.common.errors.ServiceUnavailableTrait;
import oracle.dbtools.common.util.Selector;
import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Generalizes a connection pool exception. Each exception has an ID that identifies the source of
 * the problem, an error that identifies the failure, and a translatable message (provided by
 * TranslatableExceptionBase).
 *
 */
public abstract class ConnectionPoolException
  extends TranslatableExceptionBase implements ServiceUnavailableTrait, HasConfiguration {

    /**
     * Constructs an exception given an error, an id and a message.
     *
     * @param error the error
     * @param id the identifier for the connection pool
     * @param msg the message
     */
    protected ConnectionPoolException(
        final ServiceUnavailableError error,
        final DataSourceIdentifier id,
        final Translatable msg) {
      // No cause is attached on this path.
      this(error, id, msg, null);
    }

    /**
     * Constructs an exception given an error, an id, a message and a causal exception.
     *
     * @param error the error
     * @param id the identifier for the connection pool
     * @param msg the message
     * @param cause the causal exception
     */
    protected ConnectionPoolException(
        final ServiceUnavailableError error,
        final DataSourceIdentifier id,
        final Translatable msg,
        final Throwable cause) {
      super(msg, cause);
      this.error = error;
      this.id = id;
    }

    /**
     * Generate a copy of this exception.
     *
     * @return a duplicate of this exception
     */
    public abstract ConnectionPoolException duplicate();

    public ServiceUnavailableError error() {
      return error;
    }

    @Override
    public DataSourceIdentifier id() {
      return id;
    }

    /**
     * Is this exception retryable?
     *
     * @return <code>true</code> if the error is MAX_SESSIONS_EXCEEDED
     */
    public boolean isRetryable() {
        // Only MAX_SESSIONS_EXCEEDED counts as retryable; every other error, including a null one,
        // is final.
        return ServiceUnavailableError.MAX_SESSIONS_EXCEEDED == error;
    }

    /**
     * A selector for selecting retryable connection pool exceptions.
     *
     * @return a throwable selector that selects retryable connection pool exceptions
     */
    public static Selector<Throwable> retryableExceptions() {
      // A single stateless instance is shared, so returning it needs no allocation or locking.
      return RETRYABLE_SELECTOR;
    }

    private final ServiceUnavailableError error;
    private final DataSourceIdentifier id;


    /** 
     * Oracle database error codes.
     */ 
    public static final int ACCOUNT_LOCKED = 28000;
    /**
     * These are raw database error numbers for matching vendor codes; they are separate from the
     * ServiceUnavailableError values this class stores.
     */
    public static final int INVALID_CREDENTIALS = 1017;
    public static final int MAX_SESSIONS_EXCEEDED = 18;  
    public static final int CONNECTION_IS_CLOSED = 31;
    public static final int NO_MORE_DATA_TO_READ_FROM_SOCKET  = 17410;
    public static final int IO_ERROR  = 17002;
    public static final int PASSWORD_EXPIRED  = 28001;
    public static final int PROXY_NOT_AUTHORIZED   = 28150;
    public static final int CMAN_REFUSED_BASED_ON_FILTERING_RULES   = 12529;
    public static final int CMAN_REFUSED_BASED_ON_SERVICE_ACL_FILTERING   = 12506;
    public static final int TNS_LISTENER_COULD_NOT_FIND_INSTANCE_FOR_CLIENT_CONNECTION = 12523;
    public static final int TRIGGER_EXEC_ERROR = 4088;
    public static final int EXCEPTION_WHILE_GETTING_CONNECTION = 29;

    private static final RetryableConnectionPoolExceptions RETRYABLE_SELECTOR =
      new RetryableConnectionPoolExceptions();

    /**
     * A selector for selecting retryable connection pool exceptions.
     */
    private static final class RetryableConnectionPoolExceptions implements Selector<Throwable> {

      /* (non-Javadoc)
       * @see oracle.dbtools.common.util.Selector#apply(java.lang.Object)
       */
      @Override
      public Boolean apply(final Throwable t) {
        // Anything that is not a ConnectionPoolException, including null, is never selected.
        return ((t instanceof ConnectionPoolException)
            && ((ConnectionPoolException)t).isRetryable());
      }

    }
 
    private static final long serialVersionUID = -898746002239744286L;

}
