/*
 * Handles POSTs to /oauth/token from a client the container has already authenticated, and answers
 * with a JSON bearer token. It checks the client principal, product availability and grant_type in
 * that order, then loads the client. Next it either approves a client-credentials client on its
 * first request, or exchanges a code or refresh token for a new session. Every branch stores the
 * issued tokens in a user session before the response is written, and errors are thrown as
 * OAuthException.
 */
package oracle.dbtools.oauth;

import jakarta.inject.Inject;
import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.servlet.HttpServletRequestPrincipal;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;

/**
 * The OAuth2 token endpoint (RFC 6749 section 3.2). The client authenticates with its id and
 * secret, then gets a bearer token for one of the grants:
 * <ul>
 * <li>client_credentials: a token for the client itself, approved on its first request;</li>
 * <li>authorization_code: the code the user's approval gave, exchanged once for an access and a
 * refresh token;</li>
 * <li>refresh_token: a refresh token exchanged for new ones.</li>
 * </ul>
 */
@Provides({})
@Dispatches(@PathTemplate("/oauth/token"))
public class OAuthTokenEndpoint extends HttpServlet {

	private final OAuthProvider provider;
	private final AccessTokensFactory tokens;
	private final RoleBasedPrincipals principals;

	@Inject
	OAuthTokenEndpoint(OAuthProvider provider, AccessTokensFactory tokens, RoleBasedPrincipals principals) {
		this.provider = provider;
		this.tokens = tokens;
		this.principals = principals;
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// The principal is whatever the container authenticated; without one the answer is a 401
		// with a Basic challenge.
		Principal clientPrincipal = req.getUserPrincipal();
		if (clientPrincipal == null) {
			throw OAuthException.invalidClient(true);
		}
		provider.checkORDSAvailable();
		String grantType = req.getParameter("grant_type");
		if (grantType == null) {
			throw OAuthException.invalidRequest("grant_type");
		}
		OAuthClient client = provider.getClientFromIdentifier(clientPrincipal.getName(), req);
		AccessTokens issued;
		switch (grantType) {
		case "client_credentials":
			if (client.authFlow != OAuthProviderImpl.AuthFlow.CLIENT_CRED) {
				throw OAuthException.unauthorizedClient();
			}
			// For this grant the client is its own user: its clientId stands in for the username.
			OAuthApproval approval = provider.checkForExistingApproval(client.clientId, client);
			if (approval.getStatus() == null) {
				// With a null state, createApproval records no pending approval.
				approval = provider.createApproval(null, client.clientId, client, OAuthProviderImpl.Status.APPROVED);
			} else if (approval.getStatus() != OAuthProviderImpl.Status.APPROVED) {
				// Only a missing decision leads to a new approval; any recorded status other than
				// APPROVED ends here with access_denied.
				throw OAuthException.accessDenied();
			}
			issued = tokens.accessTokenOnly(client);
			provider.createUserSession(approval, issued, HttpServletRequestPrincipal.roleBasedPrincipal(req));
			break;
		case "authorization_code":
			issued = exchange(client, required(req, "code"), AccessTokens.TokenType.AUTH_CODE);
			break;
		case "refresh_token":
			issued = exchange(client, required(req, "refresh_token"), AccessTokens.TokenType.REFRESH);
			break;
		default:
			throw OAuthException.invalidRequest("grant_type");
		}
		// expires_in is in whole seconds, so an access duration of 3600000 ms is sent as 3600.
		JsonObjectBuilder body = Json.createObjectBuilder().add("access_token", issued.accessToken()).add("token_type", "bearer")
				.add("expires_in", issued.accessDurationInSeconds());
		// The client_credentials tokens come from accessTokenOnly, and refresh_token is included
		// only when the issued tokens have one.
		if (issued.hasRefreshToken()) {
			body.add("refresh_token", issued.refreshToken());
		}
		resp.setHeader(HttpHeader.CACHE_CONTROL.text(), "no-store");
		resp.setContentType("application/json");
		resp.getWriter().print(body.build().toString());
	}

	/**
	 * The session of the code or refresh token is replaced by a session of new tokens, for the
	 * same approval and user.
	 */
	private AccessTokens exchange(OAuthClient client, String token, AccessTokens.TokenType type) {
		Pair<Session, OAuthApproval> session = provider.sessionAndApprovalByToken(token, type);
		// The session's approval must still be APPROVED; any other status, null included, gives
		// invalid_grant.
		if (session.second().getStatus() != OAuthProviderImpl.Status.APPROVED) {
			throw OAuthException.invalidGrant();
		}
		// The session state holds the user's principal as text, and it is turned back into a
		// principal for the new session.
		RoleBasedPrincipal user = principals.fromString(session.first().state());
		AccessTokens issued = tokens.accessAndRefreshTokens(client);
		// The new session is created before the old one is deleted, so if creation throws, the
		// session of the old code or refresh token is left as it was.
		provider.createUserSession(session.second(), issued, user);
		provider.deleteUserSession(session.first().id());
		return issued;
	}

	private static String required(HttpServletRequest req, String name) {
		String value = req.getParameter(name);
		// An empty value is refused the same as a missing one.
		if (value == null || value.isEmpty()) {
			throw OAuthException.invalidRequest(name);
		}
		return value;
	}

	private static final long serialVersionUID = 1L;
}
