/*
 * Holds the parts of a request's URI and derives from them the absolute URI, the path below the
 * context path, the first path segment, the decoded query parameters and absolute redirect
 * locations. Instances come from a servlet request, from an absolute WebURI, or from a Builder
 * that copies one with its context path, path or query replaced. All fields are final except the
 * lazily parsed query map, so a built instance can be shared. The path below the context path
 * exists only while the context path is a prefix of the request URI.
 */
package oracle.dbtools.http.servlet;

import java.net.URI;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.uri.WebURI;
import oracle.dbtools.common.util.URIs;
import oracle.dbtools.common.util.URLEncoding;

/**
 * The parsed URI of a request: where it was sent (scheme, host, port), the context path the
 * application is reached under, and the path and query below it.
 * <p>
 * The entry point stores the parsed URI on the request, so it is parsed once; a request whose
 * context path is changed (by URL mapping) carries a modified copy.
 */
public final class UriRequest {

	/**
	 * The request attribute holding the parsed URI.
	 */
	public static final String URI_REQUEST_ATTRIBUTE = UriRequest.class.getName();

	private final String scheme;
	private final String serverName;
	private final int serverPort;
	private final String contextPath;
	private final String requestURI;
	private final String queryString;
	private final String localName;
	private final int localPort;
	/**
	 * Parsed on first use; racing threads may each parse it, but they produce equal maps, and
	 * volatile publishes the finished map.
	 */
	private volatile ImmutableMultiMap<String, String> queryParameters;

	private UriRequest(final String scheme, final String serverName, final int serverPort, final String contextPath,
			final String requestURI, final String queryString, final String localName, final int localPort) {
		// Lower-cased so isSecure and the default-port checks match "HTTPS" as well; a missing
		// scheme counts as http.
		this.scheme = scheme == null ? "http" : scheme.toLowerCase();
		this.serverName = serverName;
		this.serverPort = serverPort;
		// A null context path becomes empty, so path arithmetic never has to check for null.
		this.contextPath = contextPath == null ? "" : contextPath;
		// An empty or null path becomes "/", so the request URI always has at least one character.
		this.requestURI = requestURI == null || requestURI.isEmpty() ? "/" : requestURI;
		this.queryString = queryString;
		this.localName = localName;
		this.localPort = localPort;
	}

	/**
	 * The parsed URI of the request: the one stored on the request if any, otherwise parsed from
	 * the request.
	 *
	 * @throws URIs.IllegalURIException if the request URI is not well formed
	 */
	public static UriRequest uriRequest(final ServletRequest request) {
		// Returns an instance already stored under the attribute; this method never stores what it
		// parses.
		final Object existing = request.getAttribute(URI_REQUEST_ATTRIBUTE);
		if (existing instanceof UriRequest) {
			return (UriRequest) existing;
		}
		// Throws ClassCastException if the request is not an HTTP request.
		final HttpServletRequest req = (HttpServletRequest) request;
		// Under a servlet mapped to a path prefix, such as /api/*, the prefix is part of where the
		// application is reached, so it counts as context path.
		final String servletPath = req.getPathInfo() != null && req.getServletPath() != null ? req.getServletPath() : "";
		final UriRequest uri = new UriRequest(req.getScheme(), req.getServerName(), req.getServerPort(),
				req.getContextPath() + servletPath, req.getRequestURI(), req.getQueryString(), req.getLocalName(), req.getLocalPort());
		// checks the URI is well formed
		uri.uri();
		return uri;
	}

	/**
	 * The parsed URI of a request sent to an absolute URI, with the given (raw) context path.
	 */
	public static UriRequest uriRequest(final WebURI webUri, final String contextPath) {
		final URI uri = URIs.create(webUri.toASCIIString());
		// No explicit port gives 443 for https and 80 otherwise; the local name and port repeat
		// the host and port, as there is no separate local endpoint.
		final int port = uri.getPort() == -1 ? defaultPort(uri.getScheme()) : uri.getPort();
		return new UriRequest(uri.getScheme(), uri.getHost(), port, contextPath, uri.getRawPath(), uri.getRawQuery(),
				uri.getHost(), port);
	}

	/**
	 * The absolute URI of the request, including its query.
	 *
	 * @throws URIs.IllegalURIException if the URI is not well formed
	 */
	public URI uri() {
		return URIs.create(getRequestURL().append(queryString == null ? "" : "?" + queryString).toString());
	}

	public URI getURI() {
		return uri();
	}

	/**
	 * The absolute URI of the request, including its query, as text.
	 */
	public String getAbsoluteLocation() {
		return uri().toASCIIString();
	}

	/**
	 * The absolute URI of the request, without its query.
	 */
	public URI getBaseURI() {
		return URIs.create(getRequestURL().toString());
	}

	/**
	 * The absolute URI of the context path, always ending in a slash, e.g.
	 * {@code http://example.com:8080/api/}.
	 */
	public URI getContextPathURI() {
		final StringBuilder b = origin();
		b.append(contextPath);
		if (b.charAt(b.length() - 1) != '/') {
			b.append('/');
		}
		return URIs.create(b.toString());
	}

	public String getContextPath() {
		return contextPath;
	}

	/**
	 * The decoded path below the context path, or null when the request is for the context path
	 * itself without a trailing slash.
	 */
	public String getPathInfo() {
		final String raw = getRawPathInfo();
		return raw == null ? null : URLEncoding.decode(raw);
	}

	/**
	 * The path below the context path as sent, still URL encoded, or null when there is none.
	 */
	public String getRawPathInfo() {
		// A request URI not under the context path has no path below it.
		if (!requestURI.startsWith(contextPath)) {
			return null;
		}
		final String raw = requestURI.substring(contextPath.length());
		// Context /ords with request URI /ords gives null, while /ords/ gives "/".
		return raw.isEmpty() ? null : raw;
	}

	/**
	 * The first segment of the path below the context path, e.g. {@code hr} for {@code /hr/emp/},
	 * or null when there is none.
	 */
	public String getFirstPathSegment() {
		final String path = getPathInfo();
		if (path == null) {
			return null;
		}
		// "/hr/emp/" is trimmed to "hr/emp/", the slash is found at index 2, and "hr" is returned;
		// a bare "/" leaves an empty segment and so null.
		final String trimmed = path.startsWith("/") ? path.substring(1) : path;
		final int slash = trimmed.indexOf('/');
		final String first = slash == -1 ? trimmed : trimmed.substring(0, slash);
		return first.isEmpty() ? null : first;
	}

	public String getQueryString() {
		return queryString;
	}

	/**
	 * The decoded query parameters, in the order they appear.
	 */
	public ImmutableMultiMap<String, String> getQueryParameters() {
		if (queryParameters == null) {
			final ImmutableMultiMap.Builder<String, String> parameters = Immutables.multiMaps().builder();
			if (queryString != null && !queryString.isEmpty()) {
				// split drops trailing empty pieces and empty pieces between separators are
				// skipped, so "a=1&&b" yields a="1" and b="".
				for (final String pair : queryString.split("&")) {
					if (pair.isEmpty()) {
						continue;
					}
					// Only the first '=' splits, so "a=1=2" gives name a and value "1=2"; a pair
					// with no '=' gets an empty value.
					final int eq = pair.indexOf('=');
					final String name = eq == -1 ? pair : pair.substring(0, eq);
					final String value = eq == -1 ? "" : pair.substring(eq + 1);
					parameters.add(decodeQuery(name), decodeQuery(value));
				}
			}
			queryParameters = parameters.build();
		}
		return queryParameters;
	}

	/**
	 * The path of the request as sent, including the context path but not the query.
	 */
	public String getRequestURI() {
		return requestURI;
	}

	/**
	 * StringBuffer because the servlet API's getRequestURL returns one; callers such as uri()
	 * append the query to it.
	 */
	public StringBuffer getRequestURL() {
		final StringBuffer b = new StringBuffer(origin());
		b.append(requestURI);
		return b;
	}

	public String getScheme() {
		return scheme;
	}

	public String getServerName() {
		return serverName;
	}

	public int getServerPort() {
		return serverPort;
	}

	public String getLocalName() {
		return localName;
	}

	public int getLocalPort() {
		return localPort;
	}

	public boolean isSecure() {
		// The secure WebSocket scheme counts too, not only https.
		return "https".equals(scheme) || "wss".equals(scheme);
	}

	/**
	 * Resolves a location to an absolute URI. An absolute location is kept as it is; one starting
	 * with {@code ^/} is relative to the context path, e.g. {@code ^/sign-in/}; one starting with
	 * {@code /} is relative to the server; any other is relative to the request URI.
	 */
	public String resolveLocation(final String location) {
		if (location == null) {
			// A null location resolves to the request's own absolute URI, including its query.
			return getAbsoluteLocation();
		}
		if (location.startsWith("^/")) {
			return URIs.resolve(getContextPathURI(), location.substring(2)).toASCIIString();
		}
		final URI target = URIs.create(location);
		if (target.isAbsolute()) {
			return target.toASCIIString();
		}
		// Resolved against the URI without the query: "/x" replaces the whole path, while "y"
		// replaces the last segment of the request path.
		return URIs.resolve(getBaseURI(), target).toASCIIString();
	}

	public Builder modify() {
		return new Builder(this);
	}

	@Override
	public String toString() {
		return getAbsoluteLocation();
	}

	private StringBuilder origin() {
		final StringBuilder b = new StringBuilder();
		b.append(scheme).append("://").append(serverName);
		// The port is omitted when it is not positive or is the scheme's default: http on 80
		// prints no port, https on 8443 prints ":8443".
		if (serverPort > 0 && serverPort != defaultPort(scheme)) {
			b.append(':').append(serverPort);
		}
		return b;
	}

	private static int defaultPort(final String scheme) {
		// Any scheme other than https, compared ignoring case, maps to 80.
		return "https".equalsIgnoreCase(scheme) ? 443 : 80;
	}

	private static String decodeQuery(final String text) {
		// Plus becomes a space before percent decoding, so a plus sent as %2B survives as a
		// literal plus.
		return URLEncoding.decode(text.replace('+', ' '));
	}

	/**
	 * Makes a copy of a request URI with some parts changed.
	 */
	public static final class Builder {
		private final UriRequest existing;
		private String contextPath;
		private String requestURI;
		private String queryString;
		/**
		 * Tells a query deliberately set to null apart from a query left untouched.
		 */
		private boolean queryChanged;

		private Builder(final UriRequest existing) {
			this.existing = existing;
			this.contextPath = existing.contextPath;
			// The query is not copied; build takes the original's unless queryString was called.
			this.requestURI = existing.requestURI;
		}

		/**
		 * The context path the request is reached under; it must be a prefix of the request path.
		 */
		public Builder contextPath(final String contextPath) {
			// Only records the prefix; the request URI changes only when path is called
			// afterwards, so call contextPath first.
			this.contextPath = contextPath;
			return this;
		}

		/**
		 * The (raw) path below the context path.
		 */
		public Builder path(final String path) {
			// Context /ords with path "hr/" gives /ords/hr/; a missing leading slash is added.
			this.requestURI = contextPath + (path.startsWith("/") ? path : "/" + path);
			return this;
		}

		/**
		 * The path below the context path, the same as {@link #path(String)}.
		 */
		public Builder pathInfo(final String pathInfo) {
			return path(pathInfo);
		}

		public Builder queryString(final String queryString) {
			this.queryString = queryString;
			this.queryChanged = true;
			return this;
		}

		public UriRequest build() {
			// Scheme, host, ports and local name always come from the copied request.
			return new UriRequest(existing.scheme, existing.serverName, existing.serverPort, contextPath, requestURI,
					queryChanged ? queryString : existing.queryString, existing.localName, existing.localPort);
		}
	}
}
