/*
 * Checks a claims set against expected claim values and then against required claim names. When
 * both hold it returns the same set unchanged, so callers can chain it with other verifiers.
 */
package oracle.dbtools.oauth.jwt.common;

import java.util.Set;

import oracle.dbtools.common.validation.IllegalArgumentChecker;
import oracle.dbtools.plugin.api.logging.Log;

public class JWTExpectedClaimsVerifier {
    private final JWTExpectedClaimSet expectedClaims;
    private final Set<String> requiredClaims;
    private final Log log;

    public JWTExpectedClaimsVerifier(JWTExpectedClaimSet expectedClaims, Set<String> requiredClaims, Log log) {
        // All three arguments go through the shared null-or-empty check before being stored.
        IllegalArgumentChecker.ifNullOrEmptyThrowIAE(expectedClaims,requiredClaims,log);
        this.expectedClaims = expectedClaims;
        this.requiredClaims = requiredClaims;
        this.log = log;
    }

    public JWTClaimsSet verify(JWTClaimsSet jwtClaimsSet) throws JWTClaim.InvalidJWTClaimsException {
        IllegalArgumentChecker.ifNullThrowIAE(jwtClaimsSet);
        // Expected claims are checked first, and a mismatch is reported as an audience/issuer
        // error; missing required claims raise the exception with no message.
        if (!jwtClaimsSet.contains(expectedClaims)) {
            throw new JWTClaim.InvalidJWTClaimsException("JSON Web Token Validation Error: Invalid Audience and/or Issuer");
        } else if (!jwtClaimsSet.contains(requiredClaims)) {
            throw new JWTClaim.InvalidJWTClaimsException();
        }
        return jwtClaimsSet;
    }
}
