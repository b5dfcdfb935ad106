/*
 * Creates one random token per session, keeps it as a session attribute, and returns the same
 * token on later calls for that session.
 */
package oracle.dbtools.http.auth;

import java.security.SecureRandom;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Tokens that tie a form to the session it was served in, so that a forged cross site submission
 * can be told apart.
 */
public final class CrossSiteRequestForgery {

	private static final String TOKEN_ATTRIBUTE = CrossSiteRequestForgery.class.getName() + ".token";
	private static final SecureRandom RANDOM = new SecureRandom();

	private CrossSiteRequestForgery() {
	}

	/**
	 * The token of the request's session, made when the session has none yet.
	 */
	public static String sessionCSRFToken(HttpServletRequest request) {
		// Creates a session when the request has none, so a call always leaves the request with a
		// session.
		HttpSession session = request.getSession(true);
		// Locking the session makes the check and the set one step for callers holding the same
		// session object, so they cannot each store a different token.
		synchronized (session) {
			String token = (String) session.getAttribute(TOKEN_ATTRIBUTE);
			if (token == null) {
				byte[] bytes = new byte[32];
				RANDOM.nextBytes(bytes);
				// 32 random bytes give a 43-character URL-safe token without padding.
				token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
				session.setAttribute(TOKEN_ATTRIBUTE, token);
			}
			return token;
		}
	}
}
