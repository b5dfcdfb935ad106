package oracle.dbtools.common.config.db;

import java.time.Clock;
import java.time.Instant;
import java.util.Optional;
import java.util.function.Supplier;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.jdbc.HasConfiguration;
import oracle.dbtools.common.jdbc.LatestPoolConfigurationLoader;
import oracle.dbtools.common.pools.DataSourceConfigurations;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Factory for producing RefreshablePoolDataSource instances from a configuration. The factory combines
 * the configuration source for loading new pools with a specific configuration supplied by a client
 * for it to be loaded and continually refreshed as the configuration changes up to its supplier.
 *
 */
class RefreshablePoolDataSourceFactory extends ConfiguredPoolDataSourceLoader<RefreshablePoolDataSource> {

    private final Log log;
    private final DatabasePoolConfigurations confs;
    private final ConfiguredPoolDataSourceLoader<? extends ConfiguredPoolDataSource> loader;

    /**
     * @param confs  source of configurations for pools
     * @param loader loads ConfiguredPoolDataSource instances
     */
    RefreshablePoolDataSourceFactory(Log log, DatabasePoolConfigurations confs,
            ConfiguredPoolDataSourceLoader<? extends ConfiguredPoolDataSource> loader) {
        super(confs);
        this.log = log;
        this.confs = confs;
        this.loader = loader;
    }

    public Clock clock() {
        return confs.clock();
    }

    /**
     * Load a {@code RefreshablePoolDataSource} from the supplied configuration
     *
     * @param conf configuration of the pool
     * @return a {@code RefreshablePoolDataSource} built from the configuration 
     */
    @Override
    public RefreshablePoolDataSource load(DatabasePoolConfiguration conf) {
        // The underlying pool is created before wrapping, so a failed load throws here and no
        // refreshable pool is made.
        ConfiguredPoolDataSource pool = loader.load(conf);
        RefreshablePoolDataSource refreshable = refreshablePool(pool, conf);
        logPoolInformation(conf, refreshable);
        return refreshable;
    }

    private void logPoolInformation(DatabasePoolConfiguration conf, RefreshablePoolDataSource refreshable) {
        try {
            StringBuilder msg = new StringBuilder();
            msg.append("RefreshablePoolDataSourceFactory.load start:");
            if (conf != null) {
                msg.append("DatabasePoolConfiguration id:").append(conf.id());
            }
            if (refreshable != null) {
                msg.append("RefreshablePoolDataSource id:").append(refreshable.id());
            }
            // Only pools from remote configurations are logged; the message is still built for
            // every pool.
            if (remoteConfiguration(conf)) {
                log.info(msg.toString());
            }
        } catch (Throwable e) {
            // ignore error - only used to help diagnose problem
        }
    }

    private boolean remoteConfiguration(DatabasePoolConfiguration conf) {
        return conf != null && conf.id() != null && PoolType.REMOTE == conf.id().poolType();
    }

    DatabasePoolConfigurations confs() {
        return confs;
    }

    RefreshablePoolDataSource refreshablePool(ConfiguredPoolDataSource pool, DatabasePoolConfiguration conf) {
        Supplier<SecureConfiguration> configurationLoader = null;
        // With a configurations source, each refresh looks up the current configuration for this
        // pool's id, so outside edits are picked up.
        if (confs.confs() != null) {
            // track the latest configuration in the configurations and use that
            configurationLoader = new LatestConfigurationLoader(confs.confs(), pool.conf().id());
        } else {
            // no configurations source so keep a fixed conf
            configurationLoader = new FixedConfigurationLoader(pool.conf(), pool.conf().id(),
                    conf != null ? conf.loader() : Optional.empty(), confs.clock());
        }
        RefreshablePoolDataSource refreshable = new RefreshablePoolDataSource(log, confs.clock(), pool,
                configurationLoader, loader);
        return refreshable;
    }

    private static final class LatestConfigurationLoader implements Supplier<SecureConfiguration> {

        private final transient DataSourceConfigurations confs;
        private final DataSourceIdentifier id;

        private LatestConfigurationLoader(DataSourceConfigurations confs, DataSourceIdentifier id) {
            this.confs = confs;
            this.id = id;
        }

        @Override
        public SecureConfiguration get() {
            // A null result is passed on to the refresh, where it compares unequal to any non-null
            // configuration.
            if (confs == null) {
                return null;
            }
            return confs.conf(id);
        }
        
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("LatestConfigurationLoader [id=");
			builder.append(id);
			builder.append("]");
			return builder.toString();
		}
    }

    private static final class FixedConfigurationLoader implements Supplier<SecureConfiguration> {

        private final SecureConfiguration conf;
        private final DataSourceIdentifier id;
        private final Optional<LatestPoolConfigurationLoader> loader;
        private final Clock clock;

        private FixedConfigurationLoader(SecureConfiguration conf, DataSourceIdentifier id,
                Optional<LatestPoolConfigurationLoader> loader, Clock clock) {
            this.conf = conf;
            this.id = id;
            this.loader = loader;
            this.clock = clock;
        }

        @Override
        public SecureConfiguration get() {
            // ensureLatest is asked on every call; an empty result falls back to the fixed
            // configuration.
            if (loader.isPresent()) {
                Instant created = clock.instant();
                Optional<HasConfiguration> latest = loader.get().ensureLatest();
                if (latest.isPresent()) {
                    // there is a more up to date configuration so build a configuration from it
                    return DatabasePoolConfiguration.of(latest.get()).created(created).build();
                }
            }
            return conf;
        }
        
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("FixedConfigurationLoader [id=");
			builder.append(id);
			builder.append("]");
			return builder.toString();
		}
    }
}
