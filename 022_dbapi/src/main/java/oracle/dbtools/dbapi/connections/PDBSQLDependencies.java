/*
 * Supplies the shared SQL script dependencies bound to the connection held by
 * ResourceGeneratorConnections, as a counterpart to the cdb_admin variant. The constructor only
 * forwards its injected collaborators to the SQLDependencies superclass, replacing the provider
 * with the Connection it returns.
 */
package oracle.dbtools.dbapi.connections;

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
import oracle.dbtools.rest.resource.generator.ResourceGeneratorConnections;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.ResultSets;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;
import oracle.dbtools.rest.resource.pagination.jdbc.JDBCPagination;
import oracle.dbtools.rest.script.SQLDependencies;

/**
 * Registered under its own type, so an injection point must ask for PDBSQLDependencies to get this
 * connection-bound variant.
 */
@Provides(PDBSQLDependencies.class)
public class PDBSQLDependencies extends SQLDependencies {

	@Inject
	public PDBSQLDependencies(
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
		PathTemplates pathTemplates
	) 
	{
		// getConnection() is called once here, so this instance keeps whatever connection the
		// provider returned at construction time; the remaining arguments must stay in the
		// superclass's order.
		super(log, conn.getConnection(), jdbc, stmts, timers, routes, pagination, resources, conf, jsonObjects, jsonStreams,ids, resultSets, pathTemplates);
	}

}
