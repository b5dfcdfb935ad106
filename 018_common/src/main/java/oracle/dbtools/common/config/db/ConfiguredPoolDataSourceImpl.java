/*
 * Pairs a started pool data source, wrapped through PoolDataSourceThunk, with the configuration,
 * credentials, descriptor, validating factory and pool closer it was built with. The closed flag
 * is the only mutable state. The first close sets it and hands the pool to the closer, and from
 * then on isValid reports false. The other accessors return the same objects before and after
 * closing.
 */
package oracle.dbtools.common.config.db;

import java.util.concurrent.atomic.AtomicBoolean;

import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.wallet.ServiceCredentials;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.UniversalConnectionPool;
import oracle.ucp.jdbc.PoolDataSource;

/**
 * A started pool together with the configuration it was built from. Closing it hands the pool to
 * the pool closer, which destroys it once its borrowed connections are returned.
 */
public class ConfiguredPoolDataSourceImpl extends PoolDataSourceThunk implements ConfiguredPoolDataSource {
    private final AtomicBoolean closed;
    private final DatabasePoolConfiguration conf;
    private final ServiceCredentials credentials;
    private final ConnectionDescriptor descriptor;
    private final ValidatedConnectionFactory factory;
    private final AutoCloseable poolCloser;
    private final UniversalConnectionPool ucp;

    ConfiguredPoolDataSourceImpl(Log log, DatabasePoolConfiguration conf, ServiceCredentials credentials,
            ConnectionDescriptor descriptor, PoolDataSource pds, UniversalConnectionPool ucp, AutoCloseable poolCloser,
            ValidatedConnectionFactory factory) {
        super(log, pds);
        this.conf = conf;
        this.credentials = credentials;
        this.descriptor = descriptor;
        this.ucp = ucp;
        this.poolCloser = poolCloser;
        this.factory = factory;
        this.closed = new AtomicBoolean();
    }

    /**
     * Only the first close reaches the pool closer.
     */
    @Override
    public void close() {
        // compareAndSet lets exactly one caller through, even when several threads close at once,
        // so the closer never runs twice.
        if (closed.compareAndSet(false, true)) {
            // Without a closer the pool is only marked closed.
            if (poolCloser != null) {
                Closeables.close(poolCloser);
            }
            // log comes from the superclass and may be null.
            if (log != null) {
                log.fine("Closed pool: " + conf.uniquePoolName());
            }
        }
    }

    @Override
    public DatabasePoolConfiguration conf() {
        return conf;
    }

    @Override
    public ServiceCredentials credentials() {
        return credentials;
    }

    @Override
    public ConnectionDescriptor descriptor() {
        return descriptor;
    }

    /**
     * The connection factory the pool's configuration was validated with.
     */
    public ValidatedConnectionFactory factory() {
        return factory;
    }

    /**
     * Valid until closed.
     */
    @Override
    public boolean isValid() {
        // Turns false as soon as close begins, before the closer has finished.
        return !closed.get();
    }

    @Override
    public UniversalConnectionPool universalConnectionPool() {
        return ucp;
    }

    @Override
    public String toString() {
        // Shows only the unique pool name, never the credentials.
        return "ConfiguredPoolDataSourceImpl [" + conf.uniquePoolName() + "]";
    }
}
