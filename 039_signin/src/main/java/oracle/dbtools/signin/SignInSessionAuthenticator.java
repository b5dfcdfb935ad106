/*
 * Keeps the sign-in session in a cookie by building on the shared cookie session authenticator,
 * and it is registered both as an Authenticator and as its own type. After sign-in, the token's
 * string form is stored in a cookie scoped to the request, with the chosen SameSite mode. Sign-out
 * clears the cookie.
 */
package oracle.dbtools.signin;

import jakarta.inject.Inject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.auth.sessions.SecurityToken;
import oracle.dbtools.auth.sessions.Sessions;
import oracle.dbtools.http.cookies.HttpCookies;
import oracle.dbtools.http.cookies.HttpResponseCookie;
import oracle.dbtools.http.cookies.auth.CookieSessionAuthenticator;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides(value = { Authenticator.class, SignInSessionAuthenticator.class })
@Priority(ring = 11, value = Integer.MAX_VALUE)
class SignInSessionAuthenticator extends CookieSessionAuthenticator implements Authenticator {

	@Inject
	SignInSessionAuthenticator(Log log, Sessions sessions, HttpCookies cookies) {
		super(log, sessions, cookies);
	}

	void sessionCreated(HttpServletRequest request, HttpServletResponse response, SecurityToken firstPartyToken) {
    	// Uses the inherited default SameSite mode.
    	sessionCreated(request, response, firstPartyToken, DEFAULT_SAME_SITE_VALUE);
    }
    
    void sessionCreated(HttpServletRequest request, HttpServletResponse response, SecurityToken firstPartyToken,  HttpResponseCookie.SameSite sameSite) {
    	// The Secure flag follows request.isSecure(), so a cookie set over plain HTTP is not
    	// marked Secure.
    	HttpResponseCookie cookie = cookies()
				.cookie(cookieName())
				.forRequest(request)
				.value(firstPartyToken.toString())
				.sameSite(sameSite)
				.secure(request.isSecure())
				.build();
		cookie.add(response);
    }

	void sessionTerminated(HttpServletRequest request, HttpServletResponse response) {
		// Clears the cookie named "__ords_sid__" through the shared cookie helper.
		cookies().clear(request, response, "__ords_sid__");
	}

	static final String COOKIE_NAME = "__signin_sid__";
}
