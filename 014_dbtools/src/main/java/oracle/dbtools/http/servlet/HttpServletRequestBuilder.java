/*
 * Collects pending edits to a base request without touching it: the method, URI, principal,
 * attributes, headers, parameters and body. build passes the builder to
 * NormalizedHttpServletRequest, which copies every collection, so the builder may be changed and
 * built again. Header keys are lower-cased so edits match any case, and headerNames keeps the
 * first spelling for listing.
 */
package oracle.dbtools.http.servlet;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Builds a modified copy of a request. The original request is left as it is.
 */
public class HttpServletRequestBuilder {

	final HttpServletRequest base;
	/**
	 * Null keeps the base request's method.
	 */
	String method;
	UriRequest uri;
	Principal principal;
	/**
	 * Tells a principal explicitly set to null, which makes the copy anonymous, apart from no
	 * change at all.
	 */
	boolean principalChanged;
	final Map<String, Object> attributes = new LinkedHashMap<>();
	/**
	 * A name is in at most one of attributes and removedAttributes, since each edit clears it from
	 * the other.
	 */
	final Set<String> removedAttributes = new LinkedHashSet<>();
	final Map<String, List<String>> addedHeaders = new LinkedHashMap<>();
	final Set<String> removedHeaders = new LinkedHashSet<>();
	final Map<String, List<String>> addedParameters = new LinkedHashMap<>();
	final Set<String> removedParameters = new LinkedHashSet<>();
	InputStream body;
	boolean bodyChanged;

	private HttpServletRequestBuilder(final HttpServletRequest base) {
		this.base = base;
		// Starts from the base's parsed URI; path edits rebuild it.
		this.uri = UriRequest.uriRequest(base);
	}

	public static HttpServletRequestBuilder builder(final HttpServletRequest request) {
		return new HttpServletRequestBuilder(request);
	}

	public HttpServletRequestBuilder method(final String method) {
		this.method = method;
		return this;
	}

	/**
	 * The raw (URL encoded) path below the context path.
	 */
	public HttpServletRequestBuilder path(final String path) {
		this.uri = uri.modify().path(path).build();
		return this;
	}

	/**
	 * The decoded path below the context path; it is URL encoded as needed.
	 */
	public HttpServletRequestBuilder pathInfo(final String pathInfo) {
		try {
			// The multi-argument URI constructor quotes characters a path may not hold, so /a b
			// becomes /a%20b. A URISyntaxException is rethrown unchecked.
			return path(new URI(null, null, pathInfo, null).getRawPath());
		} catch (final URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public HttpServletRequestBuilder addAttribute(final String name, final Object value) {
		removedAttributes.remove(name);
		attributes.put(name, value);
		return this;
	}

	public HttpServletRequestBuilder removeAttribute(final String name) {
		attributes.remove(name);
		removedAttributes.add(name);
		return this;
	}

	public HttpServletRequestBuilder addHeader(final String name, final String value) {
		addedHeaders.computeIfAbsent(name.toLowerCase(), k -> new ArrayList<>()).add(value);
		headerNames.putIfAbsent(name.toLowerCase(), name);
		return this;
	}

	/**
	 * Adds headers given as name, value, name, value, ...
	 */
	public HttpServletRequestBuilder addHeaders(final String... nameValuePairs) {
		// An odd trailing name without a value is ignored, so three arguments add one header.
		for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
			addHeader(nameValuePairs[i], nameValuePairs[i + 1]);
		}
		return this;
	}

	/**
	 * Replaces every value of the header.
	 */
	public HttpServletRequestBuilder setHeader(final String name, final String value) {
		// Removing first hides the base's values too. The added value survives because it is
		// recorded after the removal.
		removeHeaders(name);
		return addHeader(name, value);
	}

	public HttpServletRequestBuilder removeHeaders(final String... names) {
		for (final String name : names) {
			addedHeaders.remove(name.toLowerCase());
			removedHeaders.add(name.toLowerCase());
		}
		return this;
	}

	/**
	 * Sends HTTP Basic credentials.
	 */
	public HttpServletRequestBuilder basicAuth(final String user, final String password) {
		// Encodes user:password as UTF-8, then Base64: user u and password p give Basic dTpw.
		final String credentials = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		return setHeader("Authorization", "Basic " + credentials);
	}

	public HttpServletRequestBuilder addParameter(final String name, final String value) {
		addedParameters.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
		return this;
	}

	public HttpServletRequestBuilder removeParameter(final String name) {
		// The removal stays even if the name is added again later, so the copy then shows only the
		// new values.
		addedParameters.remove(name);
		removedParameters.add(name);
		return this;
	}

	public HttpServletRequestBuilder principal(final Principal principal) {
		this.principal = principal;
		this.principalChanged = true;
		return this;
	}

	/**
	 * Replaces the body of the request.
	 */
	public HttpServletRequestBuilder body(final InputStream body) {
		this.body = body;
		this.bodyChanged = true;
		return this;
	}

	/**
	 * Makes the body of the request empty.
	 */
	public HttpServletRequestBuilder removeBody() {
		// A null body still counts as a change and reads as empty.
		return body(null);
	}

	public HttpServletRequest build() {
		return new NormalizedHttpServletRequest(this);
	}

	/**
	 * Field initializers run before the constructor body whatever their position, so this map
	 * exists before addHeader can use it.
	 */
	final Map<String, String> headerNames = new LinkedHashMap<>();
}
