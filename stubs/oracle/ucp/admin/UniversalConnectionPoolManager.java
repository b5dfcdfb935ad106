// Stand-in for the connection pool library's oracle.ucp.admin.UniversalConnectionPoolManager:
// looks up and administers the running pools by name.
package oracle.ucp.admin;

import oracle.ucp.UniversalConnectionPool;
import oracle.ucp.UniversalConnectionPoolException;

/**
 * Unlike the library's manager, this stub has no methods to create or start a pool.
 */
public interface UniversalConnectionPoolManager {
    UniversalConnectionPool getConnectionPool(String poolName) throws UniversalConnectionPoolException;

    String[] getConnectionPoolNames() throws UniversalConnectionPoolException;

    void purgeConnectionPool(String poolName) throws UniversalConnectionPoolException;

    void stopConnectionPool(String poolName) throws UniversalConnectionPoolException;

    /** Stops the pool if needed and forgets it. */
    void destroyConnectionPool(String poolName) throws UniversalConnectionPoolException;
}
