package oracle.dbtools.common.errors;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Identifies a kind of error.
 */
public interface ErrorCode {
	/**
	 * @return the code, used in the problem type URI
	 */
	CharSequence code();

	/**
	 * @return the description of the error
	 */
	Translatable message();
}
