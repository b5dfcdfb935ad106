/*
 * Builds DatabasePools in layers. The given ConfiguredPoolDataSourceImplLoader builds the raw
 * pool, and ImplLoader adapts it to the loader type that RefreshablePoolDataSourceFactory takes.
 * The factory then makes a refreshable pool, which load wraps in a DatabasePool. One
 * DatabasePoolConfigurations instance is handed to the superclass, the adapter and the factory, so
 * all layers share it.
 */
package oracle.dbtools.common.config.db;

import java.time.Clock;

import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Loads {@link DatabasePool}s: each is a pool built by the {@link ConfiguredPoolDataSourceImplLoader}
 * and wrapped so that it refreshes itself when its configuration changes.
 */
public class DatabasePoolLoader extends ConfiguredPoolDataSourceLoader<DatabasePool> {
    private final RefreshablePoolDataSourceFactory factory;
    private final Log log;

    /**
     * For pools of configurations supplied directly, without a configurations source.
     */
    public DatabasePoolLoader(Log log, Clock clock, ConfiguredPoolDataSourceImplLoader loader) {
        // Makes a fresh DatabasePoolConfigurations from the clock and uses it for every layer.
        this(log, new DatabasePoolConfigurations(clock), loader);
    }

    DatabasePoolLoader(Log log, DatabasePoolConfigurations confs, ConfiguredPoolDataSourceImplLoader loader) {
        super(confs);
        this.log = log;
        this.factory = new RefreshablePoolDataSourceFactory(log, confs, new ImplLoader(confs, loader));
    }

    @Override
    public DatabasePool load(DatabasePoolConfiguration conf) throws ConnectionPoolException {
        // Each call wraps the factory's result in a new DatabasePool, which starts with an empty
        // container cache.
        return new DatabasePool(log, factory.load(conf));
    }

    /**
     * Adapts the pool builder to the loader type the refreshable pools use.
     */
    private static final class ImplLoader extends ConfiguredPoolDataSourceLoader<ConfiguredPoolDataSourceImpl> {
        private final ConfiguredPoolDataSourceImplLoader loader;

        ImplLoader(DatabasePoolConfigurations confs, ConfiguredPoolDataSourceImplLoader loader) {
            super(confs);
            this.loader = loader;
        }

        @Override
        public ConfiguredPoolDataSourceImpl load(DatabasePoolConfiguration conf) throws ConnectionPoolException {
            // Delegates unchanged, so a ConnectionPoolException from the builder reaches the
            // factory as it was thrown.
            return loader.load(conf);
        }
    }
}
