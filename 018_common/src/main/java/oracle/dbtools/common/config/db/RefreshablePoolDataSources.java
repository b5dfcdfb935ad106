/*
 * Caches connection pools keyed by the pool identifier taken from a data source identifier or a
 * configuration, loading a missing pool through the supplied loader and closing pools as they
 * leave the cache. Both pool lookups reduce their argument to poolIdentifier() for the key but
 * give the loader the full identifier or configuration. The constructor builds the cache with the
 * invalid-pool timeout as its retry setting, the idle timeout as expiry after access, and
 * PoolDestroyer as the removal listener. destroy removes one entry directly, and the diagnostic
 * messages it builds are logged only for remote pools.
 */
package oracle.dbtools.common.config.db;

import jakarta.inject.Named;

import java.time.Clock;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import oracle.dbtools.common.functions.MaybeValid;
import oracle.dbtools.common.functions.MaybeValidCache;
import oracle.dbtools.common.jdbc.ConnectionPoolExceptions;
import oracle.dbtools.common.jdbc.HasConfiguration;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Cache of pools keyed by their pool identifier
 *
 */
public class RefreshablePoolDataSources<T extends ConfiguredPoolDataSource> implements AutoCloseable {

	private final transient ConfiguredPoolDataSourceLoader<T> loader;
	private final MaybeValidCache<DataSourceIdentifier, T> pools;

	public RefreshablePoolDataSources(Clock clock, ConfiguredPoolDataSourceLoader<T> loader, Log log, 
			@Named("db.invalidPoolTimeout") TimeDuration errorDuration, 
			@Named("db.idlePoolTimeout")TimeDuration idleTimeout) {
		// POOL_DESTROYER is a static field declared further down. Static initialisation finishes
		// before any constructor runs, so it is already set here.
		pools = MaybeValidCache.builder(clock)
				.retryAfter(errorDuration)
				.notPresentIndicatedBy(ConnectionPoolExceptions.notPresentExceptions())
				.onRemoval(POOL_DESTROYER)
				.expireAfterAccess(idleTimeout)
				.build();
		this.loader = loader;
		this.log = log;
	}

	/**
	 * @return the contents of the cache for analysis (e.g. status)
	 */
	public Set<Map.Entry<DataSourceIdentifier, MaybeValid<T>>> cached() {
		return pools.cached();
	}

	/**
	 * Retrieve the pool from the cached without creating it if it is not present.
	 * 
	 * @param id identifier of pool to retrieve
	 * @return the pool from the cache or null if it is not present
	 */
	public MaybeValid<T> cached(DataSourceIdentifier id) {
		return pools.getIfPresent(id);
	}

	@Override
	public void close() {
		pools.close();

	}

	/**
	 * Destroys a pool
	 * 
	 * @param id ID of pool to destroy
	 */
	public void destroy(DataSourceIdentifier id) {
		// destroy pool
	    StringBuilder msg = new StringBuilder();
	    msg.append("Invalidate DatabaseSourceIdentifier:").append(id);
		// invalidate hands back the removed entry. The code allows it to be null, for instance
		// when nothing was cached for this id, which is why the next checks start with a null
		// test.
		MaybeValid<T> pool = pools.invalidate(id);
        msg.append("[ after invalidate: ");
		addPoolInformationToMsg(msg, pool);
		// The order of the checks matters. pool.get() is reached only after both the null test and
		// the MaybeValid validity test pass, and the pool is closed only if it also reports itself
		// valid.
		if (pool != null && pool.isValid() && pool.get().isValid()) {
			pool.get().close();
            msg.append(" [ after pool closed");
		}else {
            msg.append("[ pool not closed");
		}
        addPoolInformationToMsg(msg, pool);
		// The message is built for every pool type, but it is written to the log only when the
		// identifier's pool type is REMOTE.
		if (remoteConfiguration(id)) {
		    log.info(msg.toString());
		}
	}

    private boolean remoteConfiguration(DataSourceIdentifier id) {
        return id != null && PoolType.REMOTE == id.poolType();
    }

    private void addPoolInformationToMsg(StringBuilder msg, MaybeValid<T> pool) {
        // Any failure while describing the pool is swallowed, so gathering diagnostics can never
        // make destroy throw.
        try {
            if (pool != null && pool.get() != null) {
                msg
                .append(" pool:").append(pool.get().id())
                .append(" MaybeValid.isValid:").append(pool.isValid())
                .append(" pool.isValid:").append(pool.get().isValid()).append("]");
            }
        } catch (Throwable e) {
            // ignore error - only used to help diagnose problem
        }
    }
    
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("RefreshablePoolDataSources [pools=");
		builder.append(pools);
		builder.append("]");
		return builder.toString();
	}

	public MaybeValid<T> pool(DataSourceIdentifier id) {
		// The cache key is the reduced pool identifier, but the loader gets the full id. Two
		// identifiers with the same poolIdentifier() therefore share one cached pool, and if the
		// pool has to be loaded, the id passed in on that call is the one the loader uses.
		DataSourceIdentifier poolKey = id.poolIdentifier();

		return pools.get(poolKey, new PoolFromDataSourceIdentifierLoader<T>(loader, id, log));
	}
	
	public MaybeValid<T> pool(HasConfiguration hasConfiguration) {
		DataSourceIdentifier poolKey = hasConfiguration.id().poolIdentifier();

		// This works the same way as the identifier lookup: the key comes from the configuration's
		// id reduced to its pool identifier, while the whole configuration goes to the loader.
		return pools.get(poolKey, new PoolFromHasConfiguration<T>(loader, hasConfiguration, log));
	}
	
	private static final PoolDestroyer POOL_DESTROYER = new PoolDestroyer();
	private final Log log;	
	

	private static final class PoolDestroyer
			implements MaybeValidCache.RemovalListener<DataSourceIdentifier, ConfiguredPoolDataSource> {
		public void onRemoval(
				MaybeValidCache.RemovalEvent<DataSourceIdentifier, ConfiguredPoolDataSource> event) {
			// Only valid entries are closed. getUnchecked is called only after isValid returns
			// true, and entries that are not valid are skipped.
			if (event.isValid()) {
				ConfiguredPoolDataSource pool = event.getUnchecked();
				pool.close();
			}
		}
	}

	private static class PoolFromHasConfiguration<T extends ConfiguredPoolDataSource> implements Callable<T> {

		private final ConfiguredPoolDataSourceLoader<T> loader;
		private final HasConfiguration hasConfiguration;
		private final Log log;

		public PoolFromHasConfiguration(ConfiguredPoolDataSourceLoader<T> loader, HasConfiguration hasConfiguration, Log log) {
			this.loader = loader;
			this.hasConfiguration = hasConfiguration;
            this.log = log;            
		}

		@Override
		public T call() throws Exception {
		    logPoolLoading(hasConfiguration);
		    // The loader receives the whole configuration rather than just its identifier.
		    return loader.load(hasConfiguration);
		}

		private void logPoolLoading(HasConfiguration hasConfiguration) {
		    try {
		        if (remoteConfiguration(hasConfiguration)) { 
		            log.info("Loading pool from configuration" + (hasConfiguration != null ? hasConfiguration.id() : "null"));
		        }
		    } catch (Throwable e) {
		        // ignore error - only used to help diagnose problem
		    }
		}

        private boolean remoteConfiguration(HasConfiguration hasConfiguration) {
            return hasConfiguration != null && hasConfiguration.id() != null && PoolType.REMOTE == hasConfiguration.id().poolType();
        }
	}
	private static class PoolFromDataSourceIdentifierLoader<T extends ConfiguredPoolDataSource> implements Callable<T> {

		private final DataSourceIdentifier id;
		private final transient ConfiguredPoolDataSourceLoader<T> loader;
		private final Log log;

		PoolFromDataSourceIdentifierLoader(ConfiguredPoolDataSourceLoader<T> loader, DataSourceIdentifier id, Log log) {
			this.loader = loader;
			this.id = id;
            this.log = log;
		}
		
		@Override
		public T call() throws Exception {
		    logPoolLoading(id);
		    // The loader receives the full identifier, not the reduced key the cache stores the
		    // result under.
		    return loader.load(id);
		}

        private void logPoolLoading(DataSourceIdentifier id) {
            try {
                // As in destroy, the loading message is logged only for REMOTE pool types. Any
                // exception thrown while deciding or logging is ignored, so diagnostics never stop
                // the pool from loading.
                if (remoteConfiguration(id)) { 
                    log.info("Loading pool from datasource identifier " + id);
                }
            } catch (Throwable e) {
                // ignore error - only used to help diagnose problem
            }
        }

        private boolean remoteConfiguration(DataSourceIdentifier id) {
            return id != null && PoolType.REMOTE == id.poolType();
        }

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("PoolLoader [id=");
			builder.append(id);
			builder.append("]");
			return builder.toString();
		}
	}	
}
