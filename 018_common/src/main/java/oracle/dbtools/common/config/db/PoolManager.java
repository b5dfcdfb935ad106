/*
 * Thin administrative layer over DatabasePools. cached reads the keys of the cache's entries
 * without checking whether each MaybeValid holds a usable pool. The destroy methods hand
 * identifiers to DatabasePools.destroy.
 */
package oracle.dbtools.common.config.db;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.functions.MaybeValid;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Administers the cached database pools: lists them and destroys them so that they are rebuilt
 * from their current configuration on next use.
 */
@Provides
public class PoolManager {
    private final DatabasePools pools;

    @Inject
    PoolManager(DatabasePools pools) {
        this.pools = pools;
    }

    /**
     * @return the identifiers of the pools currently cached, valid or not
     */
    public List<DataSourceIdentifier> cached() {
        // A fresh copy, so the caller may change it, and destroyAll can destroy pools while
        // iterating it without walking the cache's own entries.
        List<DataSourceIdentifier> ids = new ArrayList<>();
        for (Map.Entry<DataSourceIdentifier, MaybeValid<DatabasePool>> entry : pools.cached()) {
            ids.add(entry.getKey());
        }
        return ids;
    }

    /**
     * Destroys the pool of the identifier.
     */
    public void destroy(DataSourceIdentifier id) {
        pools.destroy(id.poolIdentifier());
    }

    /**
     * Destroys every cached pool.
     */
    public void destroyAll() {
        for (DataSourceIdentifier id : cached()) {
            pools.destroy(id);
        }
    }
}
