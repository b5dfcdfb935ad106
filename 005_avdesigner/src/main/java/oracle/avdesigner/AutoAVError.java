/*
 * Made only through from, which picks both texts from a throwable; the getters expose them to
 * whatever writes the body.
 */
package oracle.avdesigner;

import oracle.dbtools.common.errors.HasProblem;
import oracle.dbtools.plugin.api.i18n.LocalePreference;

/**
 * The JSON body of an {@link AutoAV} error: the error's message in the request's preferred
 * language, and the message of the failure that caused it.
 */
final class AutoAVError {
	private final String message;
	private final String cause;

	private AutoAVError(String message, String cause) {
		this.message = message;
		this.cause = cause;
	}

	static AutoAVError from(LocalePreference locales, Throwable error) {
		// A HasProblem gives its problem's message in the preferred locales; any other error gives
		// getMessage, which may be null.
		String message = error instanceof HasProblem ? ((HasProblem) error).problem().message().toString(locales)
				: error.getMessage();
		// Without a cause, the error is its own cause, so both texts then describe it. A cause
		// with no message is shown by toString, which includes its class name.
		Throwable cause = error.getCause() == null ? error : error.getCause();
		return new AutoAVError(message, cause.getMessage() == null ? cause.toString() : cause.getMessage());
	}

	public String getMessage() {
		return message;
	}

	public String getCause() {
		return cause;
	}
}
