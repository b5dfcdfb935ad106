/*
 * Turns a request into log text. The first line holds the method, the URL and any query. In the
 * decorated form, each header value follows on a line of its own.
 */
package oracle.dbtools.http.servlet;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * Renders a request as text for logs: its request line and, when decorated, its headers.
 */
final class HttpRequestRenderer {

	private static final HttpRequestRenderer DECORATED = new HttpRequestRenderer(true);

	private final boolean headers;

	private HttpRequestRenderer(boolean headers) {
		this.headers = headers;
	}

	static HttpRequestRenderer decorated() {
		return DECORATED;
	}

	String render(HttpServletRequest request) {
		StringBuilder b = new StringBuilder();
		b.append(request.getMethod()).append(' ').append(request.getRequestURL());
		if (request.getQueryString() != null) {
			b.append('?').append(request.getQueryString());
		}
		if (headers) {
			Enumeration<String> names = request.getHeaderNames();
			while (names != null && names.hasMoreElements()) {
				String name = names.nextElement();
				Enumeration<String> values = request.getHeaders(name);
				while (values != null && values.hasMoreElements()) {
					b.append('\n').append(name).append(": ").append(values.nextElement());
				}
			}
		}
		return b.toString();
	}
}
