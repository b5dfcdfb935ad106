/*
 * Supplies the shared SQL script dependencies bound to the JDBC connection that the injector names
 * "cdb_admin", so code asking for this type works against that connection. The constructor does no
 * work of its own: it forwards each injected collaborator, unchanged and in the same order, to the
 * SQLDependencies superclass.
 */
package oracle.dbtools.dbapi.connections;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.sql.Connection;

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

/**
 * Registered under its own type, so an injection point must ask for CDBSQLDependencies to get the
 * variant bound to the cdb_admin connection.
 */
@Provides(CDBSQLDependencies.class)
public class CDBSQLDependencies extends SQLDependencies {

	@Inject
	public CDBSQLDependencies(
			Log log, 
			@Named("cdb_admin") Connection conn, 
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
		) throws Exception 
	{
		// The argument order must match the superclass constructor; the named Connection is passed
		// as given, whereas the PDB variant unwraps its connection from a provider.
		super(log, conn, jdbc, stmts, timers, routes, pagination, resources, conf, jsonObjects, jsonStreams, ids, resultSets, pathTemplates);
	}

}
