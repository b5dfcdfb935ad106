/*
 * Registers the database API with the dependency injection framework. It names the modules that
 * must accompany it and the classes it contributes: route patterns, settings, CDB and PDB
 * connection dependencies, and the servlets, handlers, filters and validators for PDB, DBCA, data
 * pump, snapshot, environment, Open Service Broker, APEX and sessionless transaction requests. The
 * two methods are independent declarations with no shared state.
 */
package oracle.dbtools.dbapi;

import oracle.dbtools.dbapi.apex.ApexAdministratorServlet;
import oracle.dbtools.dbapi.connections.CDBSQLDependencies;
import oracle.dbtools.dbapi.connections.PDBSQLDependencies;
import oracle.dbtools.dbapi.datapump.DataPumpServlet;
import oracle.dbtools.dbapi.dba.pdb.ClonePDBHandlerImpl;
import oracle.dbtools.dbapi.dba.pdb.CreatePDBHandlerImpl;
import oracle.dbtools.dbapi.dba.pdb.DropPDBHandlerImpl;
import oracle.dbtools.dbapi.dba.pdb.ModifyPDBServlet;
import oracle.dbtools.dbapi.dba.pdb.PDBActionServlet;
import oracle.dbtools.dbapi.dba.pdb.PDBServlet;
import oracle.dbtools.dbapi.dba.pdb.PlugPDBHandlerImpl;
import oracle.dbtools.dbapi.dba.pdb.UnPlugPDBHandlerImpl;
import oracle.dbtools.dbapi.dba.pdb.utils.PDBVerifierImpl;
import oracle.dbtools.dbapi.dbca.DBCAJobServlet;
import oracle.dbtools.dbapi.dbca.DBCATemplateServlet;
import oracle.dbtools.dbapi.dbca.JobRequestFilter;
import oracle.dbtools.dbapi.dbca.JobRequestHandlerImpl;
import oracle.dbtools.dbapi.dbca.JobRequestValidator;
import oracle.dbtools.dbapi.environment.EnvironmentServlet;
import oracle.dbtools.dbapi.environment.OracleHomesServlet;
import oracle.dbtools.dbapi.openservicebroker.OSBDelegates;
import oracle.dbtools.dbapi.openservicebroker.OpenServiceBrokerServlet;
import oracle.dbtools.dbapi.openservicebroker.OpenServiceBrokerSettings;
import oracle.dbtools.dbapi.pdbsnapshot.PdbSnapshotServlet;
import oracle.dbtools.dbapi.pluggable.PdbLifeCycleCreateServlet;
import oracle.dbtools.dbapi.pluggable.PdbLifeCycleUpdateServlet;
import oracle.dbtools.dbapi.sessionless_transactions.SessionlessTransactionsServlet;
import oracle.dbtools.dbapi.util.JSONRequestParametersProvider;
import oracle.dbtools.jdbc.pools.JDBCPoolsModule;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.ModuleDependencies;
import oracle.dbtools.plugin.api.types.TypeReflections;
import oracle.dbtools.restsql.RESTEnabledSQLModule;

public class OrdsDbApiWebModule implements DependencyInjectionModule {
	@Override
	public ModuleDependencies dependencies() {
		// Declares that this module needs the REST-enabled SQL module and the JDBC pools module,
		// both referenced by class rather than by instance.
		return DependencyInjectionModule.requires(
				RESTEnabledSQLModule.class,
				JDBCPoolsModule.class
			);
	}

	@Override
	public TypeReflections types() {
		// Lists the classes this module contributes to the injector. One example is
		// DBAPIAdminResources, whose @Inject constructor receives RoutePatterns and whose
		// patterns() answers path-to-administrator lookups. Handler implementations, a request
		// filter and a validator sit alongside the servlets here.
		return DependencyInjectionModule.types(
				DBAPIAdminResources.class,
				DBAPISettings.class,
				CDBSQLDependencies.class,
				PDBSQLDependencies.class,
				DataPumpServlet.class,
				PdbSnapshotServlet.class,
				ClonePDBHandlerImpl.class,
				CreatePDBHandlerImpl.class,
				DropPDBHandlerImpl.class,
				ModifyPDBServlet.class,
				PDBActionServlet.class,
				PDBServlet.class,
				PlugPDBHandlerImpl.class,
				UnPlugPDBHandlerImpl.class,
				PDBVerifierImpl.class,
				DBCAJobServlet.class,
				DBCATemplateServlet.class,
				JobRequestFilter.class,
				JobRequestHandlerImpl.class,
				JobRequestValidator.class,
				EnvironmentServlet.class,
				OracleHomesServlet.class,
				OSBDelegates.class,
				OpenServiceBrokerServlet.class,
				OpenServiceBrokerSettings.class, 
				JSONRequestParametersProvider.class,
				ApexAdministratorServlet.class,
				PdbLifeCycleCreateServlet.class,
				PdbLifeCycleUpdateServlet.class,
				SessionlessTransactionsServlet.class
		);
	}
}
