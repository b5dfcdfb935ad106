/*
 * Defines the contract for turning a raw JWT string into a JWTClaimsSet; JWTAuthenticator receives
 * its implementations as an Iterable.
 */
package oracle.dbtools.oauth.jwt.schema;

import java.security.SignatureException;

import oracle.dbtools.auth.jwt.InvalidTimeValueException;
import oracle.dbtools.oauth.jwt.common.InvalidJWKStateException;
import oracle.dbtools.oauth.jwt.common.InvalidJWTException;
import oracle.dbtools.oauth.jwt.common.JWTClaim;
import oracle.dbtools.oauth.jwt.common.JWTClaimsSet;

public interface JWTParser {

    /**
     * Separate checked exceptions let callers tell bad time values, invalid claims, malformed
     * tokens, unusable key state and signature failures apart.
     */
    public JWTClaimsSet parse(String jwtString) throws InvalidTimeValueException,
            JWTClaim.InvalidJWTClaimsException, InvalidJWTException, InvalidJWKStateException, SignatureException;
}
