/*
 * Validates bearer access tokens that start with "~" and are decoded by the crypto message
 * service. It strips the prefix and decodes the payload, then requires the type entry "t" to be
 * "b". Expiry is the creation time "c" plus the duration "d", and the principal is rebuilt from
 * the serialized text in "p". A token it cannot handle yields an unknown result, so other
 * authenticators can still try it. Only an expired token is rejected, with the invalid-token
 * challenge.
 */
package oracle.dbtools.oauth.crypto.tokens;

import jakarta.inject.Inject;

import oracle.dbtools.auth.AccessTokenAuthenticatorBase;
import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.auth.challenges.Challenges;
import oracle.dbtools.auth.crypto.CryptoMessage;
import oracle.dbtools.auth.crypto.CryptoMessages;
import oracle.dbtools.common.util.MultiAssociativeArray;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Authenticates OAuth2 access tokens managed by the crypto capability.
 */
@Provides
@Priority(ring = 6)
public class OAuthCryptoTokenAuthenticator extends AccessTokenAuthenticatorBase implements Authenticator {

    private final CryptoMessages crypto;
    private final Log log;
    private final RoleBasedPrincipals principals;

    /**
     * This marker keeps these tokens apart from JWTs, because AbstractJWTAuthenticator returns
     * unknown for any token that begins with it.
     */
    public static final String PREFIX = "~";

    @Inject
    OAuthCryptoTokenAuthenticator(Log log, Challenges challenges, CryptoMessages crypto, RoleBasedPrincipals principals) {
        super(challenges);
        this.log = log;
        this.crypto = crypto;
        this.principals = principals;
    }

    @Override
    protected AuthenticationResult verify(String token) {
        // Only tokens starting with "~" are handled here
        if (token.startsWith(PREFIX)) {
            // The prefix is removed before decoding, so "~abc" is decoded as "abc".
            token = token.substring(PREFIX.length());
        } else {
            return AuthenticationResult.unknown();
        }

        CryptoMessage msg = crypto.decode(token);
        if (msg == null) {
            log.warning("Could not decode access token");
            return AuthenticationResult.unknown();
        }

        MultiAssociativeArray<String, String> payload = msg.payload();

        String type = payload.get("t");
        if (!"b".equals(type)) {
            return AuthenticationResult.unknown();
        }

        // Both values are in milliseconds, since they are compared with System.currentTimeMillis.
        // For example, c=1000 and d=3600000 give an expiry of 3601000, and the token counts as
        // expired once now reaches that value, equality included.
        long created = PrimitiveTypes.valueOf(payload.get("c"), Long.class);
        long duration = PrimitiveTypes.valueOf(payload.get("d"), Long.class);
        long expiry = created + duration;
        long now = System.currentTimeMillis();

        if (expiry <= now) {
            // Expired
            return AuthenticationResult.invalid(invalidTokenChallenge());
        }

        String text = payload.get("p");
        RoleBasedPrincipal principal = principals.fromString(text);

        return AuthenticationResult.valid(principal);
    }
}
