/*
 * Holds only constants, and the private constructor blocks instances. Each constant's value, for
 * example 25001, is the prefix under which the bundle holds that error's three texts.
 */
package oracle.dbtools.rest.errors;

/**
 * Anchors the RestServicesErrors resource bundle of the numbered errors of the REST services:
 * for each number, the message, cause and action texts, under the keys
 * {@code <number>.message}, {@code <number>.cause} and {@code <number>.action}.
 */
public final class RestServicesErrors {

	private RestServicesErrors() {
	}

	/**
	 * A database error while evaluating a resource handler: its error code and message.
	 */
	public static final int EVALUATION_SQL_ERROR = 25001;

	/**
	 * Another failure while evaluating a resource handler: its kind and message.
	 */
	public static final int EVALUATION_ERROR = 25002;
}
