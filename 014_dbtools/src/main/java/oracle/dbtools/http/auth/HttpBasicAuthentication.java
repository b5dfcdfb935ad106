/*
 * Parses the Authorization header once, at construction, into a user name and a password, then
 * answers JAAS callbacks from those fields.
 */
package oracle.dbtools.http.auth;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.HttpServletRequestCallback;

/**
 * Hands out the credentials of a request's HTTP Basic {@code Authorization} header: the user name
 * to a NameCallback, the password to a PasswordCallback. Without such a header they stay unset.
 * The request itself goes to an HttpServletRequestCallback; other callbacks are left as they are.
 */
public class HttpBasicAuthentication implements CallbackHandler {

	private static final String BASIC = "basic ";

	private final String name;
	private final char[] password;
	private final HttpServletRequest request;

	public HttpBasicAuthentication(HttpServletRequest request) {
		this.request = request;
		String header = request.getHeader("Authorization");
		String user = null;
		char[] pwd = null;
		// The scheme is matched ignoring case and must be followed by something; a header of only
		// "Basic " or of another scheme leaves both fields null.
		if (header != null && header.length() > BASIC.length() && header.substring(0, BASIC.length()).equalsIgnoreCase(BASIC)) {
			String decoded;
			try {
				decoded = new String(Base64.getDecoder().decode(header.substring(BASIC.length()).trim()), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				// Bad Base64 fails construction with IllegalArgumentException, and so does a
				// decoded value without a colon; neither case yields empty credentials.
				throw new IllegalArgumentException("The Basic credentials are not valid Base64", e);
			}
			// Splits at the first colon, so a password may itself contain colons: "user:pa:ss"
			// gives user "user" and password "pa:ss". A leading colon gives an empty but non-null
			// user name.
			int colon = decoded.indexOf(':');
			if (colon == -1) {
				throw new IllegalArgumentException("The Basic credentials have no password");
			}
			user = decoded.substring(0, colon);
			pwd = decoded.substring(colon + 1).toCharArray();
		}
		this.name = user;
		this.password = pwd;
	}

	/**
	 * True if the request carried Basic credentials.
	 */
	public boolean hasCredentials() {
		// An empty user name still counts; only a missing header or a non-Basic one leaves the
		// name null.
		return name != null;
	}

	@Override
	public void handle(Callback[] callbacks) throws IOException {
		for (Callback callback : callbacks) {
			// Unknown callback types are skipped without an exception. Each PasswordCallback
			// receives a clone of the password, so clearing that array leaves this object's copy
			// intact.
			if (callback instanceof NameCallback) {
				((NameCallback) callback).setName(name);
			} else if (callback instanceof PasswordCallback) {
				((PasswordCallback) callback).setPassword(password == null ? null : password.clone());
			} else if (callback instanceof HttpServletRequestCallback) {
				((HttpServletRequestCallback) callback).setRequest(request);
			}
		}
	}
}
