package oracle.dbtools.restsql;

import jakarta.inject.Named;

import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.ModuleDependencies;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeReflections;
import oracle.dbtools.rest.RESTfulServicesModule;
import oracle.dbtools.restsql.serverside.SQLScriptGenerator;

/**
 * Registers REST-enabled SQL, after the RESTful services it relies on.
 */
@Provides
@Named(RESTEnabledSQLModule.NAME)
public class RESTEnabledSQLModule implements DependencyInjectionModule {

	public static final String NAME = "oracle.dbtools.restsql";

	@Override
	public ModuleDependencies dependencies() {
		return DependencyInjectionModule.requires(RESTfulServicesModule.class);
	}

	@Override
	public TypeReflections types() {
		return DependencyInjectionModule.types(SQLServlet.class, SQLScriptGenerator.class);
	}
}
