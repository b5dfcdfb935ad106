/*
 * Signals that a JWK Set could not be fetched or parsed, wrapping the cause.
 */
package oracle.dbtools.oauth.jwt.common;

public class JWKSetReadException extends Exception {
	private static final long serialVersionUID = 1L;

	public JWKSetReadException(Exception e) {
		super(e);
	}

	JWKSetReadException(String msg) {
		super(msg);
	}
}
