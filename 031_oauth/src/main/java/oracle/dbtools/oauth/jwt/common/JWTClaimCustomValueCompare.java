/*
 * Hook that JWTClaim.equals calls when keys match but the plain values differ.
 */
package oracle.dbtools.oauth.jwt.common;

public interface JWTClaimCustomValueCompare {
	public boolean customValueCompare(JWTClaim jwtClaim);
}
