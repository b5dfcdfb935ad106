/*
 * Hands out fresh builders for JDBC item, callable item and collection resources. Every builder
 * receives the same Dependencies bundle, which is built once from the injected logging, JSON,
 * identifier, result set, pagination and configuration services. Each call returns a new builder,
 * so settings on one never carry over to another.
 */
package oracle.dbtools.rest.resource.jdbc;

import jakarta.inject.Inject;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.pagination.Pagination;
import oracle.dbtools.rest.resource.ResourceIdentifiers;

@Provides
public class JDBCCollectionResourcesProvider implements JDBCCollectionResources {

    @Inject
    public JDBCCollectionResourcesProvider(
            Log log, JSONStreams json, ResourceIdentifiers ids, ResultSets resultSets,
            Pagination pagination, SecureConfiguration conf) {
        deps = new Dependencies(log, json, ids, resultSets, pagination, conf);
    }

    @Override
    public JDBCItemResource.Builder item() {
        return new JDBCItemResourceImpl.Builder(deps);
    }

    @Override
    public JDBCCallableItemResource.Builder callItem() {
        return new JDBCCallableItemResourceImpl.Builder(deps);
    }    
    
    @Override
    public JDBCCollectionResource.Builder collection() {
        return new JDBCCollectionResourceImpl.Builder(deps);
    }

    private final Dependencies deps;
}
