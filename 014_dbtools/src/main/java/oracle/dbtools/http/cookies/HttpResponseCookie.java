/*
 * An immutable cookie made by its Builder, which starts with path "/", HttpOnly on, no Max-Age and
 * no SameSite. toString renders the Set-Cookie value, writing only the attributes that are set.
 * add appends that value as a new header, so earlier Set-Cookie headers stay.
 */
package oracle.dbtools.http.cookies;

import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.HttpHeader;

/**
 * A cookie to be set on a response, rendered as a {@code Set-Cookie} header value (the servlet
 * {@code Cookie} type cannot carry the {@code SameSite} attribute).
 */
public final class HttpResponseCookie {

	/**
	 * The values of the {@code SameSite} attribute.
	 */
	public enum SameSite {
		NONE("None"), LAX("Lax"), STRICT("Strict");

		private final String value;

		SameSite(String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}
	}

	private final String name;
	private final String value;
	private final String path;
	private final String domain;
	private final int maxAge;
	private final boolean secure;
	private final boolean httpOnly;
	private final SameSite sameSite;

	private HttpResponseCookie(Builder b) {
		this.name = b.name;
		// A null value becomes empty, so the rendered pair is never "name=null".
		this.value = b.value == null ? "" : b.value;
		this.path = b.path;
		this.domain = b.domain;
		this.maxAge = b.maxAge;
		this.secure = b.secure;
		this.httpOnly = b.httpOnly;
		this.sameSite = b.sameSite;
	}

	/**
	 * Adds the cookie to the response.
	 */
	public void add(HttpServletResponse response) {
		response.addHeader(HttpHeader.SET_COOKIE.text(), toString());
	}

	public String name() {
		return name;
	}

	public String value() {
		return value;
	}

	@Override
	public String toString() {
		// Example: builder("sid").value("x").build() renders "sid=x; Path=/; HttpOnly".
		StringBuilder b = new StringBuilder(name).append('=').append(value);
		if (path != null) {
			b.append("; Path=").append(path);
		}
		if (domain != null) {
			b.append("; Domain=").append(domain);
		}
		// A negative age, the default, writes neither Max-Age nor Expires, which gives a session
		// cookie. An age of zero also writes an Expires date at the epoch, so the cookie expires
		// under clients that read only Expires.
		if (maxAge >= 0) {
			b.append("; Max-Age=").append(maxAge);
			if (maxAge == 0) {
				b.append("; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
			}
		}
		if (secure) {
			b.append("; Secure");
		}
		if (httpOnly) {
			b.append("; HttpOnly");
		}
		if (sameSite != null) {
			b.append("; SameSite=").append(sameSite.value());
		}
		return b.toString();
	}

	public static Builder builder(String name) {
		return new Builder(name);
	}

	public static final class Builder {
		private final String name;
		private String value;
		private String path = "/";
		private String domain;
		private int maxAge = -1;
		private boolean secure;
		private boolean httpOnly = true;
		private SameSite sameSite;

		private Builder(String name) {
			// The name is required; a null name fails here rather than when the cookie is
			// rendered.
			this.name = Objects.requireNonNull(name);
		}

		public HttpResponseCookie build() {
			return new HttpResponseCookie(this);
		}

		public Builder domain(String domain) {
			this.domain = domain;
			return this;
		}

		/**
		 * Scopes the cookie to the request's context path, and makes it secure when the request is.
		 */
		public Builder forRequest(HttpServletRequest request) {
			String contextPath = request.getContextPath();
			// An application at the root has an empty context path, which becomes "/".
			this.path = contextPath == null || contextPath.isEmpty() ? "/" : contextPath;
			// Overwrites any earlier path(...) and secure(...) calls, so call those after this one
			// to override it.
			this.secure = request.isSecure();
			return this;
		}

		public Builder httpOnly(boolean httpOnly) {
			this.httpOnly = httpOnly;
			return this;
		}

		/**
		 * @param maxAge seconds the cookie lives, 0 removes it, negative for a session cookie
		 */
		public Builder maxAge(int maxAge) {
			this.maxAge = maxAge;
			return this;
		}

		public Builder path(String path) {
			// A null path leaves Path out of the header.
			this.path = path;
			return this;
		}

		public Builder sameSite(SameSite sameSite) {
			this.sameSite = sameSite;
			return this;
		}

		public Builder secure(boolean secure) {
			this.secure = secure;
			return this;
		}

		public Builder value(String value) {
			this.value = value;
			return this;
		}
	}
}
