/*
 * A WWW-Authenticate challenge made of a scheme and parameters. It is created through of(), whose
 * implementation copies the parameters in order and renders the header value in toString().
 */
package oracle.dbtools.plugin.api.security;

import java.util.Map;

/**
 * A challenge sent in a {@code WWW-Authenticate} response header, telling the client how it may
 * authenticate. {@link #toString()} gives the header value, for example
 * {@code Basic realm="example"}.
 */
public interface AuthenticationChallenge {

	/**
	 * A challenge of the given scheme with the given parameters, written in their iteration order.
	 */
	static AuthenticationChallenge of(String scheme, Map<String, String> parameters) {
		// A null scheme throws NullPointerException, and a null map gives a challenge with no
		// parameters.
		return new AuthenticationChallengeImpl(scheme, parameters);
	}

	/**
	 * The authentication scheme, for example {@code Basic} or {@code Bearer}.
	 */
	String scheme();

	/**
	 * The challenge's parameters, for example {@code realm}.
	 */
	Map<String, String> parameters();
}
