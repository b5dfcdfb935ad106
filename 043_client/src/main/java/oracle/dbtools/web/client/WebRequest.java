/*
 * An immutable HTTP request bound to a WebClient, made through its Builder and sent with
 * HttpURLConnection. call() copies the request into a fresh builder, lets the client's credential
 * add to that copy, and sends the result, so the request itself never holds credentials and can be
 * called again. send() writes the headers, ECID and body, reads the whole response body into
 * memory and always disconnects.
 */
package oracle.dbtools.web.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import oracle.dbtools.common.ecid.ECID;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.conf.TimeDuration;

/**
 * An HTTP request made through a {@link WebClient}: method, URI, headers, body and timeouts.
 * {@link #call()} adds the client's credentials and sends it.
 */
public final class WebRequest {

	/**
	 * Each header's values are copied into an unmodifiable list, so later changes to the builder
	 * do not reach a built request; the body array is shared with the builder.
	 */
	private WebRequest(Builder builder) {
		this.client = builder.client;
		this.method = builder.method;
		this.requestUri = builder.requestUri;
		Map<String, List<String>> headers = new LinkedHashMap<>();
		for (Map.Entry<String, List<String>> header : builder.headers.entrySet()) {
			headers.put(header.getKey(), Collections.unmodifiableList(new ArrayList<>(header.getValue())));
		}
		this.headers = Collections.unmodifiableMap(headers);
		this.body = builder.body;
		this.connectionTimeout = builder.connectionTimeout;
		this.readTimeout = builder.readTimeout;
		this.ecid = builder.ecid;
		this.shouldRefresh = builder.shouldRefresh;
	}

	/**
	 * Sends the request, with the client's credentials, and reads the whole response.
	 *
	 * @return the response, whatever its status
	 * @throws java.net.SocketTimeoutException if a timeout is exceeded
	 * @throws IOException                     if the request cannot be sent or the response read
	 */
	public WebResponse call() throws IOException {
		// Credentials are added to a copy made by modify, so each call starts from the request as
		// built and no credential is ever stored in this request.
		Builder configured = modify();
		WebClientCredential credential = client.credential();
		if (credential != null) {
			// The credential may return a different builder, and that one is what gets sent.
			configured = credential.configure(configured);
		}
		return configured.build().send();
	}

	public WebClient client() {
		return client;
	}

	/**
	 * @return the execution context id sent with the request, or null
	 */
	public String ecid() {
		return ecid;
	}

	public Map<String, List<String>> headers() {
		return headers;
	}

	public String method() {
		return method;
	}

	/**
	 * @return a builder starting from this request
	 */
	public Builder modify() {
		// Header lists are copied so the builder can change them freely; the body array is the
		// same one this request holds.
		Builder builder = new Builder(client, method, requestUri);
		for (Map.Entry<String, List<String>> header : headers.entrySet()) {
			builder.headers.put(header.getKey(), new ArrayList<>(header.getValue()));
		}
		builder.body = body;
		builder.connectionTimeout = connectionTimeout;
		builder.readTimeout = readTimeout;
		builder.ecid = ecid;
		builder.shouldRefresh = shouldRefresh;
		return builder;
	}

	public URI requestUri() {
		return requestUri;
	}

	@Override
	public String toString() {
		return "WebRequest [" + method + " " + requestUri + (ecid == null ? "" : ", ecid=" + ecid) + "]";
	}

	private WebResponse send() throws IOException {
		// requestUri must be absolute here, because toURL fails on a relative URI; that happens
		// when the client has no base and a relative URI was given.
		HttpURLConnection connection = (HttpURLConnection) requestUri.toURL().openConnection();
		try {
			connection.setRequestMethod(method);
			// The connection follows redirects itself.
			connection.setInstanceFollowRedirects(true);
			if (connectionTimeout != null && connectionTimeout.enabled()) {
				// A timeout is set only when it is given and enabled. The millisecond count is
				// capped at Integer.MAX_VALUE before the cast, so 3,000,000,000 ms becomes
				// 2,147,483,647 instead of overflowing to a negative value.
				connection.setConnectTimeout((int) Math.min(Integer.MAX_VALUE, connectionTimeout.toMillis()));
			}
			if (readTimeout != null && readTimeout.enabled()) {
				connection.setReadTimeout((int) Math.min(Integer.MAX_VALUE, readTimeout.toMillis()));
			}
			for (Map.Entry<String, List<String>> header : headers.entrySet()) {
				for (String value : header.getValue()) {
					// addRequestProperty keeps every value of a header rather than replacing
					// earlier ones.
					connection.addRequestProperty(header.getKey(), value);
				}
			}
			if (ecid != null) {
				// Set after the headers, so it replaces any ECID-Context value copied from them.
				connection.setRequestProperty(ECID_HEADER, ecid);
			}
			if (body != null) {
				connection.setDoOutput(true);
				// Fixed-length streaming sends the known body length and avoids buffering or
				// chunking.
				connection.setFixedLengthStreamingMode(body.length);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body);
				}
			}
			int status = connection.getResponseCode();
			// Statuses of 400 and above are read from the error stream, which can be null, hence
			// the check; in that case the body stays empty.
			InputStream in = status >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream();
			byte[] content = new byte[0];
			if (in != null) {
				try (InputStream stream = in) {
					content = stream.readAllBytes();
				}
			}
			// Header fields are passed on raw; WebResponse drops the null-keyed status line entry
			// and indexes the rest case-insensitively.
			return new WebResponse(this, status, connection.getHeaderFields(), content);
		} finally {
			// Runs even when sending or reading throws, so the connection is released on every
			// path.
			connection.disconnect();
		}
	}

	private final WebClient client;
	private final String method;
	private final URI requestUri;
	private final Map<String, List<String>> headers;
	private final byte[] body;
	private final TimeDuration connectionTimeout;
	private final TimeDuration readTimeout;
	private final String ecid;
	private final boolean shouldRefresh;

	/**
	 * The header carrying the execution context id.
	 */
	public static final String ECID_HEADER = "ECID-Context";

	/**
	 * Builder of {@link WebRequest}s.
	 */
	public static final class Builder {
		Builder(WebClient client, String method, URI requestUri) {
			this.client = Objects.requireNonNull(client);
			this.method = Objects.requireNonNull(method);
			this.requestUri = Objects.requireNonNull(requestUri);
		}

		/**
		 * Adds a value to a header.
		 */
		public Builder add(String name, String value) {
			// Header names are case-sensitive keys here, so Accept and accept are separate
			// entries.
			headers.computeIfAbsent(name, n -> new ArrayList<>()).add(value);
			return this;
		}

		/**
		 * Reads the body, which is sent with the request.
		 */
		public Builder body(InputStream body) throws IOException {
			// The stream is read to its end now but not closed; the caller still owns it.
			ByteArrayOutputStream copy = new ByteArrayOutputStream();
			body.transferTo(copy);
			this.body = copy.toByteArray();
			return this;
		}

		public WebRequest build() {
			return new WebRequest(this);
		}

		public Builder connectionTimeout(TimeDuration connectionTimeout) {
			this.connectionTimeout = connectionTimeout;
			return this;
		}

		public Builder ecid(ECID ecid) {
			this.ecid = ecid == null ? null : ecid.toString();
			return this;
		}

		public Builder ecid(String ecid) {
			this.ecid = ecid;
			return this;
		}

		/**
		 * Adds every value of the given headers.
		 */
		public Builder headers(Map<String, ? extends Collection<String>> headers) {
			for (Map.Entry<String, ? extends Collection<String>> header : headers.entrySet()) {
				for (String value : header.getValue()) {
					add(header.getKey(), value);
				}
			}
			return this;
		}

		/**
		 * Adds every value of the given headers.
		 */
		public Builder headers(MultiMap<String, String> headers) {
			return headers(headers.map());
		}

		public Builder readTimeout(TimeDuration readTimeout) {
			this.readTimeout = readTimeout;
			return this;
		}

		/**
		 * Removes a header.
		 */
		public Builder remove(String name) {
			headers.remove(name);
			return this;
		}

		/**
		 * Sets a header, replacing its values.
		 */
		public Builder setHeader(String name, String value) {
			// A fresh one-element list replaces all earlier values of the header.
			List<String> values = new ArrayList<>();
			values.add(value);
			headers.put(name, values);
			return this;
		}

		/**
		 * @return true if the credentials are to be renewed before the request is sent
		 */
		public boolean shouldRefresh() {
			return shouldRefresh;
		}

		/**
		 * @param shouldRefresh true to renew the credentials before the request is sent; null is
		 *                      false
		 */
		public Builder shouldRefresh(Boolean shouldRefresh) {
			this.shouldRefresh = Boolean.TRUE.equals(shouldRefresh);
			return this;
		}

		private final WebClient client;
		private final String method;
		private final URI requestUri;
		/**
		 * Insertion order is kept, so headers are sent in the order they were first added.
		 */
		private final Map<String, List<String>> headers = new LinkedHashMap<>();
		private byte[] body;
		private TimeDuration connectionTimeout;
		private TimeDuration readTimeout;
		private String ecid;
		private boolean shouldRefresh;
	}
}
