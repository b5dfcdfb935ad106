/*
 * Checked exception with no message, cause or fields of its own.
 */
package oracle.dbtools.oauth.jwt.profile.common;

public class JWTProfileNotAvailableException extends Exception {
    private static final long serialVersionUID = -2426667629058103944L;
}
