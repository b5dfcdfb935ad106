/*
 * Authenticates OAuth client credentials against the fixed set of built-in clients. It looks the
 * client id up in OAuthBuiltInClient and compares the supplied secret with the one that client
 * stores, while the base class supplies the credentials and the invalid result.
 */
package oracle.dbtools.oauth.clients.builtin;

import jakarta.inject.Inject;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.auth.principal.PartyType;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.oauth.OAuthClientAuthenticatorBase;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Authenticates OAuth2 client requests based on built-in client information.
 */
@Provides
@Priority(ring = 5, value = 2147483647)
public class OAuthBuiltInClientAuthenticator extends OAuthClientAuthenticatorBase implements Authenticator {

    @Inject
    OAuthBuiltInClientAuthenticator(RoleBasedPrincipals principals) {
        super(principals);
    }

    @Override
    protected AuthenticationResult verify(String clientId, TextSecret clientSecret) {
        // The lookup returns null for any id that no built-in client declares, so the request is
        // left as unknown for other authenticators rather than rejected.
        OAuthBuiltInClient builtIn = OAuthBuiltInClient.byClientId(clientId);
        if (builtIn == null) {
            return AuthenticationResult.unknown();
        }
        boolean valid = builtIn.verify(clientSecret);
        if (valid) {
            // A matching secret yields a principal named by the client id, marked as a client
            // application and given this single role.
            return AuthenticationResult.valid(clientId)
                    .partyType(PartyType.CLIENT_APPLICATION)
                    .add("OAuth2 Client Application")
                    .build();
        }
        return invalid();
    }
}
