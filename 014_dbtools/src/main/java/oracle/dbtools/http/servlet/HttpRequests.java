package oracle.dbtools.http.servlet;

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
}
