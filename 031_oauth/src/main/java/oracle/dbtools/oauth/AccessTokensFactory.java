/*
 * Issues OAuth token bundles. Each token value is a fresh random identifier from SecureEntropy,
 * and each comes with a lifetime in milliseconds. Every lifetime starts from a default derived
 * from the configured token lifetime. A per-client value in seconds replaces that default when the
 * client has one and it is a whole number that fits in a long. The three package-level methods
 * gather these values and hand them to AccessTokenBuilder.
 */
package oracle.dbtools.oauth;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.concurrent.TimeUnit;

import oracle.dbtools.common.SecureEntropy;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Factory of tokens for OAuth clients.
 * 
 * Handles the duration of each tokens and generation of token values.
 * 
 * 
 */
@Provides
public class AccessTokensFactory {

    private final Log log;
    /**
     * Required configured access-token lifetime. Every default is derived from it: access uses it
     * as is, refresh multiplies it by 24 when no refresh lifetime is configured, and authorization
     * codes divide it by 12.
     */
    private final TimeDuration tokenLifetime;
    /**
     * May be null because the injection is optional. _refreshDuration checks for null before
     * reading it.
     */
    private final TimeDuration refreshTokenLifetime;
    private final SecureEntropy secureEntropy;

    /**
     * The refresh token duration is the access token multiplied by this number. So for a access token with a duration of 5 minutes, the refresh token would have a duration of 2 hours.
     */
    public static final long REFRESH_TOKEN_MULTIPLIER = 24L;

    /**
     * The default code lifetime is the token lifetime divided by this, using integer division. For
     * example, a 1 hour token lifetime (3600000 ms) gives a 300000 ms (5 minute) code.
     */
    private static final long AUTH_CODE_DIVISOR = 12L;

    /**
     * @param tokenLifetime - lifetime of an access token.
     * @param refreshTokenLifetime - the life time of the refresh token. If not specified computed from tokenLifetime and REFRESH_TOKEN_MULTIPLIER
     * @param secureEntropy - GUID source
     */
    @Inject
    AccessTokensFactory(@Named("security.oauth.tokenLifetime") TimeDuration tokenLifetime, @Optional @Named("security.oauth.refreshLifetime") TimeDuration refreshTokenLifetime, Log log, SecureEntropy secureEntropy){
       this.tokenLifetime = tokenLifetime;
       this.refreshTokenLifetime = refreshTokenLifetime;
       this.log = log;
       this.secureEntropy = secureEntropy;
    }

    /**
     * Produces three random tokens. The access and refresh tokens each get their own per-client
     * duration. The first-party token reuses the access duration.
     */
    AccessTokens accessAndRefreshTokens(OAuthClient client){
        long accessDuration = getAccessTokenDurationFromClient(client);
        long refreshDuration = getRefreshTokenDurationFromClient(client);
        String accessToken = secureEntropy.randomIdentifier();
        String refreshToken = secureEntropy.randomIdentifier();
        // This first-party identifier expires together with the access token because it is given
        // accessDuration below.
        String firstParty = secureEntropy.randomIdentifier();

        return AccessTokenBuilder.getInstance()
                                     .accessDuration(accessDuration)
                                     .accessToken(accessToken)
                                     .refreshToken(refreshToken)
                                     .refreshDuration(refreshDuration)
                                     .firstPartyToken(firstParty)
                                     .firstPartyDuration(accessDuration)
                                     .build();
    }

    /**
     * Sets only the access token and its duration. No refresh or first-party token is generated.
     */
    AccessTokens accessTokenOnly(OAuthClient client){
        long accessDuration = getAccessTokenDurationFromClient(client);
        String accessToken = secureEntropy.randomIdentifier();

        return AccessTokenBuilder.getInstance()
                                     .accessDuration(accessDuration)
                                     .accessToken(accessToken)
                                     .build();

    }

    /**
     * The code lifetime can be overridden per client through codeDuration.
     */
    AccessTokens authorizationCode(OAuthClient client){
        long authDuration = getCodeDurationFromClient(client);
        String authToken = secureEntropy.randomIdentifier();
        // The first-party lifetime here is always the configured token lifetime. The client's own
        // tokenDuration override is not applied to it.
        return AccessTokenBuilder.getInstance()
                                 .authCodeToken(authToken)
                                 .authCodeDuration(authDuration)
                                 .firstPartyToken(secureEntropy.randomIdentifier())
                                 .firstPartyDuration(_tokenDuration())
                                 .build();
    }

    private long _codeDuration(){
        long duration = _tokenDuration();
        duration /= AUTH_CODE_DIVISOR;
        return duration;
    }

    private long _refreshDuration(){
        // With no configured refresh lifetime, the default is 24 times the access lifetime. For
        // example, 10 minutes gives 240 minutes.
        if (refreshTokenLifetime == null){
            return _tokenDuration() * REFRESH_TOKEN_MULTIPLIER;
        }
        return refreshTokenLifetime.unit().toMillis(refreshTokenLifetime.duration());
    }

    private long _tokenDuration(){
        // Converts the configured duration in its own unit to milliseconds. All values returned by
        // this class are in milliseconds.
        return tokenLifetime.unit().toMillis(tokenLifetime.duration());
    }

    /**
     * Starts from the configured default. If the client has a tokenDuration, longValueExact must
     * succeed first: a fractional or out-of-range value throws before duration is reassigned, so
     * the default survives and a warning is logged. For example, 3600 becomes 3600000 ms, while
     * 1.5 keeps the default.
     */
    private long getAccessTokenDurationFromClient(OAuthClient client) {
        long duration = _tokenDuration();
        if (client != null && client.tokenDuration != null){
            try {
                // Only longValueExact can throw here. TimeUnit.SECONDS.toMillis saturates at
                // Long.MAX_VALUE instead of throwing.
                duration = client.tokenDuration.longValueExact();
                // token durations are in seconds...
                duration = TimeUnit.SECONDS.toMillis(duration);
            } catch (ArithmeticException e){
                log.warning("Invalid token duration for: "+client.name);
            }
        }
        return duration;
    }

    /**
     * Same override pattern as the access duration, applied to codeDuration. The fallback is the
     * token lifetime divided by 12.
     */
    private long getCodeDurationFromClient(OAuthClient client) {
        long duration = _codeDuration();
        if (client != null && client.codeDuration != null){
            try {
                duration = client.codeDuration.longValueExact();
                // token durations are in seconds...
                duration = TimeUnit.SECONDS.toMillis(duration);
            } catch (ArithmeticException e){
                log.warning("Invalid code token duration for: "+client.name);
            }
        }
        return duration;
    }

    /**
     * Same override pattern applied to refreshDuration. The fallback is the configured refresh
     * lifetime or 24 times the access lifetime.
     */
    private long getRefreshTokenDurationFromClient(OAuthClient client) {
        long duration = _refreshDuration();
        if (client != null && client.refreshDuration != null){
            try {
                duration = client.refreshDuration.longValueExact();
                // token durations are in seconds...
                duration = TimeUnit.SECONDS.toMillis(duration);
            } catch (ArithmeticException e){
                log.warning("Invalid refresh token duration for: "+client.name);
            }
        }
        return duration;
    }

}
