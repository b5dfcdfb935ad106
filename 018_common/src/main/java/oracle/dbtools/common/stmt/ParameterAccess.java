/*
 * Names the direction of a statement parameter, maps it to the data type binding mode, and parses
 * it from free text, defaulting to IN when the text is empty.
 */
package oracle.dbtools.common.stmt;

import oracle.dbtools.raptor.datatypes.BindingMode;

/**
 * The direction in which a statement parameter passes its value.
 */
public enum ParameterAccess {
	/** The value is passed to the database. */
	IN,
	/** The value is returned by the database. */
	OUT,
	/** The value is passed to the database and returned by it. */
	INOUT;

	public BindingMode asBindingMode() {
		switch (this) {
		case OUT:
			return BindingMode.OUT;
		case INOUT:
			return BindingMode.IN_OUT;
		default:
			return BindingMode.IN;
		}
	}

	/**
	 * IN and INOUT send a value to the database; only OUT does not.
	 */
	public boolean inbound() {
		return this != OUT;
	}

	/**
	 * OUT and INOUT read a value back; only IN does not.
	 */
	public boolean outbound() {
		return this != IN;
	}

	/**
	 * Matches the name ignoring case and surrounding blanks; "IN_OUT" and "IN OUT" are also taken
	 * as INOUT. Null or empty text means IN.
	 *
	 * @throws IllegalArgumentException for any other text
	 */
	public static ParameterAccess value(String text) {
		if (text == null || text.trim().isEmpty()) {
			return IN;
		}
		// Upper-cases the text and drops underscores and blanks, so "in out" becomes "INOUT";
		// because all blanks are removed, text such as "I N" also becomes IN.
		String normalized = text.trim().toUpperCase().replace("_", "").replace(" ", "");
		return valueOf(normalized);
	}
}
