/*
 * Holds the keys of sign in messages that several classes share; other keys, such as
 * INVALID_CREDENTIALS, are written as literals where they are used.
 */
package oracle.dbtools.signin;

/**
 * Names the resource bundle of the sign in messages, {@code oracle/dbtools/signin/SignInMessages.properties}.
 */
public final class SignInMessages {

	public static final String MISSING_STATE_COOKIE = "MISSING_STATE_COOKIE";
	public static final String INVALID_REDIRECT = "INVALID_REDIRECT";
	public static final String INVALID_CSRF_TOKEN = "INVALID_CSRF_TOKEN";
	public static final String BAD_TOKEN_EXCHANGE_REQUEST = "BAD_TOKEN_EXCHANGE_REQUEST";

	/**
	 * Private, so no instances are ever made.
	 */
	private SignInMessages() {
	}
}
