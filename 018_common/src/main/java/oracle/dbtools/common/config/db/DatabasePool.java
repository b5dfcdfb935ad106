/*
 * Wraps a RefreshablePoolDataSource and passes its configuration, credentials, descriptor,
 * validity, refresh and refresh count straight through. It adds a check of whether a named
 * container exists. Each answer comes from one database query per upper-cased name and is kept in
 * a concurrent map for the life of this object. Refreshing the pool does not clear that map.
 */
package oracle.dbtools.common.config.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.common.wallet.ServiceCredentials;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.UniversalConnectionPool;

/**
 * A database pool as handed out by {@link DatabasePools}: a pool that refreshes itself when its
 * configuration changes, and that knows which containers (PDBs) its connections can switch to.
 */
public class DatabasePool extends PoolDataSourceThunk implements ConfiguredPoolDataSource {
    /**
     * Maps upper-cased container name to whether the database listed it; it is a concurrent map
     * because many request threads may ask at once.
     */
    private final Map<String, Boolean> containers;
    private final RefreshablePoolDataSource pool;

    DatabasePool(Log log, RefreshablePoolDataSource pool) {
        super(log, pool);
        this.pool = pool;
        this.containers = new ConcurrentHashMap<>();
    }

    @Override
    public DatabasePoolConfiguration conf() {
        return pool.conf();
    }

    /**
     * No container (the pool's own) always exists. Another container exists only when the pool's
     * connections can switch containers and the database lists it; the answer is remembered.
     */
    public boolean containerExists(String container) {
        if (container == null) {
            return true;
        }
        // When the descriptor says connections cannot switch containers, every named container is
        // reported missing without querying or caching.
        if (!descriptor().supportsContainerSwitch()) {
            return false;
        }
        // Upper-casing makes "pdb1" and "PDB1" share one entry and one query. A lookup that failed
        // is also cached as false, because listed returns false on any SQLException.
        return containers.computeIfAbsent(container.toUpperCase(), this::listed);
    }

    @Override
    public ServiceCredentials credentials() {
        return pool.credentials();
    }

    @Override
    public ConnectionDescriptor descriptor() {
        return pool.descriptor();
    }

    @Override
    public boolean isValid() {
        return pool.isValid();
    }

    /**
     * Rebuilds the pool if its configuration has changed since it was built.
     */
    public void refresh() throws SQLException {
        pool.refresh();
    }

    public long refreshCount() {
        return pool.refreshCount();
    }

    @Override
    public UniversalConnectionPool universalConnectionPool() {
        return pool.universalConnectionPool();
    }

    /**
     * Borrows a connection from the wrapped pool and counts the v$containers rows with the given
     * name. Try-with-resources returns the connection and closes the statement and result set even
     * when the query fails.
     */
    private boolean listed(String container) {
        try (Connection conn = pool.getConnection();
                PreparedStatement stmt = conn.prepareStatement("select count(*) from v$containers where name = ?")) {
            stmt.setString(1, container);
            try (ResultSet rs = stmt.executeQuery()) {
                return rs.next() && rs.getInt(1) > 0;
            }
        } catch (SQLException e) {
            if (log != null) {
                log.fine(e);
            }
            return false;
        }
    }
}
