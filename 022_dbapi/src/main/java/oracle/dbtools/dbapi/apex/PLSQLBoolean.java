/*
 * Wraps a boolean for PL/SQL calls. It is built from a Java boolean or from request text, compares
 * and hashes by value only, and prints as TRUE or FALSE.
 */
package oracle.dbtools.dbapi.apex;

import java.util.Locale;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.dbapi.DBAPIMessages;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;

/**
 * A boolean passed to PL/SQL: its text is TRUE or FALSE.
 */
public final class PLSQLBoolean {

	public PLSQLBoolean(boolean value) {
		this.value = value;
	}

	/**
	 * The boolean of the text, true or false, ignoring case.
	 *
	 * @throws BadRequestException when the text is neither
	 */
	public PLSQLBoolean(String text) {
		// Null becomes the empty string, so it fails the checks below as a bad request rather than
		// with a NullPointerException. Spaces and case are ignored, so " True " gives true.
		String normalized = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
		if ("true".equals(normalized)) {
			this.value = true;
		} else if ("false".equals(normalized)) {
			this.value = false;
		} else {
			// The message gets the text as sent, not the normalized form.
			throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class,
					"InvalidParameter", "Invalid request parameters", new Object[] { text })));
		}
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof PLSQLBoolean && ((PLSQLBoolean) obj).value == value;
	}

	public boolean getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		// Hashes the value alone, consistent with equals.
		return Boolean.hashCode(value);
	}

	/**
	 * TRUE or FALSE.
	 */
	@Override
	public String toString() {
		return value ? "TRUE" : "FALSE";
	}

	private final boolean value;
}
