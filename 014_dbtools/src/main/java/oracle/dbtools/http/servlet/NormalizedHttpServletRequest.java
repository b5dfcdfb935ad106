/*
 * Wraps a base request and applies a builder's pending edits each time a value is read. Headers
 * are the base values minus removed names, plus added values. Parameters are the base ones, or
 * only the query once the body was replaced, with removals then additions applied. A replaced
 * principal or body hides the base's. URI parts come from the parsed UriRequest. Attributes are an
 * immutable RequestAttributes snapshot, swapped whole on each change. Further copies go through
 * modify.
 */
package oracle.dbtools.http.servlet;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.Principal;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;

/**
 * A request whose path, query and context path always agree with its parsed {@link UriRequest}:
 * the context path is where the application is reached, the servlet path is empty and the path
 * info is the rest of the path. It is changed only by building a modified copy.
 */
public class NormalizedHttpServletRequest extends HttpServletRequestWrapper implements ImmutableHttpServletRequest, RequestParameters {

	private final HttpServletRequest base;
	private final UriRequest uri;
	private final String method;
	/**
	 * Tells an explicit null principal, which makes the request anonymous, apart from no principal
	 * change.
	 */
	private final boolean principalChanged;
	private final Principal principal;
	private final Map<String, List<String>> addedHeaders;
	/**
	 * Maps each lower-case header key to the spelling first used when adding it; it is used only
	 * to list header names.
	 */
	private final Map<String, String> addedHeaderNames;
	private final Set<String> removedHeaders;
	private final Map<String, List<String>> addedParameters;
	private final Set<String> removedParameters;
	private final boolean bodyChanged;
	private final InputStream body;
	/**
	 * Replaced as a whole under the monitor on each change. It is volatile so unsynchronized
	 * readers see a complete snapshot.
	 */
	private volatile RequestAttributes attributes;
	/**
	 * Computed lazily by getParameterMap once parameters or the body were changed; null until
	 * then.
	 */
	private volatile Map<String, String[]> parameterMap;
	/**
	 * At most one of stream and reader is ever set, and both are guarded by this object's monitor.
	 */
	private ServletInputStream stream;
	private BufferedReader reader;

	public NormalizedHttpServletRequest(final HttpServletRequest request) {
		this(HttpServletRequestBuilder.builder(request));
	}

	NormalizedHttpServletRequest(final HttpServletRequestBuilder b) {
		super(b.base);
		this.base = b.base;
		this.uri = b.uri;
		this.method = b.method;
		this.principalChanged = b.principalChanged;
		this.principal = b.principal;
		this.addedHeaders = copy(b.addedHeaders);
		this.addedHeaderNames = new LinkedHashMap<>(b.headerNames);
		this.removedHeaders = new LinkedHashSet<>(b.removedHeaders);
		this.addedParameters = copy(b.addedParameters);
		this.removedParameters = new LinkedHashSet<>(b.removedParameters);
		this.bodyChanged = b.bodyChanged;
		this.body = b.body;
		// Attributes start from RequestAttributes.from over the base and the URI. The builder's
		// removals, then its additions, are applied to that copy.
		RequestAttributes.Builder attributes = RequestAttributes.from(b.base, b.uri).modify();
		for (final String name : b.removedAttributes) {
			attributes.remove(name);
		}
		for (final Map.Entry<String, Object> attribute : b.attributes.entrySet()) {
			attributes.set(attribute.getKey(), attribute.getValue());
		}
		this.attributes = attributes.build();
	}

	@Override
	public HttpServletRequestBuilder modify() {
		// The builder wraps this request, so a further copy sees every edit made here and adds its
		// own on top.
		return HttpServletRequestBuilder.builder(this);
	}

	/* URI */

	@Override
	public String getContextPath() {
		return uri.getContextPath();
	}

	@Override
	public String getServletPath() {
		return "";
	}

	@Override
	public String getPathInfo() {
		return uri.getPathInfo();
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
	public String getQueryString() {
		return uri.getQueryString();
	}

	@Override
	public String getMethod() {
		return method == null ? super.getMethod() : method;
	}

	/* attributes */

	@Override
	public Object getAttribute(final String name) {
		return attributes.get(name);
	}

	@Override
	public Enumeration<String> getAttributeNames() {
		// Copies the names so that a later setAttribute cannot disturb an enumeration in progress.
		return Collections.enumeration(new ArrayList<>(attributes.keySet()));
	}

	@Override
	public synchronized void setAttribute(final String name, final Object value) {
		if (value == null) {
			removeAttribute(name);
		} else {
			// Copy on write: a new snapshot is built and then published, so readers never see a
			// half-applied change.
			attributes = attributes.modify().set(name, value).build();
		}
	}

	@Override
	public synchronized void removeAttribute(final String name) {
		attributes = attributes.modify().remove(name).build();
	}

	/* headers */

	@Override
	public String getHeader(final String name) {
		final List<String> values = headerValues(name);
		return values.isEmpty() ? null : values.get(0);
	}

	@Override
	public Enumeration<String> getHeaders(final String name) {
		return Collections.enumeration(headerValues(name));
	}

	@Override
	public Enumeration<String> getHeaderNames() {
		// Keys are lower-case, so each header appears once whatever its case, with the first
		// spelling met kept. Base names come first, then added ones.
		final Map<String, String> names = new LinkedHashMap<>();
		final Enumeration<String> existing = base.getHeaderNames();
		while (existing != null && existing.hasMoreElements()) {
			final String name = existing.nextElement();
			if (!removedHeaders.contains(name.toLowerCase())) {
				names.putIfAbsent(name.toLowerCase(), name);
			}
		}
		for (final Map.Entry<String, String> name : addedHeaderNames.entrySet()) {
			// An added name stays in addedHeaderNames after removeHeaders, so it is listed only
			// while values are still added under it. For example, a base Accept header plus
			// addHeader("ACCEPT", "x") lists Accept once.
			if (addedHeaders.containsKey(name.getKey())) {
				names.putIfAbsent(name.getKey(), name.getValue());
			}
		}
		return Collections.enumeration(names.values());
	}

	@Override
	public int getIntHeader(final String name) {
		final String value = getHeader(name);
		// A missing header gives -1; a value that is not an integer throws NumberFormatException.
		return value == null ? -1 : Integer.parseInt(value.trim());
	}

	@Override
	public long getDateHeader(final String name) {
		final String value = getHeader(name);
		if (value == null) {
			return -1L;
		}
		try {
			// Only the RFC 1123 form is accepted and converted to epoch milliseconds. Any other
			// form is rethrown as IllegalArgumentException naming the value.
			return ZonedDateTime.parse(value.trim(), DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
		} catch (final RuntimeException e) {
			throw new IllegalArgumentException("Not a date: " + value, e);
		}
	}

	@Override
	public String getContentType() {
		return getHeader("Content-Type");
	}

	private List<String> headerValues(final String name) {
		final String key = name.toLowerCase();
		final List<String> values = new ArrayList<>();
		// A removed name hides every base value, but not values added afterwards. With base
		// Accept: a, setHeader("accept", "b") leaves removed {accept} and added {accept: [b]}, so
		// getHeader gives b. Base values come first, then added ones in insertion order.
		if (!removedHeaders.contains(key)) {
			final Enumeration<String> existing = base.getHeaders(name);
			while (existing != null && existing.hasMoreElements()) {
				values.add(existing.nextElement());
			}
		}
		final List<String> added = addedHeaders.get(key);
		if (added != null) {
			values.addAll(added);
		}
		return values;
	}

	/* principal */

	@Override
	public Principal getUserPrincipal() {
		return principalChanged ? principal : super.getUserPrincipal();
	}

	@Override
	public String getRemoteUser() {
		if (principalChanged) {
			return principal == null ? null : principal.getName();
		}
		return super.getRemoteUser();
	}

	@Override
	public boolean isUserInRole(final String role) {
		if (principalChanged) {
			// Only a RoleBasedPrincipal can answer role questions, so a changed principal of any
			// other type, or null, is in no role.
			return principal instanceof RoleBasedPrincipal && ((RoleBasedPrincipal) principal).isUserInRole(role);
		}
		return super.isUserInRole(role);
	}

	/* parameters */

	@Override
	public ImmutableMultiMap<String, String> parameters() {
		final ImmutableMultiMap.Builder<String, String> parameters = Immutables.multiMaps().builder();
		for (final Map.Entry<String, String[]> entry : getParameterMap().entrySet()) {
			for (final String value : entry.getValue()) {
				parameters.add(entry.getKey(), value);
			}
		}
		return parameters.build();
	}

	@Override
	public String getParameter(final String name) {
		final String[] values = getParameterMap().get(name);
		return values == null || values.length == 0 ? null : values[0];
	}

	@Override
	public String[] getParameterValues(final String name) {
		final String[] values = getParameterMap().get(name);
		// The array is cloned so callers cannot change the arrays held in the cached map.
		return values == null ? null : values.clone();
	}

	@Override
	public Enumeration<String> getParameterNames() {
		return Collections.enumeration(getParameterMap().keySet());
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		// With nothing changed, the wrapped request's own parameters are returned, including any
		// form fields it parses from its body.
		if (!bodyChanged && addedParameters.isEmpty() && removedParameters.isEmpty()) {
			return super.getParameterMap();
		}
		// Two threads racing here may each build the map; both derive it from the same final
		// fields, so the results are equal.
		if (parameterMap == null) {
			final Map<String, List<String>> values = new LinkedHashMap<>();
			if (bodyChanged) {
				// the form fields of the original body are gone; only the query remains
				for (final Map.Entry<String, String> entry : uri.getQueryParameters().entries()) {
					values.computeIfAbsent(entry.getKey(), k -> new ArrayList<>()).add(entry.getValue());
				}
			} else {
				for (final Map.Entry<String, String[]> entry : super.getParameterMap().entrySet()) {
					final List<String> list = values.computeIfAbsent(entry.getKey(), k -> new ArrayList<>());
					Collections.addAll(list, entry.getValue());
				}
			}
			// Removals run before additions. removeParameter("a") then addParameter("a", "2")
			// yields a = [2], while the reverse order drops a entirely, because removeParameter
			// also clears earlier additions.
			for (final String name : removedParameters) {
				values.remove(name);
			}
			for (final Map.Entry<String, List<String>> entry : addedParameters.entrySet()) {
				values.computeIfAbsent(entry.getKey(), k -> new ArrayList<>()).addAll(entry.getValue());
			}
			final Map<String, String[]> map = new LinkedHashMap<>();
			for (final Map.Entry<String, List<String>> entry : values.entrySet()) {
				map.put(entry.getKey(), entry.getValue().toArray(new String[0]));
			}
			parameterMap = Collections.unmodifiableMap(map);
		}
		return parameterMap;
	}

	/* body */

	@Override
	public int getContentLength() {
		// A removed body reports length 0. A replacement stream reports -1, since its length is
		// unknown here.
		return bodyChanged ? (body == null ? 0 : -1) : super.getContentLength();
	}

	@Override
	public long getContentLengthLong() {
		return bodyChanged ? (body == null ? 0L : -1L) : super.getContentLengthLong();
	}

	@Override
	public synchronized ServletInputStream getInputStream() throws IOException {
		if (!bodyChanged) {
			return super.getInputStream();
		}
		if (reader != null) {
			throw new IllegalStateException("getReader() has already been called");
		}
		if (stream == null) {
			// Created once and returned on every later call; a removed body reads as an empty
			// stream.
			stream = new BodyStream(body == null ? new ByteArrayInputStream(new byte[0]) : body);
		}
		return stream;
	}

	@Override
	public synchronized BufferedReader getReader() throws IOException {
		if (!bodyChanged) {
			return super.getReader();
		}
		if (reader == null) {
			if (stream != null) {
				throw new IllegalStateException("getInputStream() has already been called");
			}
			// The charset comes from the request's character encoding, falling back to UTF-8. An
			// unsupported name makes Charset.forName throw.
			final String encoding = getCharacterEncoding() == null ? "UTF-8" : getCharacterEncoding();
			reader = new BufferedReader(new InputStreamReader(body == null ? new ByteArrayInputStream(new byte[0]) : body,
					Charset.forName(encoding)));
		}
		return reader;
	}

	@Override
	public String toString() {
		return getMethod() + " " + uri;
	}

	/**
	 * Copies each list as well as the map, so the builder's later additions are not shared with
	 * this request.
	 */
	private static Map<String, List<String>> copy(final Map<String, List<String>> map) {
		final Map<String, List<String>> copy = new LinkedHashMap<>();
		for (final Map.Entry<String, List<String>> entry : map.entrySet()) {
			copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
		}
		return copy;
	}

	/**
	 * Adapts the replacement body to the blocking ServletInputStream API; asynchronous reading is
	 * not offered.
	 */
	private static final class BodyStream extends ServletInputStream {
		private final InputStream in;
		private boolean finished;

		BodyStream(final InputStream in) {
			this.in = in;
		}

		@Override
		public int read() throws IOException {
			final int b = in.read();
			// finished turns true when a read returns end of stream, and back to false on any read
			// that returns data.
			finished = b == -1;
			return b;
		}

		@Override
		public int read(final byte[] b, final int off, final int len) throws IOException {
			final int n = in.read(b, off, len);
			finished = n == -1;
			return n;
		}

		@Override
		public boolean isFinished() {
			return finished;
		}

		@Override
		public boolean isReady() {
			return true;
		}

		@Override
		public void setReadListener(final ReadListener readListener) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void close() throws IOException {
			in.close();
		}
	}
}
