/*
 * Holds up to four tokens immutably, with their lifetimes in milliseconds, and reports the
 * lifetimes in whole seconds. Which tokens are non-null tells the kind of grant: an authorization
 * code, a set with a refresh token, or an access token alone as in the implicit grant.
 */
package oracle.dbtools.oauth;

import java.util.concurrent.TimeUnit;

/**
 * The tokens issued to a client at once, each with its duration. Make instances with
 * {@link AccessTokenBuilder}.
 */
public final class AccessTokens {

    /**
     * The kinds of token a session is looked up by.
     */
    public enum TokenType {
        /**
         * The token endpoint looks sessions up by AUTH_CODE for the authorization_code grant and
         * by REFRESH for the refresh_token grant.
         */
        BEARER,
        REFRESH,
        FIRST_PARTY,
        AUTH_CODE;
    }

    private final String accessToken;
    /**
     * In milliseconds; the token endpoint sends it in seconds as expires_in.
     */
    private final long accessDuration;
    private final String refreshToken;
    private final long refreshDuration;
    private final String firstPartyToken;
    private final long firstPartyDuration;
    private final String authCodeToken;
    private final long authCodeDuration;

    /**
     * Durations are in milliseconds.
     */
    AccessTokens(String accessToken, long accessDuration, String refreshToken, long refreshDuration, String firstPartyToken,
            long firstPartyDuration, String authCodeToken, long authCodeDuration) {
        this.accessToken = accessToken;
        this.accessDuration = accessDuration;
        this.refreshToken = refreshToken;
        this.refreshDuration = refreshDuration;
        this.firstPartyToken = firstPartyToken;
        this.firstPartyDuration = firstPartyDuration;
        this.authCodeToken = authCodeToken;
        this.authCodeDuration = authCodeDuration;
    }

    public String accessToken() {
        return accessToken;
    }

    public long accessDurationInSeconds() {
        // toSeconds truncates: 3599999 ms gives 3599 s, and anything under 1000 ms gives 0.
        return TimeUnit.MILLISECONDS.toSeconds(accessDuration);
    }

    public String refreshToken() {
        return refreshToken;
    }

    public long refreshDurationInSeconds() {
        return TimeUnit.MILLISECONDS.toSeconds(refreshDuration);
    }

    public String firstPartyToken() {
        return firstPartyToken;
    }

    public long firstPartyDurationInSeconds() {
        return TimeUnit.MILLISECONDS.toSeconds(firstPartyDuration);
    }

    public String authCodeToken() {
        return authCodeToken;
    }

    public long authCodeDurationInSeconds() {
        return TimeUnit.MILLISECONDS.toSeconds(authCodeDuration);
    }

    /**
     * @return true if these stand for an authorization code, to be exchanged for an access token
     */
    public boolean isAuthorizationCode() {
        return authCodeToken != null;
    }

    public boolean hasRefreshToken() {
        return refreshToken != null;
    }

    /**
     * @return true for an access token handed to the client through the user agent (implicit
     *         grant): an access token alone, without refresh token nor authorization code
     */
    public boolean isIndirectToken() {
        // An access token that comes with a refresh token is not indirect, and neither is a set
        // whose tokens are all null.
        return accessToken != null && !isAuthorizationCode() && !hasRefreshToken();
    }

    /**
     * accessDuration appears here in milliseconds, unlike the seconds the getters return.
     */
    @Override
    public String toString() {
        // token values are secrets, never shown
        return "AccessTokens [authorizationCode=" + isAuthorizationCode() + ", refreshToken=" + hasRefreshToken()
                + ", accessDuration=" + accessDuration + "]";
    }
}
