/*
 * Caches JDBCPool instances per data source identifier, each held as a MaybeValid so that a load
 * error can be cached in place of a pool. pool(locator) turns a cached error into a thrown
 * exception and a missing entry into a "configuration does not exist" error. For a present pool it
 * checks the entity version and then live validity; on either failure it destroys the cached entry
 * and recurses. The retry count and a history of version mismatches are passed down through the
 * recursion. shutdown() closes the cache.
 */
package oracle.dbtools.jdbc.pools;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.time.Clock;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.config.db.ConfiguredPoolDataSourceImplLoader;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.config.db.DatabasePoolLoader;
import oracle.dbtools.common.config.db.RefreshablePoolDataSources;
import oracle.dbtools.common.functions.InvalidNoRetryException;
import oracle.dbtools.common.functions.MaybeValid;
import oracle.dbtools.common.headers.HttpEntityVersion;
import oracle.dbtools.common.jdbc.ConfigurationIsTemplateException;
import oracle.dbtools.common.jdbc.ConnectionPoolConfigurationException;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.jdbc.ConnectionPoolExceptions;
import oracle.dbtools.common.pools.DirectConnectionCredentialsSource;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.conf.VersionedConfiguration;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.plugin.api.Lifecycle;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * An application scoped cache of JDBC pools.
 * 
 * JDBC pools are wrapped in a {@link MaybeValid} that contains either a valid pool, 
 * or the error if the pool is not valid.
 *
 */
@ApplicationScoped
@Priority(2147483644)
@Provides({JDBCPoolCache.class, Lifecycle.class})
public class JDBCPoolCache implements Lifecycle {

	// Per-identifier cache of pools or load errors; it is given the invalid-pool timeout and the
	// optional idle-pool timeout when it is created.
	private final RefreshablePoolDataSources<JDBCPool> pools;

    private final Clock clock;

    // The version path throws when retryCount equals 10, and the invalid-pool path throws when
    // retryCount + 1 exceeds 10. Both therefore stop at 10, allowing ten destroy-and-reload rounds
    // after the first lookup.
    protected final static int MAX_RETRY_COUNT = 10;

    private final Log log;

	

	@Inject
	public JDBCPoolCache(
		final Log log,
		final Clock clock,
		final ConfiguredPoolDataSourceImplLoader loader,
		@Named("db.invalidPoolTimeout") final TimeDuration errorDuration,
		@Optional @Named("db.idlePoolTimeout") final TimeDuration idleTimeout
	) {
		final DatabasePoolLoader poolLoader = new DatabasePoolLoader(log, clock, loader);
		// The JDBCPoolLoader is built on poolLoader and is the loader the cache is given.
		final JDBCPoolLoader jdbcPoolLoader = new JDBCPoolLoader(poolLoader);

		this.clock = clock;
		this.pools = new RefreshablePoolDataSources<>(
			clock,
			jdbcPoolLoader,
			log,
			errorDuration,
			idleTimeout
		);

        this.log  = log;
	}
	
	public Set<Map.Entry<DataSourceIdentifier, MaybeValid<JDBCPool>>> cached() {
		return pools.cached();
	}
	
	public MaybeValid<JDBCPool> cached(final DataSourceIdentifier id) {
		return pools.cached(id);
	}
	
	public JDBCPool pool(JDBCPoolLocator poolLocator) {

        // Starts the recursion with no retries spent and an empty version history.
        return pool(poolLocator, 0, new ArrayList<>());
	}
    protected JDBCPool pool(JDBCPoolLocator poolLocator, int retryCount, List<Pair<HttpEntityVersion, HttpEntityVersion>> httpEntityVersionHistory) throws ConnectionPoolConfigurationException {
        JDBCPool jdbcPool;
        DataSourceIdentifier poolIdentifier = poolLocator.id().poolIdentifier();
        final SecureConfiguration conf = poolLocator.conf();

        MaybeValid<JDBCPool> pool = poolValidity(poolLocator);

        switch (pool.validity()) {
            case INVALID:
                Throwable cause = pool.error();
                // Unwraps an InvalidNoRetryException once. If the wrapped error is not a template
                // configuration and its own cause is a SQLRecoverableException, a retry-later
                // error is thrown instead.
                if (cause instanceof InvalidNoRetryException) {
                    cause = cause.getCause();

                    if (!(cause instanceof ConfigurationIsTemplateException) && cause.getCause() instanceof SQLRecoverableException) {
                        throw ConnectionPoolExceptions.invalidRetryLaterException(poolIdentifier, conf);
                    }
                }

                // A ConnectionPoolException is rethrown as it is. An IllegalStateException
                // wrapping a SQLException, or a bare SQLException, is converted with from().
                // Anything else becomes an InternalServerException.
                if (cause instanceof ConnectionPoolException) {
                    throw (ConnectionPoolException)cause;
                } else if (cause instanceof IllegalStateException) {
                    Throwable rootCause = cause.getCause();

                    if (rootCause instanceof SQLException) {
                        throw ConnectionPoolExceptions.from(poolIdentifier, conf, rootCause);
                    } else {
                        throw new InternalServerException(cause);
                    }
                } else if (cause instanceof SQLException) {
                    throw ConnectionPoolExceptions.from(poolIdentifier, conf, cause);
                } else {
                    throw new InternalServerException(cause);
                }

            case NOT_PRESENT:
                throw ConnectionPoolExceptions.configurationDoesNotExist(poolIdentifier);
            default:
                jdbcPool = pool.get();
                // Only versioned configurations are checked. For example, a request expecting
                // version B against a cached pool at A records (A, B), destroys the pool and
                // reloads it; the eleventh mismatch in a row throws with the whole history.
                if (conf instanceof VersionedConfiguration) {
                    HttpEntityVersion expectedVersion = ((VersionedConfiguration)conf).entityVersion();
                    HttpEntityVersion currentPoolVersion = jdbcPool.conf().entityVersion();

                    // versions are only compared when both are known
                    if (!HttpEntityVersion.NO_VERSION.matches(expectedVersion) && !HttpEntityVersion.NO_VERSION.matches(currentPoolVersion)) {
                        if (!expectedVersion.matches(currentPoolVersion)) {
                            httpEntityVersionHistory.add(new Pair<HttpEntityVersion, HttpEntityVersion>(currentPoolVersion, expectedVersion));
                            if (retryCount == MAX_RETRY_COUNT) {
                                throw ConnectionPoolExceptions.httpEntityVersionMismatchException(poolIdentifier, conf, currentPoolVersion, expectedVersion, httpEntityVersionHistory);
                            }
                            pools.destroy(poolIdentifier);
                            return pool(poolLocator, retryCount + 1, httpEntityVersionHistory);
                        }
                    }
                }
                
                // a pool marked as valid may turn out not to be valid on further inspection
                boolean isPoolValid;
                try {
                	isPoolValid = jdbcPool.isValid();
                } catch (IllegalStateException e) {
                	isPoolValid = false; 

                }
                if (!isPoolValid) {
                    // When credentials come from the request, an invalid pool is returned as it
                    // is, without being destroyed or retried.
                    if (!useRequestCredentials(conf)) {
                    	pools.destroy(poolIdentifier);
                        if (retryCount + 1 > MAX_RETRY_COUNT) {
                            throw ConnectionPoolExceptions.maximumRetryAttemptsReached(poolIdentifier, conf);
                        } else {
                            return pool(poolLocator, retryCount + 1, httpEntityVersionHistory);
                        }
                    }
                }

                break;
        }

        return jdbcPool;
    }

    public boolean useRequestCredentials(SecureConfiguration conf) {
        // True only when the direct-connection credentials source resolved from conf is REQUEST.
        return  DirectConnectionCredentialsSource.REQUEST == DirectConnectionCredentialsSource.from(conf);
    }

    MaybeValid<JDBCPool> poolValidity(final JDBCPoolLocator poolLocator) {
    	// Logging runs first, so it sees whether an entry was cached before this lookup.
    	logPoolInformation(poolLocator);
    	
        return pools.pool(poolLocator);
    }
    
    private void logPoolInformation(final JDBCPoolLocator poolLocator) {
    	// Logs only remote pool types with no cache entry. Any error here is swallowed, so logging
    	// cannot fail a lookup.
    	try {
			if (poolLocator != null) {
				if (pools.cached(poolLocator.id()) == null) {
					if (remoteConfiguration(poolLocator)) {
						log.info("Pool not cached: " + poolLocator.id());
					}
				}
			}
    	} catch (Throwable e) {
    		// logging failures are ignored
    	}
    }
    
    private boolean remoteConfiguration(JDBCPoolLocator poolLocator) {
		return (poolLocator != null
			&& poolLocator.id() != null
				&& PoolType.REMOTE == poolLocator.id().poolType());
	}
    
    @Override
    public void shutdown() {
    	// Closing the cache is all the shutdown work; startup() needs none because the cache is
    	// built in the constructor.
    	pools.close();
    }
    
    @Override
    public void startup() {
    }
    
    // The same clock that was passed to the loader and to the cache.
    Clock clock() {
    	return clock;
    }
}
