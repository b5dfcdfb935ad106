/*
 * Contract for turning a token string into a JWTState and for refreshing key state; the constants
 * pair JWS RSA algorithm names with Java Signature algorithm names.
 */
package oracle.dbtools.oauth.jwt.common;

import java.security.SignatureException;

public interface JWTVerifier {
    final static String ALGORITHM_RS256 = "RS256";
    final static String ALGORITHM_RS384 = "RS384";
    final static String ALGORITHM_RS512 = "RS512";
    final static String SIGNATURE_RS256 = "SHA256withRSA";
    final static String SIGNATURE_RS384 = "SHA384withRSA";
    final static String SIGNATURE_RS512 = "SHA512withRSA";

    JWTState parse(String jwtToken) throws InvalidJWTException, InvalidJWKStateException, SignatureException;
    void refreshJWKState() throws InvalidJWTException, InvalidJWKStateException, SignatureException ;
}
