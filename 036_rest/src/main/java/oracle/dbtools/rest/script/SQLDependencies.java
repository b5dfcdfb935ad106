/*
 * Bundles the injected services that SQL script handling needs into one object. The logging, JSON
 * stream, identifier, result set, pagination and configuration services go to the Dependencies
 * superclass. The connection, statement helpers, JSON objects, pagination, path templates,
 * collection resources and timers are exposed as public final fields, so callers such as the XML
 * script recognizer can use them directly.
 */
package oracle.dbtools.rest.script;

import jakarta.inject.Inject;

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
import oracle.dbtools.rest.resource.jdbc.Dependencies;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.ResultSets;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;
import oracle.dbtools.rest.resource.pagination.jdbc.JDBCPagination;

@Provides(SQLDependencies.class)
public class SQLDependencies extends Dependencies {
	/**
	 * These fields are public so callers can read them directly, as XMLRecognizer does when
	 * resolving data types and choosing queries for the connection.
	 */
	public final Connection 			conn;
	public final JDBCStatements 		jdbc;
	public final JSONObjects 			jsonObjects;
	public final JDBCPagination			pagination;
	public final PathTemplates 			pathTemplates;
	public final JDBCCollectionResources resources;
	public final Statements 			stmts;
	public final ExecutionTimers 		timers;
	public static final String ACTIVE_FLAG = "restEnabledSql.active";

	
	@Inject
	public SQLDependencies(Log log,
			Connection conn, 
			JDBCStatements jdbc,
			Statements 				stmts,
			ExecutionTimers 		timers, 
			ResourceModulePatterns routes,
			JDBCPagination pagination,
			JDBCCollectionResources resources,
			SecureConfiguration			conf,
			JSONObjects jsonObjects,
			JSONStreams jsonStreams,
			ResourceIdentifiers ids,
			ResultSets resultSets,
			PathTemplates pathTemplates) {
		// The superclass receives its share first; pagination is passed to it and also kept in a
		// field here.
		super(log, jsonStreams, ids, resultSets, pagination, conf);
		this.conn = conn;
		this.jdbc = jdbc;
		this.timers = timers;
		this.stmts = stmts;
		this.jsonObjects = jsonObjects;
		this.pathTemplates = pathTemplates;
		this.pagination = pagination;
		this.resources = resources;
	}

}
