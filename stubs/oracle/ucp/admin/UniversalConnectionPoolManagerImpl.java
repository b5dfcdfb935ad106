// Stand-in for the connection pool library's oracle.ucp.admin.UniversalConnectionPoolManagerImpl:
// the process-wide registry of running pools, keyed by pool name.
package oracle.ucp.admin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.ucp.UniversalConnectionPool;
import oracle.ucp.UniversalConnectionPoolException;

public final class UniversalConnectionPoolManagerImpl implements UniversalConnectionPoolManager {
    private static final UniversalConnectionPoolManagerImpl INSTANCE = new UniversalConnectionPoolManagerImpl();

    private final Map<String, UniversalConnectionPool> pools = new ConcurrentHashMap<>();

    private UniversalConnectionPoolManagerImpl() {
    }

    public static UniversalConnectionPoolManager getUniversalConnectionPoolManager() {
        return INSTANCE;
    }

    /**
     * Called by a pool when it starts. A second pool under a name already taken is refused.
     */
    public static void register(UniversalConnectionPool pool) throws UniversalConnectionPoolException {
        // The library's manager class has no such static method; it creates pools through its own
        // create methods.
        if (INSTANCE.pools.putIfAbsent(pool.getName(), pool) != null) {
            throw new UniversalConnectionPoolException("Pool already exists: " + pool.getName(),
                    UniversalConnectionPoolException.INVALID_LIFE_CYCLE_STATE);
        }
    }

    @Override
    public UniversalConnectionPool getConnectionPool(String poolName) throws UniversalConnectionPoolException {
        UniversalConnectionPool pool = poolName == null ? null : pools.get(poolName);
        if (pool == null) {
            throw new UniversalConnectionPoolException("Pool not found: " + poolName,
                    UniversalConnectionPoolException.POOL_NOT_FOUND);
        }
        return pool;
    }

    @Override
    public String[] getConnectionPoolNames() {
        return pools.keySet().toArray(new String[0]);
    }

    @Override
    public void purgeConnectionPool(String poolName) throws UniversalConnectionPoolException {
        getConnectionPool(poolName).purge();
    }

    @Override
    public void stopConnectionPool(String poolName) throws UniversalConnectionPoolException {
        getConnectionPool(poolName).stop();
    }

    @Override
    public void destroyConnectionPool(String poolName) throws UniversalConnectionPoolException {
        UniversalConnectionPool pool = getConnectionPool(poolName);
        pool.stop();
        pools.remove(poolName, pool);
    }
}
