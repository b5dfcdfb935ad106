/*
 * Declares the operations on OAuth2 metadata that the endpoints call: availability checks, client
 * lookup, approvals and pending approvals, and the user sessions that hold issued tokens. The
 * token endpoint calls them in this order: an availability check, a client lookup by the
 * authenticated name, then an approval check or a session lookup by token, and last a new session
 * for the issued tokens. On an exchange it then deletes the old session.
 */
package oracle.dbtools.oauth;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.common.util.Pair;

/**
 * OAuth2 clients, approvals and sessions as kept in the product metadata of a schema.
 */
public interface OAuthProvider {

    /**
     * @return false while the product is being installed, upgraded, validated or uninstalled in the
     *         database
     */
    boolean isORDSAvailable();

    /**
     * @throws OAuthException (service unavailable) when {@link #isORDSAvailable()} is false
     */
    void checkORDSAvailable();

    /**
     * @return the principal the bearer token was issued for, or null for a null or unknown token
     */
    RoleBasedPrincipal accessGranted(String bearerToken);

    /**
     * @return the approval of the client by the user; its status is null when there is none
     */
    OAuthApproval checkForExistingApproval(String user, OAuthClient dbClient);

    /**
     * @return the id of the user's pending approval for the state value, or null
     */
    BigDecimal checkForExistingPendingApproval(String state, String user);

    /**
     * Records an approval of the client's scopes by the user, and a pending approval for the
     * state when one is given.
     */
    OAuthApproval createApproval(String state, String user, OAuthClient client, OAuthProviderImpl.Status status);

    /**
     * @return the id of the new pending approval, or -1 when none was made
     */
    BigDecimal createPendingApproval(String state, String user, BigDecimal approvalId);

    /**
     * @return the id of the session holding the tokens
     */
    BigDecimal createUserSession(OAuthApproval ar, AccessTokens accessTokens, RoleBasedPrincipal principal);

    /**
     * The token endpoint calls this after it creates the replacement session, passing the id of
     * the session whose code or refresh token was exchanged.
     */
    void deleteUserSession(BigDecimal sessionId);

    /**
     * The token endpoint passes the authenticated principal's name and uses the result without a
     * null check.
     */
    OAuthClient getClientFromIdentifier(String clientIdentifier, HttpServletRequest req);

    OAuthClient getClientFromPending(BigDecimal pendingId, String remoteUser);

    void revokeToken(OAuthTokenResetEndpoint.TokenRequest tokenRequest, String tokenToInvalidate,
            OAuthTokenResetEndpoint.TokenHint tokenHint, OAuthTokenResetEndpoint.RevokePolicy revokePolicy);

    /**
     * The token endpoint reads the approval's status and the session's id and state straight from
     * the pair.
     */
    Pair<Session, OAuthApproval> sessionAndApprovalByToken(String token, AccessTokens.TokenType type);

    /**
     * Issues the tokens of the approved client and redirects the user agent to the client with
     * them.
     */
    void setBearerTokenAndRedirect(HttpServletRequest req, OAuthApproval ar, OAuthClient dbClient, RoleBasedPrincipal principal);

    OAuthApproval updatePendingApproval(OAuthClient client, BigDecimal pendingId, String user,
            OAuthProviderImpl.Status newStatus, OAuthProviderImpl.Status expectedStatus);

    /**
     * @return the client registered with the id for the response type (code or token)
     */
    OAuthClient verifyAndGetClient(String responseType, String clientId);
}
