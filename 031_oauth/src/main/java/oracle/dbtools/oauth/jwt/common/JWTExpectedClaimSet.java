/*
 * ClaimSet of claims a token must match, used by JWTExpectedClaimsVerifier.
 */
package oracle.dbtools.oauth.jwt.common;

public class JWTExpectedClaimSet extends ClaimSet {
    public JWTExpectedClaimSet(JWTClaim... claims) throws JWTClaim.InvalidJWTClaimsException {
        super(claims);
    }
}
