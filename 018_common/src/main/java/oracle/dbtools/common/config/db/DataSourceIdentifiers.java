/*
 * Turns pool configuration names into data source identifiers, and lists the identifiers of every
 * configured pool. Both come from the injected DataSourceConfigurations, which each call asks
 * again.
 */
package oracle.dbtools.common.config.db;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.pools.DataSourceConfigurations;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Makes and lists data source identifiers of the configured pools.
 */
@Provides
public class DataSourceIdentifiers {
    private final DataSourceConfigurations confs;

    @Inject
    DataSourceIdentifiers(DataSourceConfigurations confs) {
        this.confs = confs;
    }

    /**
     * @return the identifiers of all configured pools
     */
    public List<DataSourceIdentifier> configured() {
        // Each call returns a new mutable list, so callers can change it without touching the
        // source's iterable.
        List<DataSourceIdentifier> ids = new ArrayList<>();
        for (DataSourceIdentifier id : confs.dataSourceIdentifiers()) {
            ids.add(id);
        }
        return ids;
    }

    /**
     * The identifier of a pool from its configuration name, such as "apex_pu".
     */
    public DataSourceIdentifier id(String configurationName) {
        // The base pool name and the pool type are both parsed by PoolType from the same
        // configuration name.
        return DataSourceIdentifier.builder(PoolType.basePoolName(configurationName))
                .poolType(PoolType.poolType(configurationName)).build();
    }
}
