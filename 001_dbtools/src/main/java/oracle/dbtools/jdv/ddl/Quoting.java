/*
 * Static helpers that test and strip the quoting of names and string literals; each one guards
 * against null before it delegates or compares.
 */
package oracle.dbtools.jdv.ddl;

import java.util.Locale;

import oracle.dbtools.common.utils.StringUtils;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;

/**
 * Quoting of the names and literals in duality-view definitions.
 */
public class Quoting {

	/** The name without its enclosing double quotes. */
	public static String unQuote(String name) {
		return StringUtils.unQuote(name);
	}

	/** The literal without its enclosing single quotes. */
	public static String removeSingleQuotes(String name) {
		// Only a value of at least two characters with a quote at each end is stripped: "'a'"
		// gives "a", "''" gives "", and "'" is returned unchanged.
		if (name != null && name.length() >= 2 && name.startsWith("'") && name.endsWith("'")) {
			return name.substring(1, name.length() - 1);
		}
		return name;
	}

	/** True for a name that may stand in SQL as it is written. */
	public static boolean isValidIdentifier(String name) {
		return name != null && !name.isEmpty() && StorageDesignOracle.isValidIdentifier(name);
	}

	/** True for a name with both upper and lower case letters. */
	public static boolean isMixedCase(String name) {
		// Locale.ROOT keeps the case mapping independent of the default locale. A name with no
		// letters equals both forms and gives false, as does "EMP"; "Emp" gives true.
		return name != null && !name.equals(name.toUpperCase(Locale.ROOT)) && !name.equals(name.toLowerCase(Locale.ROOT));
	}

	public static boolean isQuoted(String name) {
		return name != null && !name.isEmpty() && StorageDesignOracle.isQuoted(name);
	}
}
