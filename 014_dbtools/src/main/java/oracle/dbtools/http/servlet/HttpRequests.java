/*
 * Entry points for copying and faking requests: modify picks the copy path for a request, response
 * finds or makes an in-memory response, and get builds a synthetic GET. getInstance returns one
 * shared instance.
 */
package oracle.dbtools.http.servlet;

import java.net.URI;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Makes modified copies of requests.
 */
@Provides
public class HttpRequests {

	private static final HttpRequests INSTANCE = new HttpRequests();

	public static HttpRequests getInstance() {
		return INSTANCE;
	}

	/**
	 * A builder of a modified copy of the request.
	 */
	public HttpServletRequestBuilder modify(final ServletRequest request) {
		// An immutable request makes its own builder, so new edits layer on its current view. Any
		// other request must be an HttpServletRequest, or the cast throws ClassCastException.
		if (request instanceof ImmutableHttpServletRequest) {
			return ((ImmutableHttpServletRequest) request).modify();
		}
		return HttpServletRequestBuilder.builder((HttpServletRequest) request);
	}

	/**
	 * True for requests that only read: GET, HEAD and OPTIONS.
	 */
	public boolean isRead(final HttpServletRequest request) {
		return HttpMethod.isRead(request.getMethod());
	}

	/**
	 * The in-memory response of a synthetic request, or a new in-memory response for any other
	 * request.
	 */
	public SyntheticHttpResponse response(final HttpServletRequest request) {
		// A synthetic request already carries its response, so output written for it is read back
		// from that same object.
		if (request instanceof SyntheticRequest) {
			return ((SyntheticRequest) request).response;
		}
		return HttpResponses.getInstance().response(request);
	}

	/**
	 * A synthetic GET request of the path under the base URI, with the given header name/value
	 * pairs.
	 */
	public HttpServletRequest get(final URI base, final String path, final String... headerPairs) {
		return new SyntheticRequest(HttpMethod.GET.name(), base, path, null, headerPairs);
	}
}
