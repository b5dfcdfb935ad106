/*
 * Pairs a kind from Type with a value, and the kind decides which Java class value() returns.
 */
package oracle.dbtools.plugin.api.json;

/**
 * One token of a JSON text, as read by a {@link JSONReader} and appended to a {@link JSONWriter}.
 */
public interface JSONToken {

	/**
	 * The kinds of token.
	 */
	enum Type {
		START_OBJECT,
		END_OBJECT,
		START_ARRAY,
		END_ARRAY,
		PROPERTY_NAME,
		STRING_VALUE,
		NUMERIC_VALUE,
		BOOLEAN_VALUE,
		NULL_VALUE
	}

	/**
	 * Check the kind before casting value(), since only the kind fixes the value's class.
	 */
	Type type();

	/**
	 * The token's value: the text of a property name or string value (a {@link CharSequence}), the
	 * number of a numeric value (a {@link Number}), the {@link Boolean} of a boolean value, and
	 * null for every other kind.
	 */
	Object value();
}
