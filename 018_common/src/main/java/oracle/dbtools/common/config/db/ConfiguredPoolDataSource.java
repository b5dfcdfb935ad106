/*
 * Connection pool interface that keeps the configuration the pool came from, along with its
 * credentials, connection descriptor and underlying pool. Default methods derive the identifier
 * from the configuration and derive container switching and schema proxy support from the
 * descriptor. Implementations therefore supply only the configuration, credentials, descriptor,
 * validity and the pool.
 */
package oracle.dbtools.common.config.db;

import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.common.wallet.ServiceCredentials;
import oracle.ucp.UniversalConnectionPool;
import oracle.ucp.jdbc.PoolDataSource;

/**
 * A connection pool built from a pool configuration.
 */
public interface ConfiguredPoolDataSource extends PoolDataSource, AutoCloseable {

    /**
     * Releases the pool; connections still borrowed are allowed to finish first.
     */
    @Override
    void close();

    DatabasePoolConfiguration conf();

    /**
     * The credentials of the pool's user and administrators.
     */
    ServiceCredentials credentials();

    /**
     * The pool's data source, for code that needs the pool itself.
     */
    default PoolDataSource dataSource() {
        // The pool is its own data source, so no separate object is involved.
        return this;
    }

    /**
     * What the pool's connections are connected to.
     */
    ConnectionDescriptor descriptor();

    /**
     * What a connection of the pool is once switched to the identifier's container and schema.
     */
    default ConnectionDescriptor descriptor(DataSourceIdentifier id) {
        return descriptor().schema(id);
    }

    default DataSourceIdentifier id() {
        // The pool's identifier is always the one held by its configuration.
        return conf().id();
    }

    /**
     * @return true while the pool can hand out connections
     */
    boolean isValid();

    default boolean supportsContainerSwitch() {
        return descriptor().supportsContainerSwitch();
    }

    default boolean supportsSchemaProxy() {
        return descriptor().supportsSchemaProxy();
    }

    UniversalConnectionPool universalConnectionPool();
}
