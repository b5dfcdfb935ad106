/*
 * Serves a browser console under /baas-console: the bare path renders a localized HTML landing
 * page from a template, and every deeper path is handed to a static resource handler. Both the
 * handler and the template lookup read from one resource container rooted at "sign-in/", built
 * once in the constructor. The landing page is rendered only for requests whose URL mapping
 * carries no schema; other requests get a not-found error. The template receives the context path,
 * whether a service name suffix was configured, the environment label, and, for an SSO
 * access-denied error, the message and ECID taken from the query string.
 */
package oracle.dbtools.signin;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.io.StringReader;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.config.db.EnvironmentDescriptor;
import oracle.dbtools.common.config.db.EnvironmentType;
import oracle.dbtools.common.di.DependencyInjectionException;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.locale.Localization;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.common.resources.ResourcesContainer;
import oracle.dbtools.common.tash.TashResources;
import oracle.dbtools.common.tash.TashTemplate;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.resources.HttpResourceHandler;
import oracle.dbtools.http.resources.HttpResources;
import oracle.dbtools.http.servlet.ServletRequests;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.NodeMappingPolicy;
import oracle.dbtools.plugin.api.http.annotations.NodeMappingSupport;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;
import oracle.dbtools.url.mapping.URLMapping;
import oracle.dbtools.url.mapping.db.DatabaseURLMappingBase;

@Provides
@NodeMappingSupport(NodeMappingPolicy.NOT_ALLOWED)
@Dispatches({
	// The resourcePath* template matches anything below /baas-console, while the bare
	// /baas-console path matches "index", which doGet routes to the landing page.
	@PathTemplate(name = "resources", value = "/baas-console/:resourcePath*"),
	@PathTemplate(name = "index",     value = "/baas-console")
})
@EnabledBy("feature.baas.enabled")
public class BaaSLandingServlet extends HttpServletBase{
	private final HttpResourceHandler httpResources;
	private final Log log;
	private final ResourcesContainer resources;
	private final IOStreams streams;
	private final PathTemplates pathTemplates;
	// True when any db.serviceNameSuffix value was injected, even an empty one; it reaches the
	// template as the text "true" or "false".
	private final boolean isSuffixDefined;
	// May be null because it is injected as optional; doGet then falls back to
	// EnvironmentType.UNKNOWN.
	private final EnvironmentDescriptor environmentDescriptor;
	private static final String TEMPLATE_FILENAME = "index-baas.html";
	private static final String  ERROR_ECID="error_ecid";
	private static final String ERROR_MESSAGE="message";
	private static final String ERROR_PARAM="error";
	private static final String ERROR_SSO_ACCESS_DENIED="sso_access_denied";
	private static final String MESSAGE_SUBSTITUTION = "msg";
	private static final String SUFFIX_SUBSTITUTION = "suffixDefined";
	private static final String PLACEHOLDER = "environmentType";
	private static final long serialVersionUID = -3568694303386359454L;
	
	@Inject
	BaaSLandingServlet(Log log, PathTemplates pathTemplates, IOStreams streams, ClassLoaderResources classLoaderResources, HttpResources httpResources,
			@Optional EnvironmentDescriptor environmentDescriptor, @Optional @Named("db.serviceNameSuffix") String suffix) {
		this.log=log;
		this.pathTemplates=pathTemplates;
		this.environmentDescriptor=environmentDescriptor;
		this.streams=streams;
		// Static files and the landing page template are served from this one "sign-in/" base, so
		// they sit side by side.
		resources = ResourcesContainer.builder(classLoaderResources).base("sign-in/").build();
		// The cast relies on the builder returning an HttpResourceHandler; the handler serves
		// files from the container for paths under baas-console.
		this.httpResources = (HttpResourceHandler) httpResources.serve(resources).basePath("baas-console").build();
		this.isSuffixDefined = suffix != null ? true : false;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		PathTemplateMatch match = pathTemplates.matchedTemplate(req);
		// The label is computed for every request, but only the landing page uses it.
		EnvironmentType envType = environmentDescriptor != null ? environmentDescriptor.envType() : EnvironmentType.UNKNOWN;
		String environment = envType.getLabel();
		// Any match other than "index" (here only "resources") is handed to the static resource
		// handler.
		switch (match.name()) {
		case "index":
		    serveLandingPage(req, resp, environment);
		    break;
		default:
		    resource(req, resp);
		}
	}
	
	String getContextPath(HttpServletRequest request) {
		return request.getContextPath();
	}
	
	// Starts from true, so a request whose URL mapping cannot be acquired or is not
	// database-backed counts as schemaless. Only a DatabaseURLMappingBase whose target id has a
	// non-empty schema gives false; for example schema "HR" gives false and the landing page
	// answers not found.
	private Boolean isSchemaLess(HttpServletRequest request) {
		Boolean isSchemaLess = true;
	     DataSourceTarget target;
	        DataSourceIdentifier id;
	        String schema;
	        try {
	            ServletRequests requests = ServletRequests.getInstance();
	            Services services = requests.services(request);
	            URLMapping urlMapping = (URLMapping)services.acquire(URLMapping.class);
	            if (urlMapping != null && urlMapping instanceof DatabaseURLMappingBase) {
	                DatabaseURLMappingBase dbURLMapping = (DatabaseURLMappingBase)urlMapping;
	                target = dbURLMapping.target();
	                id = target.id();
	                schema = id.schema();
	                if (schema != null && !"".equals(schema)) {
	                    isSchemaLess = false;
	                }
	            } else {
	                log.info("NodeMapping schemaless request for path: " + request.getPathInfo());
	            }
	        } catch (DependencyInjectionException e) {
	            log.finest("Cannot acquire URLMapping service for path: " + request.getPathInfo());
	        }
	    return isSchemaLess;
	}
	private void serveLandingPage(HttpServletRequest req, HttpServletResponse resp, String environment) throws IOException {
		// Schema-scoped requests get a not-found error, so the landing page is only reachable from
		// an unscoped path.
		if(!isSchemaLess(req)) {
			throw new NotFoundException(new Reason[0]);
		}
		// The locale is chosen from the request and picks the matching localized view of the
		// shared resource container.
		Localization l8n = Localization.choose(req);
	    Resources resources = l8n.resources(this.resources);
		TashResources templates = new TashResources(log, resources);
	    TashTemplate signInForm = getLandingPageTemplate(templates, req);
		AssociativeArrays.Builder<String,String> params = AssociativeArrays.builder();
		params.add("contextPath",getContextPath(req));
		params.add(SUFFIX_SUBSTITUTION, Boolean.toString(isSuffixDefined));
		params.add(PLACEHOLDER, environment);
		// The message and ECID are added only when the error parameter equals "sso_access_denied",
		// ignoring case; any other error value adds neither. Both values go into the template as
		// given and are null if absent.
		if(ERROR_SSO_ACCESS_DENIED.equalsIgnoreCase(req.getParameter(ERROR_PARAM))) {
			params.add(MESSAGE_SUBSTITUTION,req.getParameter(ERROR_MESSAGE));
			params.add(ERROR_ECID,req.getParameter(ERROR_ECID));
		}
		// The whole page is rendered to a string before anything is written, and flushBuffer then
		// commits the response.
		StringReader text = new StringReader(signInForm.render(params.build()));
		resp.setContentType("text/html");
		streams.copy(text, resp.getWriter());
		resp.flushBuffer();
	}
	
	// Resolves the fixed file index-baas.html through the localized template resources.
	private TashTemplate getLandingPageTemplate(TashResources resources, HttpServletRequest req) throws IOException {
		TashTemplate signInTemplate = resources.template(TEMPLATE_FILENAME);	
		return signInTemplate;
	}
	private void resource(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		httpResources.service(req, resp);
	}
}
