/*
 * Collects the tokens and durations of an AccessTokens through chained setters, each returning the
 * same builder. build passes them to the package-private AccessTokens constructor, so it is the
 * route for code outside the package. Durations that are never set stay 0. build reads the current
 * fields each time, so one builder can make several instances.
 */
package oracle.dbtools.oauth;

/**
 * Builds {@link AccessTokens}; durations are in milliseconds, tokens not set stay null.
 */
public final class AccessTokenBuilder {
    private String accessToken;
    private long accessDuration;
    private String refreshToken;
    private long refreshDuration;
    private String firstPartyToken;
    private long firstPartyDuration;
    private String authCodeToken;
    private long authCodeDuration;

    private AccessTokenBuilder() {
    }

    /**
     * @return a new builder
     */
    public static AccessTokenBuilder getInstance() {
        return new AccessTokenBuilder();
    }

    public AccessTokenBuilder accessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public AccessTokenBuilder accessDuration(long accessDuration) {
        this.accessDuration = accessDuration;
        return this;
    }

    public AccessTokenBuilder refreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
        return this;
    }

    public AccessTokenBuilder refreshDuration(long refreshDuration) {
        this.refreshDuration = refreshDuration;
        return this;
    }

    public AccessTokenBuilder firstPartyToken(String firstPartyToken) {
        this.firstPartyToken = firstPartyToken;
        return this;
    }

    public AccessTokenBuilder firstPartyDuration(long firstPartyDuration) {
        this.firstPartyDuration = firstPartyDuration;
        return this;
    }

    public AccessTokenBuilder authCodeToken(String authCodeToken) {
        this.authCodeToken = authCodeToken;
        return this;
    }

    public AccessTokenBuilder authCodeDuration(long authCodeDuration) {
        this.authCodeDuration = authCodeDuration;
        return this;
    }

    public AccessTokens build() {
        // Tokens and durations alternate in the argument list, so swapping two tokens or two
        // durations would still compile; the order is access, refresh, first party, then
        // authorization code.
        return new AccessTokens(accessToken, accessDuration, refreshToken, refreshDuration, firstPartyToken, firstPartyDuration,
                authCodeToken, authCodeDuration);
    }
}
