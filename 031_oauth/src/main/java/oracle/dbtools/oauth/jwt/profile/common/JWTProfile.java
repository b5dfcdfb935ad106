/*
 * Holds an immutable set of JWT profile settings: the JWK URL, expected issuer and audience, skew
 * and age tolerances, JWK set size limit, fetch timeouts and an optional role claim name. Every
 * constructor ends in the nine-argument form, which validates its arguments before assigning any
 * field. The shorter forms fill in the AuthSettings defaults and a size of 100000.
 */
package oracle.dbtools.oauth.jwt.profile.common;

import java.net.URL;

import oracle.dbtools.auth.settings.AuthSettings;
import oracle.dbtools.common.validation.IllegalArgumentChecker;
import oracle.dbtools.plugin.api.conf.TimeDuration;

/**
 * This class represents a JWT profile.
 */
public class JWTProfile {

    private final URL jwkURL;
    private final String audience;
    private final String issuer;
    private final TimeDuration allowedSkew;
    private final TimeDuration allowedAge;
    private final int jwksMaxSize;
    private final TimeDuration jwksConnectionTimeout;
    private final TimeDuration jwksReadTimeout;
    private final String roleClaimName;

    public JWTProfile(
            URL jwkURL,
            String issuer,
            String audience,
            TimeDuration allowedSkew,
            TimeDuration allowedAge,
            int jwksMaxSize,
            TimeDuration jwksConnectionTimeout,
            TimeDuration jwksReadTimeout) {
        // Delegates with a null role claim name, so getRoleClaimName returns null for profiles
        // built this way.
        this(jwkURL, issuer, audience, allowedSkew, allowedAge, jwksMaxSize, jwksConnectionTimeout, jwksReadTimeout, null);
    }

    public JWTProfile(
            URL jwkURL,
            String issuer,
            String audience,
            TimeDuration allowedSkew,
            TimeDuration allowedAge,
            int jwksMaxSize,
            TimeDuration jwksConnectionTimeout,
            TimeDuration jwksReadTimeout,
            String roleClaimName) {

        // Issuer and audience must be non-null and non-empty, while the URL and the four durations
        // only need to be non-null; roleClaimName is not checked, so null passes.
        IllegalArgumentChecker.ifNullOrEmptyThrowIAE(issuer, audience);
        IllegalArgumentChecker.ifNullThrowIAE(jwkURL, allowedSkew, allowedAge, jwksConnectionTimeout, jwksReadTimeout);
        // A negative jwksMaxSize, such as -1, falls outside the 0 to Integer.MAX_VALUE range and
        // is rejected before any field is set.
        IllegalArgumentChecker.ifOutsideBoundsThrowIAE(jwksMaxSize, 0, Integer.MAX_VALUE);

        this.jwkURL = jwkURL;
        this.issuer = issuer;
        this.audience = audience;
        this.allowedSkew = allowedSkew;
        this.allowedAge = allowedAge;
        this.jwksMaxSize = jwksMaxSize;
        this.jwksConnectionTimeout = jwksConnectionTimeout;
        this.jwksReadTimeout = jwksReadTimeout;
        this.roleClaimName = roleClaimName;
    }

    /**
     * Uses the AuthSettings defaults for skew, age and both timeouts, a JWK set size of 100000,
     * and no role claim name.
     */
    public JWTProfile(URL jwkURL, String issuer, String audience) {
        this(
                jwkURL,
                issuer,
                audience,
                AuthSettings.DEFAULT_JWT_ALLOWED_SKEW,
                AuthSettings.DEFAULT_JWT_ALLOWED_AGE,
                100000,
                AuthSettings.DEFAULT_JWKS_CONNECTION_TIMEOUT,
                AuthSettings.DEFAULT_JWKS_READ_TIMEOUT,
                null
        );
    }

    /**
     * Uses the same defaults as the three-argument form but keeps the given role claim name, which
     * may still be null.
     */
    public JWTProfile(URL jwkURL, String issuer, String audience, String role_claim_name) {
        this(
                jwkURL,
                issuer,
                audience,
                AuthSettings.DEFAULT_JWT_ALLOWED_SKEW,
                AuthSettings.DEFAULT_JWT_ALLOWED_AGE,
                100000,
                AuthSettings.DEFAULT_JWKS_CONNECTION_TIMEOUT,
                AuthSettings.DEFAULT_JWKS_READ_TIMEOUT,
                role_claim_name
        );
    }

    public TimeDuration getJWKSReadTimeout() {
        return jwksReadTimeout;
    }

    public TimeDuration getJWKSConnectionTimeout() {
        return jwksConnectionTimeout;
    }

    public int getJWKSMaxSize() {
        return jwksMaxSize;
    }

    public TimeDuration getAllowedAge() {
        return allowedAge;
    }

    public TimeDuration getAllowedSkew() {
        return allowedSkew;
    }

    public String getAudience() {
        return audience;
    }

    public String getIssuer() {
        return issuer;
    }

    public URL getJWKURL() {
        return jwkURL;
    }


    /**
     * Can return null, because two of the constructors pass null here and the full constructor
     * accepts it unchecked.
     */
    public String getRoleClaimName() {
        return roleClaimName;
    }
}
