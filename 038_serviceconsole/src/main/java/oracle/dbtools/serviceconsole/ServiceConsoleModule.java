/*
 * Registers the service console servlet and its settings with dependency injection, and declares
 * the common, configuration and web client modules as dependencies.
 */
package oracle.dbtools.serviceconsole;

import oracle.dbtools.common.CommonModule;
import oracle.dbtools.conf.ConfModule;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.ModuleDependencies;
import oracle.dbtools.plugin.api.types.TypeReflections;
import oracle.dbtools.web.client.WebClientModule;

public class ServiceConsoleModule implements DependencyInjectionModule{

	@Override
	public ModuleDependencies dependencies() {
		// The web client module supplies the WebRequest and WebResponse types the servlet uses to
		// call the broker.
		return DependencyInjectionModule.requires(CommonModule.class, ConfModule.class, WebClientModule.class);
	}

	@Override
	public TypeReflections types() {
		return DependencyInjectionModule.types(ServiceConsoleServlet.class, ServiceConsoleSettings.class);
	}

}
