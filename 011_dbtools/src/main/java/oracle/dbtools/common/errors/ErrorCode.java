package oracle.dbtools.common.errors;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Identifies a kind of error.
 */
public interface ErrorCode {
	/**
	 * @return the code, used in the problem type URI
	 */
	String code();

	/**
	 * @return the description of the error
	 */
	Translatable message();

	/**
	 * @return the HTTP status code of the error
	 */
	int statusCode();
}
