package oracle.dbtools.signin;

import java.io.IOException;
import java.net.URI;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.util.URIs;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.servlet.UriRequest;

/**
 * Defines the scope for redirects following sign in establishment.
 */
public enum RedirectScope {
  /**
   * Restrict redirect to the host origin.
   */
  ORIGIN,
  /**
   * Restrict redirect to the tenant context path.
   */
  TENANT;

  private static final String SETTING = "security.signin.redirectScope";

  /**
   * Only "tenant" selects TENANT. An unset, unknown or differently cased value falls back to
   * ORIGIN.
   */
  static RedirectScope redirectScope(final SecureConfiguration conf) {
    final String text = conf.get(SETTING, "origin");
    switch (text) {
      case "tenant":
        return TENANT;
      case "origin":
      default:
        return ORIGIN;
    }
  }

  /**
   * Determine if a redirect is permitted in this scope, and if so
   * a redirection path that should be added as a "Location:" header
   * value.
   *
   * @param request http servlet request
   * @param path    the requested redirect
   * @return location header value or null if not permitted
   */
  String redirectPath(final HttpServletRequest request, final String path) {
    final UriRequest uri = UriRequest.uriRequest(request);
    final URI contextPath = uri.getContextPathURI();

    final URI origin = URIs.resolve(contextPath, "/");
    // ORIGIN permits any path on the host, while TENANT permits only paths under the context path.
    final URI scope = ORIGIN == this ? origin : contextPath;
    // A relative path resolves against the context path, so "sign-in/success" lands under it.
    final URI absRedirect = URIs.resolve(contextPath, path);

    if (URIs.within(scope, absRedirect)) {
      // return a simple path form to avoid the redirect being treated as a cross origin jumps
      // note: best to attempt to keep the redirect within the context path
      String redirectPath = URIs.within(contextPath, absRedirect) ? contextPath.relativize(
          absRedirect).toString() : absRedirect.getPath();
      return redirectPath;
    }

    // Null tells the caller the redirect lies outside the scope.
    return null;
  }

  /**
   * Possibly add a "Location:" header to the supplied response with a redirect
   * path that is permitted within the current redirect scope.
   *
   * @param request  http servlet request
   * @param response http servlet response
   * @param statusCode one of the available HTTP redirect status codes
   * @param path     redirect path
   */
  void redirect(final HttpServletRequest request, final HttpServletResponse response, int statusCode,
      final String path) throws IOException {
    final UriRequest uri = UriRequest.uriRequest(request);
    final URI contextPath = uri.getContextPathURI();

    final URI origin = URIs.resolve(contextPath, "/");
    final URI scope = ORIGIN == this ? origin : contextPath;
    final URI absRedirect = URIs.resolve(contextPath, path);

    if (URIs.within(scope, absRedirect)) {
      // Unlike redirectPath, this writes the full absolute URI. When the target is out of scope
      // the response is left untouched, with no header and no status.
      response.setHeader(HttpHeader.LOCATION.text(), absRedirect.toASCIIString());
      response.setStatus(statusCode);
    }
  }
}
