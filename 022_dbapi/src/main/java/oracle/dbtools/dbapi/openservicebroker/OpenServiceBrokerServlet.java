/*
 * Exposes the Open Service Broker catalog (GET) and service-instance (PUT, DELETE) routes under
 * the DB API privilege, switched on and off by configuration flags. The base class receives the
 * connection from OSBDelegates and drives request handling. It calls back into the three overrides
 * here, and each of them forwards to a handler that the same OSBDelegates builds for this servlet.
 * The handler is created only after the base constructor has finished.
 */
package oracle.dbtools.dbapi.openservicebroker;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.privileges.builtin.BuiltInPrivileges;
import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.tash.TashTemplates;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.BelongsTo;
import oracle.dbtools.plugin.api.http.annotations.DisabledBy;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.IntroducedSince;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.url.mapping.db.targets.URLMappingTargetIdentifier;

/**
 * The path template names, catalog and service_instance, identify which route matched; only the
 * instance route restricts request bodies to application/json.
 */
@Dispatches({
    @PathTemplate(
        name     = "catalog",
        value    = "/openservicebroker/v2/catalog",
        pagination = PaginationStrategy.NOT_PAGINATED,
        methods  = { "GET" }
    ),
    @PathTemplate(
        name = "service_instance",
        value = "/openservicebroker/v2/service_instances/:instance_id",
        methods = { "PUT", "DELETE" },
        accepts = { "application/json" }
    )
})
@BelongsTo("ords-db-api")
@RequiresPrivilege(BuiltInPrivileges.DB_API)
@DisabledBy("database.api.management.services.disabled")
@IntroducedSince("20.1.0")
@EnabledBy("database.api.enabled")
@Provides( HttpServlet.class )
public class OpenServiceBrokerServlet extends AbstractOpenServiceBroker {

	private static final long serialVersionUID = -1593521867580680604L;

	// Built once per servlet from the injected delegates and never reassigned, so every request
	// shares this handler.
	private final OpenServiceBrokerHandler handler;

	@Inject
	public OpenServiceBrokerServlet(
			Log log,
			PathTemplates pathTemplates,
			ClassLoaderResources classLoaderResources,
			ObjectMapper jsonMapper,
			URLMappingTargetIdentifier targetIdentifier,
			TashTemplates tashTemplates,
			IOStreams streams,
			OSBDelegates delegates,
			@Named( "feature.openservicebroker.exclude" ) boolean excludePool ) {
		// The connection delegate goes to the base class, while the handler from the same
		// OSBDelegates is kept here.
		super(log, pathTemplates, classLoaderResources, jsonMapper, targetIdentifier, tashTemplates,
				streams, delegates.connection(), excludePool);
		// This runs after super returns, so the handler receives a servlet whose base state is
		// already set.
		this.handler = delegates.handler(this);
	}

	@Override
	protected void provision( final ProvisioningRequest provisioningRequest,
			final HttpServletResponse resp ){
		// The base class has already parsed the request; the handler writes the outcome to resp.
		handler.provision(provisioningRequest, resp);
	}

	@Override
	protected String staticCatalogPath(){
		return handler.staticCatalogPath();
	}

	@Override
	protected Map<String, String> tokens(final String encodedPoolIdentifier){
		// The handler maps the pool identifier from the request path to the tokens that the base
		// class substitutes into templates.
		return handler.tokens(encodedPoolIdentifier);
	}
}
