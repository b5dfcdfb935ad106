/*
 * Holds a log, an optional base URI and an optional credential, and hands out WebRequest builders
 * bound to itself; every request URI is resolved against the base first. The credential is not
 * applied here: WebRequest.call reads it from the client when the request is sent.
 */
package oracle.dbtools.web.client;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Objects;

import oracle.dbtools.common.hyperlinks.Hyperlink;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Makes {@link WebRequest}s to the endpoints under a base URI, with the credentials for them.
 */
public final class WebClient {

	private WebClient(Builder builder) {
		this.log = builder.log;
		this.base = builder.base;
		this.credential = builder.credential;
	}

	/**
	 * @param log  the log
	 * @param base the base URI of the endpoints
	 * @return a builder of a client without credentials
	 */
	public static Builder builder(Log log, URI base) {
		return new Builder(log, base);
	}

	public URI base() {
		return base;
	}

	/**
	 * @return the credentials added to each request, or null
	 */
	public WebClientCredential credential() {
		return credential;
	}

	public Log log() {
		return log;
	}

	/**
	 * @param uri  the endpoint
	 * @param body the body, read now
	 * @return a POST request
	 */
	public WebRequest.Builder post(URI uri, InputStream body) throws IOException {
		// The builder drains the body stream into a byte array before this returns.
		return new WebRequest.Builder(this, POST, resolve(uri)).body(body);
	}

	/**
	 * @param uri    the endpoint
	 * @param body   the body, read now
	 * @param header the name of a header to set, such as Content-Type
	 * @param value  its value
	 * @return a POST request
	 */
	public WebRequest.Builder post(URI uri, InputStream body, String header, String value) throws IOException {
		return post(uri, body).setHeader(header, value);
	}

	/**
	 * @param link a link; its method is used, GET if it has none
	 * @return a request following the link
	 */
	public WebRequest.Builder request(Hyperlink link) {
		// A link without a method is followed with GET; its href is turned into a URI through its
		// string form.
		String method = link.method() == null ? GET : link.method().toString();
		return new WebRequest.Builder(this, method, resolve(URI.create(link.href().toString())));
	}

	/**
	 * @param uri the endpoint, resolved against the base URI
	 * @return a GET request
	 */
	public WebRequest.Builder request(URI uri) {
		return new WebRequest.Builder(this, GET, resolve(uri));
	}

	@Override
	public String toString() {
		return "WebClient [base=" + base + "]";
	}

	private URI resolve(URI uri) {
		// With no base the URI is used as is. URI resolution depends on the trailing slash: base
		// /api/ with emp gives /api/emp, but base /api gives /emp.
		return base == null ? uri : base.resolve(uri);
	}

	private final Log log;
	private final URI base;
	private final WebClientCredential credential;

	private static final String GET = "GET";
	private static final String POST = "POST";

	public static final class Builder {
		private Builder(Log log, URI base) {
			// A log is required; the base may be null and the credential defaults to null.
			this.log = Objects.requireNonNull(log);
			this.base = base;
		}

		public WebClient build() {
			return new WebClient(this);
		}

		public Builder credential(WebClientCredential credential) {
			this.credential = credential;
			return this;
		}

		private final Log log;
		private final URI base;
		private WebClientCredential credential;
	}
}
