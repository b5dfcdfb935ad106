/*
 * Serves the GraphiQL browser page and its supporting files under /_/graphiql/, plus a status
 * endpoint that reports whether the GraphQL engine can run. Every GET first checks the configured
 * GraphQL feature level and then asks the shared GraphQLEngineContext whether a JavaScript engine
 * is available. Only after both checks does it dispatch on the matched path template. The landing
 * page is rendered from a localized template that receives the remote user as its schema, and all
 * other paths go to a classpath resource handler.
 */
package oracle.dbtools.graphql;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.io.StringReader;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.locale.Localization;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.common.resources.ResourcesContainer;
import oracle.dbtools.common.tash.TashResources;
import oracle.dbtools.common.tash.TashTemplate;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.common.util.GraphQLConfigurationLevel;
import oracle.dbtools.graphql.engine.GraphQLEngineContext;
import oracle.dbtools.http.errors.DisabledException;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.resources.HttpResourceHandler;
import oracle.dbtools.http.resources.HttpResources;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;

/**
 * Index and status name exact paths; any other path below /_/graphiql/ is handled by the default
 * branch of doGet.
 */
@Dispatches({ @PathTemplate(name = "resources", value = "/_/graphiql/:resourcePath*"),
	@PathTemplate(name = "index", value = "/_/graphiql/"), @PathTemplate(name = "status", value = "/_/graphiql/status/") })
@Provides(HttpServlet.class)
public class GraphiqlServlet extends HttpServletBase {

	private final GraphQLEngineContext graphQLEngineContext;
	private final HttpResourceHandler httpResources;
	private final Log log;
	private final ResourcesContainer resources;
	private final PathTemplates pathTemplates;
	private final IOStreams streams;
	private static final String TEMPLATE_FILENAME = "index.html";
	private final GraphQLConfigurationLevel configurationLevel;
	private static final String ERROR = "ERROR";
	private static final long serialVersionUID = -8028730644295681746L;

	@Inject
	GraphiqlServlet(ClassLoaderResources classLoaderResources, HttpResources httpResources, Log log, PathTemplates pathTemplates,
			IOStreams streams, @Named("feature.graphql") GraphQLConfigurationLevel graphQLConfigurationLevel, GraphQLEngineContext graphQLEngineContext) {
		this.log = log;
		this.pathTemplates = pathTemplates; 
		this.streams = streams;
		// Will process requests for sub-resources like images.
		   resources = ResourcesContainer.builder(classLoaderResources) .base("graphiql/").build();
		   // Files are looked up among class loader resources below graphiql/, and the handler is
		   // bound to the /_/graphiql base path, so request paths under it address those files.
		   this.httpResources = (HttpResourceHandler) httpResources.serve(resources).
		     basePath("/_/graphiql").build();
		   this.configurationLevel = graphQLConfigurationLevel;
		   this.graphQLEngineContext = graphQLEngineContext;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Runs before the engine check, so a disabled feature yields DisabledException without
		// touching the JavaScript engine.
		checkIfGraphiQLFeatureIsEnabled();
		PathTemplateMatch match = pathTemplates.matchedTemplate(req);
		// This check applies to every path, static files included, and it borrows the pooled
		// engine; it either returns true or throws NotFoundException when no JavaScript context
		// can be built.
		boolean isGraalAvailable = graphQLEngineContext.checkValidity();
		switch (match.name()) {
		case "index": 
		   // /_/graphiql/
			if (!isGraalAvailable)
				throw new NotFoundException(Reason.reason("ERROR", GraphQLMessages.from("GRAAL_NOT_AVAILABLE")));
			serveLandingPage(req, resp);
			break;
		case "status":
			if(!isGraalAvailable)
				throw new InternalServerException();
			// The status body is a fixed JSON success object, and an unavailable engine is
			// reported through the exception instead.
			resp.setContentType(ContentTypes.JSON.toString());
			resp.getWriter().print("{\"status\" : \"success\" }");
			resp.flushBuffer();
			break;
		default:
		   // /_/graphiql/<resource path>
		   resource(req, resp);
		   break;
		}
	}

	private void serveLandingPage(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		   // Resources are resolved through the locale chosen from the request, so the index.html
		   // template is looked up for that locale.
		   Localization l8n = Localization.choose(req);
		   Resources resources = l8n.resources(this.resources);
		   TashResources templates = new TashResources(log, resources);

		   TashTemplate graphiql = getGraphiQLIndex(templates, req);
				   
		   AssociativeArrays.Builder<String, String> params = AssociativeArrays.builder();
		   // The template receives the authenticated user name as schema; getRemoteUser returns
		   // null for an unauthenticated request.
		   params.add("schema", req.getRemoteUser());
		   // The whole page is rendered to a string first and then copied to the response writer.
		   StringReader text = new StringReader(graphiql.render(params.build()));

		   resp.setContentType("text/html");
		   streams.copy(text, resp.getWriter());
		   resp.flushBuffer();
		   
	}
	
	private TashTemplate getGraphiQLIndex(TashResources resources, HttpServletRequest req) throws IOException {
		return resources.template(TEMPLATE_FILENAME);
	}

	private void resource(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		httpResources.service(req, resp);
	}
	
	private void checkIfGraphiQLFeatureIsEnabled() throws NotFoundException {
		// Only DISABLE_ALL and DISABLE_GRAPHIQL turn the page off; every other level, null
		// included, passes.
		if(this.configurationLevel != GraphQLConfigurationLevel.DISABLE_ALL && this.configurationLevel != GraphQLConfigurationLevel.DISABLE_GRAPHIQL)
			return;
		throw new DisabledException();
	}
}
