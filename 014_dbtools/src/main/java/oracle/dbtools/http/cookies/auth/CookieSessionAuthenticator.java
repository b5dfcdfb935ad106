/*
 * Resolves a request to a session by reading the session cookie and passing its value, as a
 * security token, to the Sessions store. authenticate gets the HttpServletRequest through the
 * callback handler. It answers unknown when there is no request or no cookie value. Otherwise it
 * returns whatever the session store decides, logging at fine level when that result is not valid.
 * Subclasses can rename the cookie by overriding cookieName and reach the collaborators through
 * the protected accessors.
 */
package oracle.dbtools.http.cookies.auth;

import javax.security.auth.callback.CallbackHandler;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.AuthenticatorBase;
import oracle.dbtools.auth.HttpServletRequestCallback;
import oracle.dbtools.auth.sessions.SecurityToken;
import oracle.dbtools.auth.sessions.Sessions;
import oracle.dbtools.http.cookies.HttpCookies;
import oracle.dbtools.http.cookies.HttpResponseCookie;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Authenticates a request by the session token carried in its session cookie.
 */
public class CookieSessionAuthenticator extends AuthenticatorBase {

	protected static final HttpResponseCookie.SameSite DEFAULT_SAME_SITE_VALUE = HttpResponseCookie.SameSite.LAX;

	private static final String DEFAULT_COOKIE_NAME = "__ords_sid__";

	private final Log log;
	private final Sessions sessions;
	private final HttpCookies cookies;

	protected CookieSessionAuthenticator(Log log, Sessions sessions, HttpCookies cookies) {
		this.log = log;
		this.sessions = sessions;
		this.cookies = cookies;
	}

	@Override
	public AuthenticationResult authenticate(CallbackHandler callbackHandler) {
		HttpServletRequestCallback callback = new HttpServletRequestCallback();
		callback(callbackHandler, callback);
		HttpServletRequest request = callback.getRequest();
		if (request == null) {
			// With no request there is no cookie to read, so the outcome is left unknown instead
			// of being failed.
			return AuthenticationResult.unknown();
		}
		String token = cookies.value(request, cookieName());
		if (token == null || token.isEmpty()) {
			return AuthenticationResult.unknown();
		}
		// Invalid results are returned just as valid ones are; the only difference is the log line
		// below.
		AuthenticationResult result = sessions.authenticate(SecurityToken.of(token));
		if (!result.isValid()) {
			log.fine("Session cookie " + cookieName() + " does not identify a valid session");
		}
		return result;
	}

	/**
	 * The name of the session cookie.
	 */
	protected String cookieName() {
		// authenticate reads the name through this method on every call, so an override changes
		// which cookie is looked up.
		return DEFAULT_COOKIE_NAME;
	}

	protected HttpCookies cookies() {
		return cookies;
	}

	protected Log log() {
		return log;
	}

	protected Sessions sessions() {
		return sessions;
	}
}
