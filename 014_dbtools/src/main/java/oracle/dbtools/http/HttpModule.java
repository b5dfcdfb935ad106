/*
 * Registers the HTTP front end with the dependency injection container. dependencies names the
 * modules this one needs, and types lists every class the container should consider for this
 * module. That list includes this class itself and HttpSettings, where the named setting fields
 * are declared. A new filter, dispatcher helper or service in this layer has to be added to the
 * list in types, because a class left out is not offered by this module.
 */
package oracle.dbtools.http;

import jakarta.inject.Named;

import oracle.dbtools.cache.CacheModule;
import oracle.dbtools.common.CommonModule;
import oracle.dbtools.conf.ConfModule;
import oracle.dbtools.http.auth.AuthenticationFilter;
import oracle.dbtools.http.auth.IdentityDomains;
import oracle.dbtools.http.cors.CrossOriginRequests;
import oracle.dbtools.http.dispatch.DispatchableServletsChooser;
import oracle.dbtools.http.dispatch.MetaDataFactory;
import oracle.dbtools.http.dispatch.PathTemplatesImpl;
import oracle.dbtools.http.dispatch.hooks.DispatchHooks;
import oracle.dbtools.http.ecid.ECIDs;
import oracle.dbtools.http.entrypoint.Dispatcher;
import oracle.dbtools.http.entrypoint.EntryPoint;
import oracle.dbtools.http.entrypoint.EntryPointServlet;
import oracle.dbtools.http.errors.ErrorPageFilter;
import oracle.dbtools.http.etags.EntityTagsProvider;
import oracle.dbtools.http.filters.Filters;
import oracle.dbtools.http.forwarding.ForwardingFailedFilter;
import oracle.dbtools.http.forwarding.ForwardingFilter;
import oracle.dbtools.http.forwarding.TrailingSlashes;
import oracle.dbtools.http.resources.HttpResources;
import oracle.dbtools.http.routes.RoutePatternsProvider;
import oracle.dbtools.http.secure.HostHeaderFilter;
import oracle.dbtools.http.servlet.DispatchableServletDependencies;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.HttpResponses;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.ModuleDependencies;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * The HTTP front end: the entry point every request reaches, its filters, the dispatcher that
 * chooses the servlet to serve it, and the services servlets use to answer.
 */
@Provides
@Named(HttpModule.NAME)
public class HttpModule implements DependencyInjectionModule {

	public static final String NAME = "oracle.dbtools.http";

	@Override
	public ModuleDependencies dependencies() {
		// Declares the modules this one needs: the common, configuration and cache modules, whose
		// types may be injected into the types of this module.
		return DependencyInjectionModule.requires(CommonModule.class, ConfModule.class, CacheModule.class);
	}

	@Override
	public TypeReflections types() {
		// Every class named here is offered to the container by this module; a type of this layer
		// left out of the list is not registered through it.
		return DependencyInjectionModule.types(
			HttpModule.class,
			HttpSettings.class,
			EntryPointServlet.class,
			EntryPoint.class,
			Dispatcher.class,
			Filters.class,
			ErrorPageFilter.class,
			HostHeaderFilter.class,
			ForwardingFailedFilter.class,
			ForwardingFilter.class,
			AuthenticationFilter.class,
			IdentityDomains.class,
			TrailingSlashes.class,
			DispatchableServletsChooser.class,
			DispatchableServletDependencies.class,
			MetaDataFactory.class,
			DispatchHooks.class,
			PathTemplatesImpl.class,
			RoutePatternsProvider.class,
			HttpRequests.class,
			HttpResponses.class,
			HttpResources.class,
			EntityTagsProvider.class,
			CrossOriginRequests.class,
			ECIDs.class
		);
	}
}
