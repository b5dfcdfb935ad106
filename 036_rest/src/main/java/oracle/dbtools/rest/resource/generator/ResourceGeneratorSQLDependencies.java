/*
 * Supplies the SQL dependencies for resource generation and is registered through @Provides under
 * its own class, so injection can request it by that type. It adds no behaviour of its own and
 * only adapts the injected collaborators to the base SQLDependencies constructor.
 */
package oracle.dbtools.rest.resource.generator;

import jakarta.inject.Inject;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.timing.ExecutionTimers;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.resource.ResourceIdentifiers;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.ResultSets;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;
import oracle.dbtools.rest.resource.pagination.jdbc.JDBCPagination;
import oracle.dbtools.rest.script.SQLDependencies;

@Provides(ResourceGeneratorSQLDependencies.class)
public class ResourceGeneratorSQLDependencies extends SQLDependencies {

    @Inject
    public ResourceGeneratorSQLDependencies(
            Log log,
            ResourceGeneratorConnections conn,
            JDBCStatements jdbc,
            Statements stmts,
            ExecutionTimers timers,
            ResourceModulePatterns routes,
            JDBCPagination pagination,
            JDBCCollectionResources resources,
            SecureConfiguration conf,
            JSONObjects jsonObjects,
            JSONStreams jsonStreams,
            ResourceIdentifiers ids,
            ResultSets resultSets,
            PathTemplates pathTemplates) {
        // The connection is taken from ResourceGeneratorConnections once, while this object is
        // built, and that single connection is what the base class receives. The other arguments
        // pass through unchanged, in the order the base constructor expects.
        super(log, conn.getConnection(), jdbc, stmts, timers, routes, pagination, resources, conf, jsonObjects, jsonStreams, ids, resultSets, pathTemplates);
    }

}
