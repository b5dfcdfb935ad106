/*
 * Unchecked, so it passes through JSONWebToken.parse to any caller that does not catch it,
 * carrying either a message or a cause.
 */
package oracle.dbtools.auth.jwt;

/**
 * A JSON Web Token time claim (iat, nbf, exp) is missing or makes the token unusable now.
 */
public class InvalidTimeValueException extends RuntimeException {

    public InvalidTimeValueException(String message) {
        super(message);
    }

    public InvalidTimeValueException(Throwable cause) {
        super(cause);
    }

    private static final long serialVersionUID = 1L;
}
