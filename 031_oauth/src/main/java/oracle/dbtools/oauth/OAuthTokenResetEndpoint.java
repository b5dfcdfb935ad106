/*
 * Groups the value types of a token revocation request passed to OAuthProvider.revokeToken; the
 * class has a private constructor and is never instantiated.
 */
package oracle.dbtools.oauth;

/**
 * The values of a token revocation request (RFC 7009).
 */
public final class OAuthTokenResetEndpoint {

    private OAuthTokenResetEndpoint() {
    }

    /**
     * A revocation request, made by the client when it authenticated, else by the token holder.
     */
    public static final class TokenRequest {
        public final OAuthClient client;

        public TokenRequest(OAuthClient client) {
            this.client = client;
        }
    }

    /**
     * The kind of token the requester says it revokes (the token_type_hint parameter).
     */
    public enum TokenHint {
        /**
         * The values mirror the token_type_hint values access_token and refresh_token.
         */
        ACCESS_TOKEN,
        REFRESH_TOKEN;
    }

    /**
     * What is revoked with the token: the token alone, or the whole session it belongs to.
     */
    public enum RevokePolicy {
        TOKEN,
        SESSION;
    }
}
