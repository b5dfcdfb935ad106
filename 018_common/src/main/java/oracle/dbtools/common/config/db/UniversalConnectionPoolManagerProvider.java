/*
 * Wraps the UCP pool manager in an injectable class that implements the same interface, so
 * dependents receive it through injection. The manager is fetched once in the constructor, and
 * every method forwards to it by pool name. Only destroying is logged. Exceptions from the manager
 * pass through unchanged.
 */
package oracle.dbtools.common.config.db;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.UniversalConnectionPool;
import oracle.ucp.UniversalConnectionPoolException;
import oracle.ucp.admin.UniversalConnectionPoolManager;
import oracle.ucp.admin.UniversalConnectionPoolManagerImpl;

/**
 * Provides the process-wide pool manager, through which running pools are found, stopped and
 * destroyed by name.
 */
@Provides
public class UniversalConnectionPoolManagerProvider implements UniversalConnectionPoolManager {
    private final Log log;
    private final UniversalConnectionPoolManager manager;

    @Inject
    public UniversalConnectionPoolManagerProvider(Log log) {
        this.log = log;
        // The static factory returns the manager shared across the JVM, so every instance of this
        // class acts on the same set of pools as any other UCP code.
        this.manager = UniversalConnectionPoolManagerImpl.getUniversalConnectionPoolManager();
    }

    @Override
    public void destroyConnectionPool(String poolName) throws UniversalConnectionPoolException {
        // Logged before the call, so the message appears even when destroying fails.
        log.fine("Destroying connection pool: " + poolName);
        manager.destroyConnectionPool(poolName);
    }

    @Override
    public UniversalConnectionPool getConnectionPool(String poolName) throws UniversalConnectionPoolException {
        return manager.getConnectionPool(poolName);
    }

    @Override
    public String[] getConnectionPoolNames() throws UniversalConnectionPoolException {
        return manager.getConnectionPoolNames();
    }

    @Override
    public void purgeConnectionPool(String poolName) throws UniversalConnectionPoolException {
        manager.purgeConnectionPool(poolName);
    }

    @Override
    public void stopConnectionPool(String poolName) throws UniversalConnectionPoolException {
        manager.stopConnectionPool(poolName);
    }
}
