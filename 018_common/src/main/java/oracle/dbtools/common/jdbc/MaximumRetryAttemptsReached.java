/*
 * Exception for a pool that used up its retries without a connection; it reports the
 * service-unavailable error for that case, keeps the pool identifier through the superclass and
 * holds the configuration in force for conf().
 */
package oracle.dbtools.common.jdbc;

import oracle.dbtools.common.DbCommonMessages;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.common.headers.HttpEntityVersion;
import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Exception if the maximum retry attempts has been reached and still no connection has be created <br/>
 *
 */
public class MaximumRetryAttemptsReached extends ConnectionPoolException implements HasConfiguration {

	private final SecureConfiguration conf;
	HttpEntityVersion foundVersion;
	HttpEntityVersion expectedVersion;
    private static final long serialVersionUID = -7076161476061361064L;


	MaximumRetryAttemptsReached(final DataSourceIdentifier id, SecureConfiguration conf) {
		super(ServiceUnavailableError.MAX_RETRY_ATTEMPTS_REACHED, id, msg(id));
		this.conf = conf;
	}

	@Override
	public SecureConfiguration conf() {
		return conf;
	}


	/**
	 * Builds the message from the pool type's name for the identifier's pool, so a null identifier
	 * fails before the superclass constructor runs.
	 */
	private static Translatable msg(final DataSourceIdentifier id) {
		final String poolName = id.poolType().poolName(id.pool());
		return new TranslatableMessage(DbCommonMessages.class, "MAX_RETRY_ATTEMPTS_REACHED", "", poolName);
	}

	@Override
	public ConnectionPoolException duplicate() {
		// Creates a new exception from the same identifier and configuration, so the message is
		// rebuilt rather than copied.
		return new MaximumRetryAttemptsReached(super.id(), this.conf);
	}
}
