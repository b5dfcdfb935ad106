/*
 * Serves the sign-in page and its static assets under /sign-in/. A GET request that matches the
 * "index" template gets an HTML form rendered from a Tash template; any other matched path goes to
 * the static resource handler. The template is chosen by testing the "r" match parameter against
 * the route patterns in templatesMap. SignInFlow state supplies the CSRF token, user id and status
 * message, and it touches the response before the body is copied. getSignInTemplate sets
 * signInName, and signInForm reads it afterwards, so the template lookup must come first.
 */
package oracle.dbtools.signin;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.locale.Localization;
import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.common.resources.ResourcesContainer;
import oracle.dbtools.common.tash.TashResources;
import oracle.dbtools.common.tash.TashTemplate;
import oracle.dbtools.common.tash.TashTemplates;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.cookies.messages.StatusMessage;
import oracle.dbtools.http.resources.HttpResourceHandler;
import oracle.dbtools.http.resources.HttpResources;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatternMatch;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.i18n.LocalePreference;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;

@Provides({})
@Dispatches({
	@PathTemplate(name = "index", value = "/sign-in/"),
	@PathTemplate(name = "resources", value = "/sign-in/:resource*")
})
public class SignInForm extends HttpServlet {

	// A missing SSO redirect becomes an empty string, so later code can test its length instead of
	// checking for null.
	@Inject
	SignInForm(Log log, //
			LocalePreference locale, //
			PathTemplates pathTemplates,
			SignInFlow status, //
			IOStreams streams, //
			ClassLoaderResources resources, //
			TashTemplates templates, //
			HttpResources httpResources, //
			ResourceModulePatterns routes, //
			@Optional @Named("security.sso.redirect") String redirectURI) {
		this.log = log;
		this.status = status;
		this.pathTemplates = pathTemplates;
		this.routes = routes;
		// Templates and static files are looked up beneath "sign-in/" in the class-loader
		// resources. The same container backs both the localized templates and the handler built
		// on the next line.
		this.resources = ResourcesContainer.builder(resources).base("sign-in/").build();
		this.httpResources = httpResources.serve(this.resources).basePath("sign-in").build();
		this.streams = streams;
		this.redirectURI = (redirectURI != null) ? redirectURI : "";
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Only the two declared templates reach this servlet, so any name other than "index" is
		// served as a static resource.
		PathTemplateMatch match = pathTemplates.matchedTemplate(req);
		switch (match.name()) {
		case "index":
			signInForm(req, resp);
			break;
		default:
			resource(req, resp);
			break;
		}
	}

	private void resource(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		httpResources.service(req, resp);
	}

	private void signInForm(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		SignInState state = status.state(req);
		Localization l8n = Localization.choose(req);
		Resources resources = l8n.resources(this.resources);
		TashResources templates = new TashResources(log, resources);
		// This call sets signInName as a side effect, so it must run before signInName is added to
		// the template parameters below.
		TashTemplate signInForm = getSignInTemplate(templates, req);
		StatusMessage msg = state.message();

		// The same CSRF token is sent both as a response header and as the "csrf" template
		// parameter.
		resp.setHeader("CSRF-Token", state.csrf());

		AssociativeArrays.Builder<String, String> params = AssociativeArrays.builder();
		params.add("signInName", signInName);
		params.add("contextPath", getContextPath(req));
		params.add("csrf", state.csrf());

		PathTemplateMatch match = pathTemplates.matchedTemplate(req);
		MultiMap<String, String> parameterMap = match.parameters();

		boolean containsRequestParameters = (parameterMap != null);
		// With redirect R, context path "/ords" and r "/_sdw/", the result is
		// R?r=%2Fords%2F_sdw%2F, because URLEncoder also encodes the slashes.
		if (containsRequestParameters && redirectURI.length() > 0) {
			String referral = parameterMap.get("r");
			String contextPath = req.getContextPath();

			StringBuilder ssoRedirect = new StringBuilder();
			ssoRedirect.append(redirectURI).append("?r=");
			// Leading slashes and backslashes are stripped from the referral, so joining it to the
			// context path does not produce a doubled separator.
			ssoRedirect.append(URLEncoder.encode(contextPath + "/" + relativeReferral(referral),
					StandardCharsets.UTF_8.name()));

			params.add("sso_redirect", ssoRedirect.toString());
		} else {
			// Without match parameters, the configured redirect is passed as-is, and it may be
			// empty.
			params.add("sso_redirect", redirectURI);
		}

		String userId = state.userId();
		if (userId != null) {
			params.add("userid", userId);
		}
		if (msg != null) {
			params.add("msg", msg.toString(l8n.locale()));
			// The message type's text is lowercased before the template sees it.
			params.add("msg_type", msg.type().toString().toLowerCase());
		}

		StringReader text = new StringReader(signInForm.render(params.build()));

		resp.setContentType("text/html");
		// The state writes to the response before getWriter is used, so anything it adds goes out
		// ahead of the body.
		state.signInForm(resp);

		streams.copy(text, resp.getWriter());

		if (containsRequestParameters) {
			String referral = parameterMap.get("r");
			// String.matches must match the whole string, so this is true only when r is exactly
			// "_helper/".
			if (referral != null && referral.matches("_helper/")) {
				resp.addHeader(HttpHeader.CACHE_CONTROL.text(), NO_CACHE_CONTROL_DATA);
			}
		}

		resp.flushBuffer();
	}

	// Returns the template for the first key, in the map's iteration order, whose compiled route
	// pattern matches r. It falls back to sign-in.html when there are no parameters, r is empty or
	// nothing matches.
	private TashTemplate getSignInTemplate(TashResources resources, HttpServletRequest req) throws IOException {
		TashTemplate signInTemplate = null;

		PathTemplateMatch match = pathTemplates.matchedTemplate(req);
		MultiMap<String, String> parameterMap = match.parameters();

		//
		// Use routing table to determine which login page template
		// to set if there is a value associated with key "r" in
		// the request parameters
		//

		if (parameterMap == null) {
			// Nothing in queryParams to determine which template to use
		} else {
			String referral = parameterMap.get("r");
			if (referral == null || referral.length() == 0) {
				// Nothing in queryParams to determine which template to use
			} else {
				for (String key : templatesMap.keySet()) {
					RoutePattern compiledPattern = routes.servicePattern("", key, 1);
					RoutePatternMatch candidateMatches = compiledPattern.matches(referral);
					if (candidateMatches != null) {
						// For example, if r matches the key "_sdw/", this returns sdw-sign-in.html
						// and records "_sdw/" as signInName.
						signInTemplate = resources.template(templatesMap.get(key));
						signInName = key;
						break;
					}
				}
			}
		}

		if (null == signInTemplate) {
			signInTemplate = resources.template("sign-in.html");
			// default sign-in.html
			signInName = "default";
		}

		return signInTemplate;

	}

	// Takes the path from the servlet context, while the SSO redirect above uses the request's own
	// context path.
	String getContextPath(HttpServletRequest request) {
		return request.getServletContext().getContextPath();
	}

	// Strips every leading '/' and '\' character. For example, "//\\_webui/x" gives "_webui/x",
	// and "///" gives an empty string.
	private static String relativeReferral(String referral) {
		if (referral == null) {
			return null;
		}
		int start = 0;
		while (start < referral.length() && (referral.charAt(start) == '/' || referral.charAt(start) == '\\')) {
			start++;
		}
		return referral.substring(start);
	}

	private final HttpResourceHandler httpResources;
	private final Log log;
	private final ResourcesContainer resources;
	private final SignInFlow status;
	private final IOStreams streams;
	private final PathTemplates pathTemplates;
	private final ResourceModulePatterns routes;
	private final String redirectURI;

	// look for key pattern and if matched sign-in using the value
	public static Map<String, String> templatesMap = new HashMap<String, String>();
	static {
		templatesMap.put("_sdw/*", "sdw-sign-in.html");
		templatesMap.put("_sdw/", "sdw-sign-in.html");	
		templatesMap.put("_/baas-console/*", "sign-in.html");
		templatesMap.put("_/baas-console/", "sign-in.html");	
		templatesMap.put("_webui/*", "webui-sign-in.html");
		templatesMap.put("_webui/", "webui-sign-in.html");	
		templatesMap.put("console/*", "webui-sign-in.html");
		templatesMap.put("console/", "webui-sign-in.html");		
		templatesMap.put("_helper/", "sign-in-helper.html");		
	}
	private static final long serialVersionUID = 4343946279048091708L;

	// Key of the sign-in (landing) page template last chosen
	private String signInName;
	// Added to responses for the helper referral, so that page is not cached.
	private static final String NO_CACHE_CONTROL_DATA = "no-cache, no-store, max-age=0";
}
