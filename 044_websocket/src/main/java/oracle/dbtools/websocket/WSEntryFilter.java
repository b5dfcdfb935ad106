/*
 * Authenticates WebSocket upgrade requests before they reach the endpoint by re-issuing them as
 * internal HTTP requests. For each request, doFilter builds a synthetic GET to the check servlet
 * path, carrying the authToken query parameter as a bearer token, and runs it through the
 * application's request dispatcher. A non-200 result is copied back to the client. Otherwise the
 * original request goes down the chain, wrapped so the token's subject is its remote user and
 * principal. init() must run first, since it fetches the ApplicationContext, logger and request
 * factory that doFilter relies on.
 */
package oracle.dbtools.websocket;

import jakarta.json.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.security.Principal;
import java.util.Enumeration;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.baas.BAAS;
import oracle.dbtools.common.app.ApplicationContext;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.entrypoint.WebApplicationRequestDispatcher;
import oracle.dbtools.entrypoint.WebApplicationRequestEntryPoint;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.SyntheticHttpResponse;
import oracle.dbtools.plugin.api.logging.Log;

public class WSEntryFilter extends HttpFilter {

  private ApplicationContext app;
  private Log log;
  private HttpRequests requests;

  private static final String CONFIGURATOR_PATH = "baas-realtime/";
  private static final String SERVLET_PATH = "/_/baas-realtime/";

  public void init() {
    app = (ApplicationContext) getServletContext().getAttribute(ApplicationContext.APPLICATION_CONTEXT);
    log = app.services().acquire(Log.class);
    requests = app.services().acquire(HttpRequests.class);
  }

  @Override
  public void doFilter(HttpServletRequest req, HttpServletResponse resp, FilterChain chain) throws ServletException, IOException {
    // The dispatcher takes a ServletConfig, so the filter's config is adapted into one that names
    // WebApplicationRequestEntryPoint as its servlet.
    ServletConfig servletConfig = new SyntheticServletConfig(getFilterConfig());
    HttpServletRequest mockReq = createHttpRequest(req);
    // synthesize response to provide payload to or to query information from
    SyntheticHttpResponse mockResp = requests.response(mockReq);
    // internally dispatch the synthetic request
    final WebApplicationRequestDispatcher dispatcher = app.services().acquire(WebApplicationRequestDispatcher.class);
    // The synthetic response collects the dispatched result, so its status and body can be
    // inspected below instead of going straight to the client.
    dispatcher.service(servletConfig, mockReq, mockResp);
    // anything but 200 is passed back to the client
    if (mockResp.getStatus() != 200) {
      // drain response to client and return early
      resp.setStatus(mockResp.getStatus());
      StreamCopy.drain(mockResp.getBodyStream(), resp.getOutputStream());
      return;
    }

    // wrap the original request with authenticated principal
    // so the rest of the chain sees the authentication context
    log.finest("hello wsfilter");
    // On 200 the body is the JSON the check servlet returned. Its sub field becomes the remote
    // user, and getString throws if sub is absent.
    final JsonObject authObject = BAAS.Request.readBody(mockResp.getBodyStream());
    chain.doFilter(new AuthenticatedRequestWrapper(req, authObject.getString("sub")), resp);
  }

  /// synthesize a GET request to the baas-realtime check path,
  /// passing the authToken query parameter as a bearer token
  private HttpServletRequest createHttpRequest(HttpServletRequest req) {
    // getRequestURL carries no query string, so the token is read separately below. baseUri keeps
    // only the scheme and authority, and stays the full URL if that reduced URI cannot be built.
    URI uri = URI.create(req.getRequestURL().toString());
    URI baseUri = uri;
    try {
      baseUri = new URI(uri.getScheme(), uri.getAuthority(), null, null, null);
    } catch (Exception ignored) { log.warning(ignored); }

    final String contextPath = getServletContext().getContextPath();
    final String path = uri.getPath();
    final String relPath = path.startsWith(contextPath) ? path.substring(contextPath.length()) : path;
    baseUri = baseUri.resolve(contextPath);
    final String newPath = relPath.replace(CONFIGURATOR_PATH, "") + SERVLET_PATH;
    final String token = req.getParameter("authToken");

    // The Host header is copied from the original authority, so the dispatched request addresses
    // the same host and port the client used.
    return requests.get(baseUri, newPath, "Authorization", "Bearer " + token, "Host", baseUri.getAuthority());
  }

  /// A filter based ServletConfig
  private class SyntheticServletConfig implements ServletConfig {

    private final FilterConfig config;

    SyntheticServletConfig(FilterConfig config) {
      this.config = config;
    }

    @Override
    public ServletContext getServletContext() {
      return config.getServletContext();
    }

    @Override
    public String getServletName() {
      return WebApplicationRequestEntryPoint.class.getName();
    }

    @Override
    public String getInitParameter(String name) {
      return config.getInitParameter(name);
    }

    @Override
    public Enumeration<String> getInitParameterNames() {
      return config.getInitParameterNames();
    }
  }

  /// A wrapper around a HTTP Request that adds the authenticated user
  /// found by the synthetic check request. this wrapped request is then
  /// passed on in the filter chain.
  private class AuthenticatedRequestWrapper extends HttpServletRequestWrapper {

    private final String remoteUser;
    private final Principal userPrincipal;

    private AuthenticatedRequestWrapper(HttpServletRequest req, String remoteUser) {
      super(req);
      this.remoteUser = remoteUser;
      // The principal is a lambda for Principal.getName(), so its name always equals remoteUser.
      // With a null user, both overridden methods report no user.
      this.userPrincipal = (remoteUser == null) ? null : () -> remoteUser;
    }

    @Override
    public String getRemoteUser() {
      return remoteUser;
    }

    @Override
    public Principal getUserPrincipal() {
      return userPrincipal;
    }
  }
}
