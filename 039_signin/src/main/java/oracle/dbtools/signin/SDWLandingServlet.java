/*
 * Serves the SQL Developer Web landing page at /sql-developer and static files under
 * /sql-developer/ from the classpath folder "sign-in/". doGet sends the "index" match to
 * serveLandingPage and every other match to the static resource handler. The landing page is shown
 * only for requests whose URL mapping carries no schema; otherwise the request ends in a not-found
 * error. The page is rendered from a localized index.html template. Its parameters are the context
 * path, whether a service name suffix is configured, the environment label, an optional SSO
 * redirect and, after an SSO access-denied error, the error message and ECID.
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

/**
 * Landing Main UI SQL Developer Web Sign-in servlet.
 *
 */
@Provides
@NodeMappingSupport(NodeMappingPolicy.NOT_ALLOWED)
@Dispatches({
    // Only the "index" name is singled out in doGet; a "resources" match, or any other name, goes
    // to the static resource handler.
    @PathTemplate(name = "resources", value="/sql-developer/:resourcePath*"),
    @PathTemplate(name = "index", value="/sql-developer")
})
@EnabledBy("feature.sdw")
public class SDWLandingServlet extends HttpServletBase {

  private final HttpResourceHandler httpResources;
  private final Log log;

  // One container rooted at "sign-in/" backs both the index.html template lookup and the static
  // files.
  private final ResourcesContainer resources;

  private final IOStreams streams;

  private final PathTemplates pathTemplates;
  private final boolean isSuffixDefined;
  private final String redirectURI;

  private  final EnvironmentDescriptor environmentDescriptor;

  private static final String TEMPLATE_FILENAME = "index.html";
  
  // ERROR_ECID is used both as the request parameter name and as the template key for the same
  // value.
  private static final String ERROR_ECID="error_ecid";
  private static final String ERROR_MESSAGE="message";
  private static final String ERROR_PARAM="error";
  private static final String ERROR_SSO_ACCESS_DENIED="sso_access_denied";

  private static final String MESSAGE_SUBSTITUTION = "msg";
  private static final String SUFFIX_SUBSTITUTION = "suffixDefined";
  private static final String PLACEHOLDER="environmentType";
  private static final long serialVersionUID = -7142876878758849926L;

  @Inject
  SDWLandingServlet(
      final Log log, 
      final PathTemplates pathTemplates,
      final IOStreams streams,
      final ClassLoaderResources classLoaderResources,
      final HttpResources httpResources,
      @Optional final  EnvironmentDescriptor  environmentDescriptor,
      @Optional @Named("db.serviceNameSuffix") final String suffix,
      @Optional @Named("security.sso.redirect") final String redirectURI) {

    this.log = log;
    this.pathTemplates = pathTemplates;
    this.environmentDescriptor=environmentDescriptor;
    
    this.streams = streams;

    this.resources = ResourcesContainer.builder(classLoaderResources).base(
        "sign-in/").build();
    // Static files are served from the same container, under the "sql-developer" base path.
    this.httpResources = httpResources.serve(this.resources).basePath(
        "sql-developer").build();

    // Only the presence of the suffix is kept; the page receives it as the text "true" or "false".
    this.isSuffixDefined = (suffix != null);
    // Null becomes an empty string, so serveLandingPage can test the length and leave sso_redirect
    // out when it is not configured.
    this.redirectURI = redirectURI != null ? redirectURI : "";
  }

  /**
   * http GET handling that serves either the landing page or a static resource
   */
  protected void doGet(final HttpServletRequest req,
      final HttpServletResponse resp) throws ServletException, IOException {
    PathTemplateMatch match = pathTemplates.matchedTemplate(req);
    // The environment descriptor is optional; without it the label of EnvironmentType.UNKNOWN is
    // passed to the page.
    EnvironmentType envType=(environmentDescriptor != null) ?environmentDescriptor.envType(): EnvironmentType.UNKNOWN;    
    String environment =envType.getLabel();
    switch (match.name()) {

    case "index":
      serveLandingPage(req, resp, environment);
      break;
    default:
      resource(req, resp);
      break;
    }
  }

  // Package-private hook that returns the servlet context path, passed to the template as
  // "contextPath".
  String getContextPath(final HttpServletRequest request) {
    return request.getContextPath();
  }
  
  // Starts as true and becomes false only when the request's URL mapping is a
  // DatabaseURLMappingBase whose target has a non-empty schema, e.g. a mapping to schema "HR". If
  // the URLMapping service cannot be acquired, the request still counts as schemaless.
  private Boolean isSchemaLess (HttpServletRequest request) {
    Boolean isSchemaLess = true;
    try {
      final ServletRequests requests = ServletRequests.getInstance();
      final Services services = requests.services(request);
      final URLMapping urlMapping = services.acquire(URLMapping.class);
      if ((urlMapping != null) && (urlMapping instanceof DatabaseURLMappingBase)) {
        final DatabaseURLMappingBase dbURLMapping=(DatabaseURLMappingBase)urlMapping;
        final DataSourceTarget target = dbURLMapping.target();
        final DataSourceIdentifier id = target.id();
        final String schema = id.schema();
        if ((schema != null) && (!("".equals(schema)))) {
          isSchemaLess=false;
        } 
      } else {
        log.info("NodeMapping schemaless request for path: " + request.getPathInfo());
      }
    } catch (DependencyInjectionException e) {
      log.finest("Cannot acquire URLMapping service for path: " + request.getPathInfo());
    }
    return isSchemaLess;
  }

  private void serveLandingPage(final HttpServletRequest req,
      final HttpServletResponse resp, String environment) throws IOException {
    // A request bound to a schema gets a not-found error instead of the landing page.
    if (!isSchemaLess(req)) {
      throw new NotFoundException();
    }
    // The locale is chosen per request, so index.html is loaded from the localized resources.
    final Localization l8n = Localization.choose(req);
    final Resources resources = l8n.resources(this.resources);
    final TashResources templates = new TashResources(log, resources);
    final TashTemplate signInForm = this.getLandingPageTemplate(templates, req);

    final AssociativeArrays.Builder<String, String> params = AssociativeArrays.builder();
    params.add("contextPath", getContextPath(req));
    params.add(SUFFIX_SUBSTITUTION, Boolean.toString(isSuffixDefined));
    params.add(PLACEHOLDER,environment);
    if (redirectURI.length() > 0) {
      params.add("sso_redirect", redirectURI);
    }
    // The error message and ECID are copied from the request only when the "error" parameter
    // equals sso_access_denied, ignoring case.
    if (ERROR_SSO_ACCESS_DENIED.equalsIgnoreCase(req.getParameter(ERROR_PARAM))) {
      params.add(MESSAGE_SUBSTITUTION, req.getParameter(ERROR_MESSAGE));
      params.add(ERROR_ECID, req.getParameter(ERROR_ECID));
    }

    // The whole page is rendered to a string before anything is written to the response.
    final StringReader text = new StringReader(signInForm.render(params.build()));

    // The content type is set before the writer is obtained, and flushBuffer then commits the
    // rendered page.
    resp.setContentType("text/html");
    streams.copy(text, resp.getWriter());
    resp.flushBuffer();
  }
  
  private TashTemplate getLandingPageTemplate(
      final TashResources resources, final HttpServletRequest req)
      throws IOException {
    final TashTemplate signInTemplate = resources.template(TEMPLATE_FILENAME);
    return signInTemplate;
  }


  private void resource(final HttpServletRequest req,
      final HttpServletResponse resp) throws ServletException, IOException {
    // Static files are delegated to the handler built in the constructor.
    httpResources.service(req, resp);
  }
}
