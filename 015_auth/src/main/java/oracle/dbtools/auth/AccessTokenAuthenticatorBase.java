/*
 * Takes the request from the callback handler, extracts a bearer token from its Authorization
 * header and passes it to the subclass's verify. The challenge helpers let subclasses build
 * invalid results from the shared Challenges.
 */
package oracle.dbtools.auth;

import javax.security.auth.callback.CallbackHandler;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.challenges.Challenges;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;

/**
 * Base of authenticators of bearer access tokens: the token is taken from the request's
 * <code>Authorization: Bearer</code> header and handed to {@link #verify(String)}. A request without
 * a bearer token gives an unknown result.
 */
public abstract class AccessTokenAuthenticatorBase extends AuthenticatorBase {

    private final Challenges challenges;

    /**
     * The scheme prefix including its trailing space, matched regardless of case.
     */
    private static final String BEARER = "Bearer ";

    protected AccessTokenAuthenticatorBase(Challenges challenges) {
        this.challenges = challenges;
    }

    @Override
    public AuthenticationResult authenticate(CallbackHandler callbackHandler) {
        final HttpServletRequestCallback requestCallback = new HttpServletRequestCallback();
        // The handler fills the callback with the current request; if it supplies none,
        // bearerToken returns null and the result is unknown.
        callback(callbackHandler, requestCallback);
        final String token = bearerToken(requestCallback.getRequest());
        if (token == null) {
            return AuthenticationResult.unknown();
        }
        return verify(token);
    }

    /**
     * The challenge sent when the client's privileges changed since the token was issued.
     */
    protected AuthenticationChallenge clientPrivilegesChangedChallenge() {
        return challenges.clientPrivilegesChanged();
    }

    /**
     * The challenge sent when the token is invalid or expired.
     */
    protected AuthenticationChallenge invalidTokenChallenge() {
        return challenges.invalidToken();
    }

    /**
     * Verifies a bearer token.
     *
     * @param token the token, never null or empty
     * @return the result, unknown when the token is not one this authenticator handles
     */
    protected abstract AuthenticationResult verify(String token);

    private static String bearerToken(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        final String authorization = request.getHeader("Authorization");
        // Needs something after the prefix and a case-insensitive prefix match: "bearer abc"
        // passes, while "Bearer " alone and "Basic abc" do not.
        if (authorization == null || authorization.length() <= BEARER.length()
                || !authorization.regionMatches(true, 0, BEARER, 0, BEARER.length())) {
            return null;
        }
        final String token = authorization.substring(BEARER.length()).trim();
        // Whitespace alone after the prefix, as in "Bearer   ", trims to empty and counts as no
        // token.
        return token.isEmpty() ? null : token;
    }
}
