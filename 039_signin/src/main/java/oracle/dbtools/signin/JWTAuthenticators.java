package oracle.dbtools.signin;

/**
 * Who verifies JSON Web Tokens offered for exchange (setting security.jwt.authenticators).
 */
public enum JWTAuthenticators {
	/**
	 * No token is accepted for exchange.
	 */
	NONE,
	/**
	 * The database verifies the token (its decode_jwt function).
	 */
	DATABASE;
}
