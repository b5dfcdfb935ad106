/*
 * Serves the landing page at /_/landing and its static assets beneath it. doGet switches on which
 * declared path template matched. For the index it may first redirect the request to itself with
 * redirect=true, then requires a schema-less request and renders index.html from localized
 * resources, replacing placeholders with CSS classes that mark each card as disabled or
 * CDB-styled. Any other match goes to an HttpResourceHandler over the landing-page/ class loader
 * resources. Feature flags, gateway mode and environment type are read once in the constructor and
 * shared by rendering and the redirect check.
 */
package oracle.dbtools.landingpage;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.config.db.ApexAvailability;
import oracle.dbtools.common.config.db.EnvironmentDescriptor;
import oracle.dbtools.common.config.db.EnvironmentType;
import oracle.dbtools.common.locale.Localization;
import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.common.resources.ResourcesContainer;
import oracle.dbtools.common.tash.TashResources;
import oracle.dbtools.common.tash.TashTemplate;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.resources.HttpResourceHandler;
import oracle.dbtools.http.resources.HttpResources;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.NodeMappingPolicy;
import oracle.dbtools.plugin.api.http.annotations.NodeMappingSupport;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;
import oracle.dbtools.url.mapping.util.ServletContextUtil;

@Provides
@Dispatches({
    @PathTemplate(name = "resources", value = "/_/landing/:resourcePath*"),
    @PathTemplate(name = "index", value = "/_/landing")
})
@NodeMappingSupport(NodeMappingPolicy.NOT_ALLOWED)
public class ORDSLandingServlet extends HttpServletBase {

	private final HttpResourceHandler httpResources;
	private final Log log;
	private final Connection conn;
	private final Boolean sdwEnabled;
    private final Boolean restSqlEnabled;
    private final String plsqlGatewayMode;
	private final ResourcesContainer resources;
	private final IOStreams streams;
	private final PathTemplates pathTemplates;
    private final SecureConfiguration conf;
	private final EnvironmentType envType;
	private final EnvironmentDescriptor environmentDescriptor;
	private final Boolean baasFeature;

	private static final String TEMPLATE_FILENAME = "index.html";
	private static final String DISABLED_CARD_CLASS = "card--disabled";
	private static final String CDB_CARD_CLASS = "card--cdb";
	private static final String SDW_CLASS_PLACEHOLDER = "{{SdwCardClass}}";
	private static final String OAUTH_CLASS_PLACEHOLDER = "{{OauthCardClass}}";
  private static final String APEX_CLASS_PLACEHOLDER = "{{ApexCardClass}}";
	private static final String ENVIRONMENT_TYPE_PLACEHOLDER = "{{environmentType}}";
	private static final String BAAS_FEATURE_PLACEHOLDER = "{{baasFeature}}";
    private static final String PLSQL_GATEWAY_MODE_DISABLED = "disabled";
    private static final String PLSQL_GATEWAY_MODE_PROXIED = "proxied";
    private static final String PLSQL_GATEWAY_MODE_DIRECT = "direct";

	public static final String LANDING_PAGE_URI = "_/landing";
	private static final long serialVersionUID = -7142876878758842456L;

	@Inject
	ORDSLandingServlet(Log log, PathTemplates pathTemplates, IOStreams streams, ClassLoaderResources classLoaderResources,
                       @Named("feature.sdw") Boolean sdwEnabled, @Named("restEnabledSql.active") Boolean restSQLEnabled,
                       @Named("feature.baas.enabled") Boolean baasFeature, SecureConfiguration conf, @Optional EnvironmentDescriptor environmentDescriptor,
                       HttpResources httpResources, @Optional Connection conn, @Optional @Named("db.serviceNameSuffix") String suffix) {
    	 this.log = log;
    	 this.conn = conn;
    	 this.pathTemplates = pathTemplates;
    	 this.streams = streams;
         this.conf = conf;
         this.environmentDescriptor = environmentDescriptor;
         // Unboxing means the injected feature.sdw and restEnabledSql.active values must be
         // non-null; a null throws NullPointerException during construction.
         this.sdwEnabled = sdwEnabled.booleanValue();
         this.restSqlEnabled = restSQLEnabled.booleanValue();
         // May be null; rendering and the redirect check both treat null the same as "disabled".
         this.plsqlGatewayMode = this.conf.get("plsql.gateway.mode");
         // Without an environment descriptor the type is UNKNOWN, which every check in this class
         // treats like CDB.
         this.envType = this.environmentDescriptor!=null ? this.environmentDescriptor.envType() : EnvironmentType.UNKNOWN;
         this.baasFeature = baasFeature;
         // The page template and the static assets are both looked up from this one container
         // rooted at landing-page/.
         this.resources = ResourcesContainer.builder(classLoaderResources).base("landing-page/").build();
         // Static requests under _/landing are served from that same container by this handler.
         this.httpResources = httpResources.serve(this.resources).basePath(LANDING_PAGE_URI).build();
	}


    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        final PathTemplateMatch match = pathTemplates.matchedTemplate(req);
        // The name is one of the two declared in @Dispatches; "resources" falls through to the
        // default branch.
        switch (match.name()) {
		
			case "index":
                // Redirect to the same page with redirect=true
                if ((isCdbAndServicesAreDisabled(this.envType)) && !"true".equalsIgnoreCase(req.getParameter("redirect"))) {
                    try {
                        // Processing stops after a successful redirect, so the schema check and
                        // page rendering do not run on this request.
                        resp.sendRedirect(req.getRequestURI() + "?redirect=true");
                        return;
                    } catch (Exception e) {
                        // redirect failure is ignored
                    }
                }

                // Also reached after a failed redirect; a request that is not schema-less gets a
                // 404 instead of the page.
                if (!ServletContextUtil.isSchemaLess(req)) {
                    throw new NotFoundException();
                }

				this.serveLandingPage(req, resp, this.envType);
				break;
			default:
				// Asset paths such as /_/landing/x go to the resource handler built in the
				// constructor.
				resource(req, resp);
			break;
		}
	}

    String getContextPath(HttpServletRequest request){
        return request.getContextPath();
    }

    private void serveLandingPage(final HttpServletRequest req, HttpServletResponse resp, EnvironmentType environment) throws IOException {
        // Template resources are resolved for the localization chosen from this request.
        final Localization l8n = Localization.choose(req);
        final Resources resources = l8n.resources(this.resources);
        TashResources templates = new TashResources(this.log, resources);
		TashTemplate landingPage = getLandingPageTemplate(templates, req);
		// For CDB or UNKNOWN this is card--cdb, otherwise an empty string. The OAuth card always
		// gets it, while the SDW and APEX cards get it only when they are enabled.
		String replacementClass = (environment == EnvironmentType.CDB || environment == EnvironmentType.UNKNOWN) ? CDB_CARD_CLASS : "";
		String html = landingPage.toString();
		html = html.replace(ENVIRONMENT_TYPE_PLACEHOLDER, environment.getLabel());
		html = html.replace(OAUTH_CLASS_PLACEHOLDER, replacementClass);
		html = html.replace(BAAS_FEATURE_PLACEHOLDER, baasFeature.toString());

        // The SDW card needs both SDW and REST-enabled SQL active; if either is off it gets
        // card--disabled.
        if(this.sdwEnabled && this.restSqlEnabled){
			html = html.replace(SDW_CLASS_PLACEHOLDER, replacementClass);
        }else{
			html = html.replace(SDW_CLASS_PLACEHOLDER, DISABLED_CARD_CLASS);
		}

        // Null or "disabled" disables the APEX card, and proxied or direct go on to the
        // availability check. Any other mode matches neither branch and leaves the placeholder
        // text in the page.
        if(this.plsqlGatewayMode != null && !PLSQL_GATEWAY_MODE_DISABLED.equals(this.plsqlGatewayMode)){
            if(PLSQL_GATEWAY_MODE_PROXIED.equals(this.plsqlGatewayMode) || PLSQL_GATEWAY_MODE_DIRECT.equals(this.plsqlGatewayMode)){
                ApexAvailability apexStatus = environmentDescriptor != null ? environmentDescriptor.getApexAvailability() : ApexAvailability.UNKNOWN;
                //Disable APEX card if APEX is not available, unless APEX status or the environment is CDB or UNKNOWN
                if(apexStatus == ApexAvailability.AVAILABLE || apexStatus == ApexAvailability.UNKNOWN || envType == EnvironmentType.CDB || envType == EnvironmentType.UNKNOWN){
                    html = html.replace(APEX_CLASS_PLACEHOLDER, replacementClass);
                }else{
                    html = html.replace(APEX_CLASS_PLACEHOLDER, DISABLED_CARD_CLASS);
                }

            }
        }else{
            html = html.replace(APEX_CLASS_PLACEHOLDER, DISABLED_CARD_CLASS);

        }
        // The finished string is copied to the response writer, and flushing the buffer commits
        // the response.
        StringReader text = new StringReader(html);
        resp.setContentType("text/html");
        streams.copy(text, resp.getWriter());
        resp.flushBuffer();
    }

	private TashTemplate getLandingPageTemplate(TashResources resources, HttpServletRequest req) throws IOException {
		return resources.template(TEMPLATE_FILENAME);
	}

    // CDB with disabled services
    private Boolean isCdbAndServicesAreDisabled(EnvironmentType environmentType) {
        // Unlike the SDW card, this check ignores REST-enabled SQL. Example: with no environment
        // descriptor, feature.sdw false and no gateway mode, this returns true and the index
        // request is redirected.
        boolean isCdbInstance = environmentType == EnvironmentType.UNKNOWN || environmentType == EnvironmentType.CDB;
        boolean isPlsqlDisabled = this.plsqlGatewayMode == null || PLSQL_GATEWAY_MODE_DISABLED.equals(this.plsqlGatewayMode);
        return isCdbInstance && !this.sdwEnabled && (isPlsqlDisabled);
    }

    private void resource(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    	this.httpResources.service(req, resp);
	}

}
