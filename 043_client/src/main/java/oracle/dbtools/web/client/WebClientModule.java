/*
 * Declares that the web client types need CommonModule. It also registers the basic and OAuth
 * credential resolvers and the token request factory for dependency injection.
 */
package oracle.dbtools.web.client;

import oracle.dbtools.common.CommonModule;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.ModuleDependencies;
import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * A dependency injection module providing the web client services.
 */
public class WebClientModule implements DependencyInjectionModule {

	@Override
	public ModuleDependencies dependencies() {
		return DependencyInjectionModule.requires(CommonModule.class);
	}

	@Override
	public TypeReflections types() {
		// WebClients is not registered here; it builds its own resolvers.
		return DependencyInjectionModule.types(HttpBasicClientCredentialsResolver.class, OAuthClientCredentialsResolver.class,
				OAuthTokenRequests.class);
	}
}
