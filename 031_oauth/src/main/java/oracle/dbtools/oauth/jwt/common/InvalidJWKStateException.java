/*
 * Checked exception thrown when a JWKState would lack its JWT profile or key set.
 */
package oracle.dbtools.oauth.jwt.common;

/**
 * An exception with JWKState
 */
public class InvalidJWKStateException extends Exception {

    private static final long serialVersionUID = -8243959648849929462L;

    public InvalidJWKStateException(String msg) {
        super(msg);
    }

}
