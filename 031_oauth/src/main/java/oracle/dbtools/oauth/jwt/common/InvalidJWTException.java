package oracle.dbtools.oauth.jwt.common;

/**
 * A wrapper exception for exceptions that occur during processing of JWT instances.
 */
public class InvalidJWTException extends Exception {

    private static final long serialVersionUID = 5682568784315622695L;

    /**
     * Keeps the underlying exception as the cause. AbstractJWTAuthenticator maps this exception to
     * unknown.
     */
    public InvalidJWTException(Exception exception) {
        super(exception);
    }

    public InvalidJWTException(String msg) {
        super(msg);
    }
}
