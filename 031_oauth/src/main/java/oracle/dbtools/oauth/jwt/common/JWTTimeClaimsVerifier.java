/*
 * Checks a token's iat, exp and nbf claims against the current clock, allowing a configured skew
 * and, when enabled, a maximum age since issue. The public verify fetches the three claims, and
 * the private verify runs the checks in a fixed order. It throws InvalidTimeValueException on the
 * first failure and otherwise returns the set unchanged. Claim values are in seconds and are
 * scaled to milliseconds before being compared with the clock.
 */
package oracle.dbtools.oauth.jwt.common;

import jakarta.json.JsonValue;

import java.time.Instant;
import java.util.Optional;

import oracle.dbtools.auth.jwt.InvalidTimeValueException;
import oracle.dbtools.common.validation.IllegalArgumentChecker;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.logging.Log;

public class JWTTimeClaimsVerifier {
    private final TimeDuration allowedAge;
    private final TimeDuration allowedSkew;
    private final Log log;

    public JWTTimeClaimsVerifier(TimeDuration allowedSkew, TimeDuration allowedAge, Log log) {
        IllegalArgumentChecker.ifNullThrowIAE(allowedSkew, allowedAge, log);
        this.allowedSkew = allowedSkew;
        this.allowedAge = allowedAge;
        this.log = log;
    }

    public JWTClaimsSet verify(JWTClaimsSet jwtClaimsSet) throws InvalidTimeValueException {
        IllegalArgumentChecker.ifNullOrEmptyThrowIAE(jwtClaimsSet);
        Optional<JWTClaim> iat = jwtClaimsSet.getJWTClaim("iat");
        Optional<JWTClaim> exp = jwtClaimsSet.getJWTClaim("exp");
        Optional<JWTClaim> nbf = jwtClaimsSet.getJWTClaim("nbf");
        verify(iat, exp, nbf);
        return jwtClaimsSet;
    }

    /**
     * Source of the current time for every check; subclasses can override it to pin the clock.
     */
    protected Instant currentTime() {
        return Instant.now();
    }

    /**
     * A claim counts as absent when it is missing, holds a Java null, or holds JSON null.
     */
    private boolean notSpecified(Optional<JWTClaim> claim) {
        if (claim.isEmpty()) return true;
        if (claim.get().getValue() == null) return true;
        if (claim.get().getValue().getValueType() == JsonValue.ValueType.NULL) return true;

        return false;
    }

    /**
     * A null skew counts as zero in both directions.
     */
    private long skewMillisForwards(Long millis, TimeDuration allowedSkew) {
        return millis + (allowedSkew != null ? allowedSkew.toMillis() : 0);
    }

    private long skewMillisBackwards(Long millis, TimeDuration allowedSkew) {
        return millis - (allowedSkew != null ? allowedSkew.toMillis() : 0);
    }

    /**
     * Converts seconds to milliseconds with no skew, e.g. 1700 becomes 1,700,000.
     */
    private long toMillis(Long seconds) {
        return toMillisForward(seconds, null);
    }

    private long toMillisForward(Long seconds, TimeDuration allowedSkew) {
        return skewMillisForwards(seconds * 1000L, allowedSkew);
    }

    private void verify(Optional<JWTClaim> iat, Optional<JWTClaim> exp, Optional<JWTClaim> nbf) throws InvalidTimeValueException {
        // Truncated to whole seconds, so the sub-second part of the clock never affects a check.
        long nowMillis = currentTime().getEpochSecond() * 1000L;
        long nowPlusSkew = skewMillisForwards(nowMillis, this.allowedSkew);
        long nowMinusSkew = skewMillisBackwards(nowMillis, this.allowedSkew);
        // Oldest accepted issue time, with the skew added to the allowed age. With now 1000 s, age
        // 300 s and skew 60 s it is 640,000 ms, so iat 640 fails and iat 641 passes; null turns
        // the age check off.
        Long earliestValidIAT = (this.allowedAge != null && this.allowedAge.enabled()) ? (nowMillis - (this.allowedAge.toMillis() + this.allowedSkew.toMillis())) : null;

        // iat and exp are required, while nbf is optional and each nbf check runs only when it is
        // present.
        if (notSpecified(iat) || notSpecified(exp)) throw new InvalidTimeValueException("iat or exp claims are missing");

        try {
            if (toMillis(iat.get().getLongValue()) > nowPlusSkew) {
                throw new InvalidTimeValueException("JSON Web Token issued in the future");
            }
            // These nbf comparisons use raw seconds with no skew.
            if (nbf.isPresent() && iat.get().getLongValue() > nbf.get().getLongValue()) {
                throw new InvalidTimeValueException("JSON Web Token issued after first possible use");
            }
            if (nbf.isPresent() && toMillis(nbf.get().getLongValue()) > nowPlusSkew) {
                throw new InvalidTimeValueException("JSON Web Token presented too early");
            }
            if (nbf.isPresent() && exp.get().getLongValue() < nbf.get().getLongValue()) {
                throw new InvalidTimeValueException("JSON Web Token set to expired before first use");
            }
            if (exp.get().getLongValue() < iat.get().getLongValue()) {
                throw new InvalidTimeValueException("JSON Web Token set to expired before being issued");
            }
            // Expiry gets the skew: with now 1000 s and skew 60 s, nowMinusSkew is 940,000, so exp
            // 941 passes and exp 940 fails.
            if (toMillis(exp.get().getLongValue()) <= nowMinusSkew) {
                throw new InvalidTimeValueException("JSON Web Token has expired");
            }
            if (earliestValidIAT != null && toMillis(iat.get().getLongValue()) <= earliestValidIAT) {
                throw new InvalidTimeValueException("JSON Web Token was issued too long ago");
            }
        } catch (JWTClaim.InvalidJWTClaimsException e) {
            throw new InvalidTimeValueException(e);
        }
    }
}
