/*
 * Builds an HTTP servlet request entirely in memory from a method, a base URI, a path, a body and
 * header strings. The constructor joins base and path into a WebURI and takes the context path
 * from the base. It then parses the body as a possible form body, merges query and form parameters
 * into one case-insensitive multimap, and creates the paired response last. Headers, parameters
 * and URI data are fixed after construction, while attributes and the lazily created session can
 * change. Many accessors delegate to the UriRequest, the header set or the FormBody.
 */
package oracle.dbtools.http.servlet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUpgradeHandler;
import javax.servlet.http.Part;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.locale.LocalePreferences;
import oracle.dbtools.common.uri.WebURI;
import oracle.dbtools.common.util.Iterators;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.entities.Entities;
import oracle.dbtools.http.entities.EntityHeader;
import oracle.dbtools.http.entities.EntityHeaders;

@SuppressWarnings("javadoc")
class SyntheticRequest implements ImmutableHttpServletRequest, HasServletConfig, HasFormBody, RequestParameters {

	/**
	 * Created once per request and handed to the async context built by startAsync().
	 */
	final SyntheticHttpResponse response;
	
	SyntheticRequest(final ServletConfig servletConfig, final String method, final URI base, final String path, final InputStream body, final String... headerPairs) {
		this.servletConfig = servletConfig;
		this.uri = uriRequest(base, path);
		this.method = method;
		this.headers = Entities.headers(headerPairs);

		String contentType = null;
		// Without a Content-Type header, null is passed on as the content type.
		if (headers.header(HttpHeader.CONTENT_TYPE) != null) {
			contentType = headers.header(HttpHeader.CONTENT_TYPE).value();
		}
		// The form body must exist before the parameter map below, which reads
		// formBody.parameters().
		this.formBody = FormBody.formBody(method, contentType, ServletInStream.servletStream(body));

		final ImmutableMultiMap.Builder<String, String> parameters = Immutables.multiMaps().builder();
		// Query parameters are added before form parameters, so for a shared name the query values
		// come first.
		parameters.add(this.uri.getQueryParameters());
		parameters.add(formBody.parameters());
		// Lookups ignore case, so getParameter("ID") finds a parameter named "id".
		this.parameters = Immutables.multiMaps().caseInsensitive(parameters.build());
		
		// Runs last so the response is created with every field of this request set. Field
		// initializers run before this body, so attributes, cookies and roles already exist at
		// that point.
		response = HttpResponses.getInstance().response(this);
	}

	SyntheticRequest(final String method, final URI base, final String path, final InputStream body, final String... headerPairs) {
		// The servlet configuration is derived from the context path of the same base and path
		// before the main constructor runs.
		this(servletConfig(uriRequest(base, path).getContextPath()), method, base, path, body, headerPairs);
	}

	private static UriRequest uriRequest(final URI base, final String path) {
		final WebURI uri = uri(base, path);
		return UriRequest.uriRequest(uri, contextPath(base));
	}

	static ServletConfig servletConfig(final String contextPath, final String... initParameters) {
		return new SyntheticServletConfig(contextPath, initParameters);
	}

	@Override
	@SuppressWarnings("unused")
	public boolean authenticate(final HttpServletResponse response) throws IOException, ServletException {
		Unimplemented.unimplemented();
		return false;
	}

	@Override
	public String changeSessionId() {
		Unimplemented.unimplemented();
		return null;
	}

	@Override
	public FormBody formBody() {
		return formBody;
	}

	@Override
	public AsyncContext getAsyncContext() {
		Unimplemented.unimplemented();
		return null;
	}

	@Override
	public Object getAttribute(final String name) {
		return attributes.get(name);
	}

	@Override
	public Enumeration<String> getAttributeNames() {
		return Iterators.enumeration(attributes.keySet().iterator());
	}

	@Override
	public String getAuthType() {
		Unimplemented.unimplemented();
		return null;
	}

	@Override
	public String getCharacterEncoding() {
		return Text.defaultEncoding();
	}

	@Override
	public int getContentLength() {
		String text = header("Content-Length");
		// A missing header gives -1, and so does text that PrimitiveTypes.valueOf rejects with
		// IllegalArgumentException; for example, "abc" gives -1.
		if (text == null) {
			return -1;
		}
		try {
			return PrimitiveTypes.valueOf(text, Integer.class);
		} catch (final IllegalArgumentException ex) {
			return -1;
		}
	}

	@Override
	public long getContentLengthLong() {
		String text = header("Content-Length");
		if (text == null) {
			return -1L;
		}
		try {
			return PrimitiveTypes.valueOf(text, Long.class);
		} catch (final IllegalArgumentException ex) {
			return -1L;
		}
	}

	@Override
	public String getContentType() {
		return header("Content-Type");
	}

	@Override
	public String getContextPath() {
		return uri.getContextPath();
	}

	@Override
	public Cookie[] getCookies() {
		// Returns a new array on each call; an empty list gives a zero-length array.
		return cookies.toArray(new Cookie[cookies.size()]);
	}

	@Override
	@SuppressWarnings("unused")
	public long getDateHeader(final String name) {
		Unimplemented.unimplemented();
		return 0L;
	}

	@Override
	public DispatcherType getDispatcherType() {
		Unimplemented.unimplemented();
		return null;
	}

	@Override
	public String getHeader(final String name) {
		return header(name);
	}

	@Override
	public Enumeration<String> getHeaderNames() {
		return Iterators.enumeration(headers.headerNames().iterator());
	}

	@Override
	public Enumeration<String> getHeaders(final String name) {
		final EntityHeader header = headers.header(name);
		if (header == null) {
			// An absent header yields an empty enumeration, not null.
			return Iterators.enumeration(Iterators.empty());
		}
		return Iterators.enumeration(header.values().iterator());
	}

	@Override
	public ServletInputStream getInputStream() throws IOException {
		return formBody.body();
	}

	@Override
	@SuppressWarnings("unused")
	public int getIntHeader(final String name) {
		Unimplemented.unimplemented();
		return 0;
	}

	@Override
	public String getLocalAddr() {
		Unimplemented.unimplemented();
		return null;
	}

	@Override
	public Locale getLocale() {
		// Uses the first entry of the locale preferences computed for this request.
		return LocalePreferences.INSTANCE.preference(this).firstPreference();
	}

	@Override
	public Enumeration<Locale> getLocales() {
		Unimplemented.unimplemented();
		return null;
	}

	@Override
	public String getLocalName() {
		return uri.getLocalName();
	}

	@Override
	public int getLocalPort() {
		return uri.getLocalPort();
	}

	@Override
	public String getMethod() {
		return method;
	}

	@Override
	public String getParameter(final String name) {
		return parameters.get(name);
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		// Builds a new map with copied arrays on every call, so changes made by the caller do not
		// reach the stored parameters.
		final Map<String, String[]> parameters = new java.util.LinkedHashMap<String, String[]>();
		Map<String, Collection<String>> asLists = this.parameters.map();
		for (final Map.Entry<String, Collection<String>> fields : asLists.entrySet()) {
			final Collection<String> elements = fields.getValue();
			final String[] items = elements.toArray(new String[elements.size()]);
			parameters.put(fields.getKey(), items);
		}
		return parameters;
	}

	@Override
	public Enumeration<String> getParameterNames() {
		return Iterators.enumeration(parameters.keySet().iterator());
	}

	@Override
	public String[] getParameterValues(final String name) {
		final Collection<String> elements = parameters.values(name);
		// Null when the name is absent, as the servlet API expects.
		if (elements == null) {
			return null;
		}
		final String[] items = elements.toArray(new String[elements.size()]);
		return items;
	}

	@Override
	public Part getPart(@SuppressWarnings("unused") final String name) throws IOException, ServletException {
		Unimplemented.unimplemented();
		return null;
	}

	@Override
	public Collection<Part> getParts() throws IOException, ServletException {
		Unimplemented.unimplemented();
		return null;
	}

	@Override
	public String getPathInfo() {
		return uri.getPathInfo();
	}

	@Override
	public String getPathTranslated() {
		Unimplemented.unimplemented();
		return null;
	}

	@Override
	public String getProtocol() {
		return "HTTP/1.1";
	}

	@Override
	public String getQueryString() {
		return uri.getQueryString();
	}

	@Override
	public BufferedReader getReader() throws IOException {
		final InputStream stream = this.getInputStream();
		// close() closes the underlying stream directly instead of going through the wrapped
		// reader.
		return new java.io.BufferedReader(Text.reader(stream)) {
			@Override
			public void close() throws IOException {
				stream.close();
			}
		};
	}

	@Override
	public String getRealPath(@SuppressWarnings("unused") final String path) {
		Unimplemented.unimplemented();
		return null;
	}

	@Override
	public String getRemoteAddr() {
		return null;
	}

	@Override
	public String getRemoteHost() {
		return remoteHost;
	}

	@Override
	public int getRemotePort() {
		Unimplemented.unimplemented();
		return 0;
	}

	@Override
	public String getRemoteUser() {
		// Since getUserPrincipal() returns null here, this gives null unless a subclass supplies a
		// principal.
		final Principal principal = getUserPrincipal();
		if (principal != null) {
			return principal.getName();
		}
		return null;
	}

	@Override
	@SuppressWarnings("unused")
	public RequestDispatcher getRequestDispatcher(final String path) {
		Unimplemented.unimplemented();
		return null;
	}

	@Override
	public String getRequestedSessionId() {
		Unimplemented.unimplemented();
		return null;
	}

	@Override
	public String getRequestURI() {
		return uri.getRequestURI();
	}

	@Override
	public StringBuffer getRequestURL() {
		return uri.getRequestURL();
	}

	@Override
	public String getScheme() {
		return uri.getScheme();
	}

	@Override
	public String getServerName() {
		return uri.getServerName();
	}

	@Override
	public int getServerPort() {
		return uri.getServerPort();
	}

	@Override
	public ServletConfig getServletConfig() {
		return servletConfig;
	}

	@Override
	public ServletContext getServletContext() {
		return servletConfig.getServletContext();
	}

	@Override
	public String getServletPath() {
		return "";
	}

	@Override
	public HttpSession getSession() {
		return getSession(true);
	}

	@Override
	public HttpSession getSession(final boolean create) {
		// The session is created on first demand and reused afterward; getSession(false) returns
		// null until something creates it.
		if (session == null && create) {
			session = new SyntheticSession();
		}
		return session;
	}

	@Override
	public Principal getUserPrincipal() {
		return null;
	}

	@Override
	public boolean isAsyncStarted() {
		Unimplemented.unimplemented();
		return false;
	}

	@Override
	public boolean isAsyncSupported() {
		Unimplemented.unimplemented();
		return false;
	}

	@Override
	public boolean isRequestedSessionIdFromCookie() {
		Unimplemented.unimplemented();
		return false;
	}

	@Override
	public boolean isRequestedSessionIdFromUrl() {
		Unimplemented.unimplemented();
		return false;
	}

	@Override
	public boolean isRequestedSessionIdFromURL() {
		Unimplemented.unimplemented();
		return false;
	}

	@Override
	public boolean isRequestedSessionIdValid() {
		Unimplemented.unimplemented();
		return false;
	}

	@Override
	public boolean isSecure() {
		// Only the exact lowercase scheme "https" counts as secure.
		return "https".equals(this.getScheme());
	}

	@Override
	public boolean isUserInRole(final String role) {
		// Exact, case-sensitive membership test against the roles list.
		return roles.contains(role);
	}

	@SuppressWarnings("unused")
	public void login(final String username, final String password) throws ServletException {
		Unimplemented.unimplemented();
	}

	@SuppressWarnings("unused")
	public void logout() throws ServletException {
		Unimplemented.unimplemented();
	}

	@Override
	public HttpServletRequestBuilder modify() {
		return HttpServletRequestBuilder.builder(this);
	}

	@Override
	public ImmutableMultiMap<String, String> parameters() {
		return parameters;
	}

	@Override
	@SuppressWarnings("unused")
	public void removeAttribute(final String name) {
		Unimplemented.unimplemented();
	}

	@Override
	public void setAttribute(final String name, final Object value) {
		// A HashMap is used, so getAttributeNames() does not follow insertion order; null values
		// are stored as entries.
		attributes.put(name, value);
	}

	@Override
	@SuppressWarnings("unused")
	public void setCharacterEncoding(final String encoding) throws UnsupportedEncodingException {
		Unimplemented.unimplemented();
	}

	@Override 
	public AsyncContext startAsync() throws IllegalStateException {
		return new SyntheticAsyncContext(this,response);
	}

	@Override
	@SuppressWarnings("unused")
	public AsyncContext startAsync(final ServletRequest servletRequest, final ServletResponse servletResponse) throws IllegalStateException {
		Unimplemented.unimplemented();
		return null;
	}

	@Override
	public String toString() {
		// Renders the whole request through the shared decorated renderer, not just its URI.
		return HttpRequestRenderer.decorated().render(this);
	}

	@Override
	@SuppressWarnings("unused")
	public <T extends HttpUpgradeHandler> T upgrade(final Class<T> handlerClass) throws IOException, ServletException {
		Unimplemented.unimplemented();
		return null;
	}

	private String header(final CharSequence name) {
		final EntityHeader header = headers.header(name);
		if (header == null) {
			return null;
		}
		return header.value();
	}

	private static String contextPath(final URI base) {
		final String rawPath = base.getRawPath();
		if (rawPath != null && !rawPath.isEmpty() && !rawPath.equals("/")) {
			return rawPath;
		}
		return "";
	}

	private static WebURI uri(final URI base, final String path) {
		StringBuilder uri = new StringBuilder();
		// toASCIIString percent-encodes non-ASCII characters before joining.
		String baseText = base.toASCIIString();
		uri.append(baseText);
		if (!baseText.endsWith("/")) {
			uri.append('/');
		}
		if (path.startsWith("/")) {
			uri.append(path.substring(1));
		} else {
			uri.append(path);
		}
		return WebURI.from(uri.toString());
	}

	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private final List<Cookie> cookies = new ArrayList<Cookie>();
	private final FormBody formBody;
	private final EntityHeaders headers;
	/**
	 * Replaced by the constructor's method argument.
	 */
	private String method = HttpMethod.GET.method();
	private final ImmutableMultiMap<String, String> parameters;
	private final String remoteHost = "somehost.com";
	private final List<String> roles = new ArrayList<String>();
	private final ServletConfig servletConfig;
	private HttpSession session = null;

	private final UriRequest uri;
}
