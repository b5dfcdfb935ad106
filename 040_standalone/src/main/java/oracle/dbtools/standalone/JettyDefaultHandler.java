/*
 * A Jetty handler that answers a few kinds of request itself and returns false for everything
 * else, so later handlers can serve it. handle tries its checks in a fixed order. The bare root
 * path gets a redirect to the configured context path. An exact /favicon.ico request is served
 * from bytes loaded once from the classpath. GET requests under /apex get a 301 to the same
 * relative place under the real context path. Any other path outside the context path and the
 * optional static path gets a 404.
 */
package oracle.dbtools.standalone;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.uri.ContextPath;
import oracle.dbtools.common.uri.ContextPaths;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.URIs;

import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpURI;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;

/**
 * Handles
 * <ol>
 * <li>Simple redirect when we get a request for '/' to '/context/'.
 * <li>Permanent redirects for incorrect context paths. This only happens for legacy context paths.
 * <li>Favicon
 * <li>Otherwise, writes a 404 for paths outside the known context paths
 * </ol>
 */
class JettyDefaultHandler extends Handler.Abstract {

	/**
	 * Both paths are normalised through the shared ContextPaths. The icon is read once here, and
	 * any failure leaves favicon null, which turns favicon handling off.
	 */
	JettyDefaultHandler(String contextPath, String staticContextPath) {
		this.contextPath = CONTEXT_PATHS.contextPath(contextPath);

		this.staticContextPath = CONTEXT_PATHS.contextPath(staticContextPath);

		byte[] favicon = null;
		try {
			InputStream in = getClass().getResourceAsStream(FAVICON_ICO);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			StreamCopy.drain(in, bytes);

			favicon = bytes.toByteArray();
			Closeables.close(in);
		} catch (Throwable t) {
			// A missing resource or a read error ends up here, so the handler still works without
			// an icon.
			favicon = null;
		}
		this.favicon = favicon;

		// Construction time is sent as the icon's Last-Modified value, so it changes on every
		// restart.
		started = System.currentTimeMillis();
	}

	/**
	 * Returning true marks the request as answered. Returning false, including after an exception,
	 * lets it fall through to later handlers.
	 */
	@Override
	public boolean handle(Request request, Response response, Callback callback) throws Exception {
		boolean handled = false;
		try {
			// Only the exact path "/" matches. For example, a context path whose path() is /ords
			// redirects to /ords/.
			if ("/".equals(request.getHttpURI().getPath())) {
				Response.sendRedirect(request, response, callback, contextPath.path() + "/");
				handled = true;
			} else if (isFavIcon(request.getHttpURI().getPath())) {
				favicon(response, callback);
				handled = true;
			} else if (usesLegacyContextPath(request)) {
				permanentRedirect(request, response);
				handled = true;
			} else if (!knownPath(request.getHttpURI().getPath())) {
				notFound(response);
				handled = true;
			}

			if (handled) {
				callback.succeeded();
			}
			return handled;
		} catch (Exception e) {
			// ensure some message goes to log
			Logger.getAnonymousLogger().log(Level.SEVERE, e.getMessage(), e);
			return false;
		}
	}

	private boolean knownPath(String requestURI) {
		// A null static context path means only the main context path counts as known.
		return contextPath.matches(requestURI) || staticContextPath != null && staticContextPath.matches(requestURI);
	}

	private boolean isFavIcon(String requestURI) {
		// With no icon loaded this is always false, and /favicon.ico then falls through to the
		// remaining checks.
		return favicon != null && ("/" + FAVICON_ICO).equals(requestURI);
	}

	private void favicon(Response response, Callback callback) {
		if (favicon != null) {
			HttpFields.Mutable responseHeaders = response.getHeaders();
			responseHeaders.put(HttpHeader.CONTENT_TYPE, FAVICON_CONTENT_TYPE);
			responseHeaders.put(HttpHeader.CONTENT_LENGTH, this.favicon.length);
			// Cached for 86400 seconds, which is one day.
			responseHeaders.put(HttpHeader.CACHE_CONTROL, "max-age=" + 24 * 3600 + ", must-revalidate");
			responseHeaders.put(HttpHeader.LAST_MODIFIED, this.started);

			response.write(true, ByteBuffer.wrap(favicon), callback);
		}
	}

	private void notFound(Response response) {
		// Only the status is set and no body is written.
		response.setStatus(404);
	}

	private void permanentRedirect(Request request, Response response) {
		// The query is stripped here and appended raw below, so the rebuilt URL carries the query
		// text as received.
		HttpURI httpURI = HttpURI.build(request.getHttpURI()).query(null);
		StringBuffer requestURL = new StringBuffer(httpURI.asString());

		String requestQueryString = request.getHttpURI().getQuery();

		if (requestQueryString != null) {
			requestURL.append('?');
			requestURL.append(request.getHttpURI().getQuery());
		}

		URI requestUri = URIs.create(requestURL.toString());

		// see if we can find the relative path of the legacy context path
		URI baseUri = LEGACY_CONTEXT_PATH.uri(requestUri);
		String relativePath = URIs.relativeTo(baseUri, requestUri);
		// A null result means the request is not below the legacy base, for example exactly /apex
		// with no trailing slash. That case maps to "./", the root of the real context.
		if (relativePath == null) {
			// maybe we are right on the context path
			if (LEGACY_CONTEXT_PATH.path().equals(requestUri.getRawPath())) {
				relativePath = "./";
			}
		}

		// now see if we can figure out where we were supposed to be
		URI contextPath = this.contextPath.uri(requestUri);
		// The relative part is resolved against the real context URI. For example, /apex/f?p=1
		// with a context of /ords would point at /ords/f?p=1.
		URI correctLocation = URIs.resolve(contextPath, relativePath);

		response.setStatus(301);
		HttpFields.Mutable responseHeaders = response.getHeaders();
		responseHeaders.put("Location", correctLocation.toASCIIString());
	}

	private boolean usesLegacyContextPath(Request request) {
		if ("GET".equalsIgnoreCase(request.getMethod())
				&& LEGACY_CONTEXT_PATH.matches(request.getHttpURI().getPath())) {
			// If the real context path starts with /apex, redirecting would send the request back
			// to the same prefix, so no redirect is made. Only a context path such as /ords
			// triggers the 301.
			if (!contextPath.path().startsWith(LEGACY_CONTEXT_PATH.path())) {
				// we match the legacy context path but our real context path doesn't start
				// with the legacy context path
				return true;
			}
		}

		return false;
	}

	private final String FAVICON_CONTENT_TYPE = "image/x-icon";

	private final String FAVICON_ICO = "favicon.ico";

	private final long started;

	private final ContextPath staticContextPath;

	private final ContextPath contextPath;

	private final byte[] favicon;

	private static final ContextPaths CONTEXT_PATHS = new ContextPaths();

	private static final ContextPath LEGACY_CONTEXT_PATH = CONTEXT_PATHS.contextPath("/apex");
}
