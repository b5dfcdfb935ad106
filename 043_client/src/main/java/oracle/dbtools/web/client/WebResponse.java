/*
 * Holds a fully read response: the status, the headers indexed without regard to case, and the
 * body bytes, which any number of callers can read independently.
 */
package oracle.dbtools.web.client;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.dbtools.common.headers.HttpEntityVersion;

/**
 * The response to a {@link WebRequest}: its status, headers and body.
 */
public final class WebResponse {

	WebResponse(WebRequest request, int status, Map<String, List<String>> headers, byte[] body) {
		this.request = request;
		this.status = status;
		// The case-insensitive TreeMap lets header("etag") find an ETag header.
		Map<String, List<String>> byName = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (Map.Entry<String, List<String>> header : headers.entrySet()) {
			// A null key, which HttpURLConnection uses for the status line, cannot go into this
			// TreeMap and is skipped.
			if (header.getKey() != null) {
				byName.put(header.getKey(), header.getValue());
			}
		}
		this.headers = Collections.unmodifiableMap(byName);
		this.body = body;
	}

	/**
	 * @return the body; each call reads it from the start
	 */
	public InputStream body() {
		// Each call wraps the same byte array in a new stream, so reading one stream does not use
		// up the body for others.
		return new ByteArrayInputStream(body);
	}

	/**
	 * @return the version of the entity, from the ETag header, or null when there is none
	 */
	public HttpEntityVersion entityVersion() {
		String etag = header("ETag");
		return etag == null ? null : HttpEntityVersion.parse(etag);
	}

	/**
	 * @param name the header name, in any case
	 * @return the first value of the header, or null
	 */
	public String header(String name) {
		List<String> values = headers.get(name);
		// An absent header and a header with no values both give null.
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	public Set<String> headerNames() {
		return headers.keySet();
	}

	public WebRequest request() {
		return request;
	}

	public int status() {
		return status;
	}

	@Override
	public String toString() {
		return "WebResponse [status=" + status + ", request=" + request + "]";
	}

	private final WebRequest request;
	private final int status;
	private final Map<String, List<String>> headers;
	private final byte[] body;
}
