/*
 * Issues a bearer access token on POST, choosing the principal in a fixed order. A subject_token
 * parameter is verified and exchanged; otherwise the principal already authenticated on the
 * request is used; otherwise the answer is 401. Verification prefers the OCI authenticator, then
 * the database one, and both are optional injections that may be null. An exchanged token also
 * starts a session cookie, so the browser is signed in as well.
 */
package oracle.dbtools.signin;

import jakarta.inject.Inject;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.auth.sessions.Sessions;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.errors.UnauthorizedException;
import oracle.dbtools.http.servlet.HttpServletRequestPrincipal;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;

/**
 * Gives a bearer access token: to the signed in user, or in exchange for a JSON Web Token posted
 * as subject_token. An exchanged token is verified against the cloud identity when
 * security.jwt.publicKey is set, else by the database when security.jwt.authenticators is
 * database; it also starts a sign in session.
 */
@Provides({})
@Dispatches(@PathTemplate("/sign-in/token"))
public class SignInTokenEndpoint extends HttpServlet {

	private final GenerateAccessToken tokens;
	private final SignInSessionAuthenticator sessionCookies;
	private final Sessions sessions;
	private final RoleBasedPrincipals principals;
	private final OCISignInExchangeTokenAuthenticator cloudTokens;
	private final DatabaseApplicationSignInExchangeTokenAuthenticator databaseTokens;

	@Inject
	SignInTokenEndpoint(GenerateAccessToken tokens, SignInSessionAuthenticator sessionCookies, Sessions sessions,
			RoleBasedPrincipals principals, @Optional OCISignInExchangeTokenAuthenticator cloudTokens,
			@Optional DatabaseApplicationSignInExchangeTokenAuthenticator databaseTokens) {
		this.tokens = tokens;
		this.sessionCookies = sessionCookies;
		this.sessions = sessions;
		this.principals = principals;
		this.cloudTokens = cloudTokens;
		this.databaseTokens = databaseTokens;
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String subjectToken = req.getParameter("subject_token");
		RoleBasedPrincipal principal;
		// A posted subject_token takes precedence even when the request is already authenticated.
		if (subjectToken != null) {
			// With neither authenticator present, every subject token is refused as invalid.
			AuthenticationResult result = cloudTokens != null ? cloudTokens.verify(subjectToken)
					: databaseTokens != null ? databaseTokens.verify(subjectToken) : AuthenticationResult.invalid();
			if (!result.isValid()) {
				// A bad token gets the same bare 401 as an unauthenticated request, with no
				// challenges listed.
				throw new UnauthorizedException(null, new AuthenticationChallenge[0]);
			}
			principal = principals.principal(result);
			// The session cookie is set before any body is written.
			sessionCookies.sessionCreated(req, resp, sessions.create(principal));
		} else if (req.getUserPrincipal() != null) {
			// Reached when an earlier authenticator, such as the sign in session cookie or a
			// bearer JWT, has already set the request principal.
			principal = HttpServletRequestPrincipal.roleBasedPrincipal(req);
		} else {
			throw new UnauthorizedException(null, new AuthenticationChallenge[0]);
		}
		// no-store keeps the token out of caches. Headers and content type are set before the
		// writer is obtained.
		resp.setHeader(HttpHeader.CACHE_CONTROL.text(), "no-store");
		resp.setContentType("application/json");
		resp.getWriter().print(tokens.accessToken(principal).toString());
	}

	private static final long serialVersionUID = 1L;
}
