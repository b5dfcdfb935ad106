/*
 * Resolves an access token to the principal it was granted for. Tokens starting with "~", and
 * tokens with three dot-separated parts, are returned as unknown without a lookup. Otherwise
 * provider.accessGranted supplies the principal. An OAuthException yields invalid with a
 * client-privileges-changed challenge, and a null principal yields invalid with an invalid-token
 * challenge.
 */
package oracle.dbtools.oauth;

import jakarta.inject.Inject;

import oracle.dbtools.auth.AccessTokenAuthenticatorBase;
import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.challenges.Challenges;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Implementation that retrieves the principal that corresponds to an access token.
 * 
 * 
 */
@Provides
@Priority(ring = 0, value = Integer.MAX_VALUE)
public class OAuthResourceAuthenticator extends AccessTokenAuthenticatorBase implements Authenticator {


    private final Log log;

    private final OAuthProvider provider;

    @Inject
    OAuthResourceAuthenticator(Log log, Challenges challenges, OAuthProvider provider){
        super(challenges);
        this.log = log;
        this.provider = provider;
    }

    protected AuthenticationResult verify(String token) {
        RoleBasedPrincipal principal = null;
        // String.split drops trailing empty parts, so "a.b.c" counts as three parts while "a.b."
        // counts as two.
        if (token.startsWith("~")) {
            return AuthenticationResult.unknown();
        } else if (token.split("\\.").length == 3){
            // Most likely a JWT, not known...
            return AuthenticationResult.unknown();
        }
        try {
            // Returns null when no principal matches the token. Failures are signalled by
            // OAuthException.
            principal = provider.accessGranted(token);
        } catch (OAuthException e){
            // The exception is logged only at fine level, and the caller gets a challenge rather
            // than the error.
            log.fine(e);
            return AuthenticationResult.invalid(clientPrivilegesChangedChallenge());
        }
        if (principal == null) {
            return AuthenticationResult.invalid(invalidTokenChallenge());
        }
        return AuthenticationResult.valid(principal);
    }


}
