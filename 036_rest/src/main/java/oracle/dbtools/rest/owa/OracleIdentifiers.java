/*
 * Turns a dotted database object name into its quoted form one part at a time, through a single
 * shared instance. enquoteName throws an IllegalArgumentException for any text it cannot split
 * into simple or quoted parts.
 */
package oracle.dbtools.rest.owa;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Writes database object names as quoted identifiers, so that a name taken from configuration can
 * only name an object and never change the statement it is placed in.
 */
final class OracleIdentifiers {

	private OracleIdentifiers() {
	}

	static OracleIdentifiers getInstance() {
		return INSTANCE;
	}

	/**
	 * The name, each part of a dotted name (schema, package, procedure) quoted: a simple part is
	 * upper cased, as the database reads it unquoted, and a quoted part is kept as it is. For
	 * example {@code hr.hooks.check} gives {@code "HR"."HOOKS"."CHECK"}.
	 *
	 * @throws IllegalArgumentException when a part is neither a simple identifier nor a quoted one
	 */
	String enquoteName(String name) {
		StringBuilder quoted = new StringBuilder();
		int i = 0;
		int length = name.length();
		while (true) {
			// This check runs at the start and after each dot, so an empty name, or one ending in
			// a dot such as hr., is rejected.
			if (i >= length) {
				throw new IllegalArgumentException("Not a name: " + name);
			}
			int end;
			if (name.charAt(i) == '"') {
				end = name.indexOf('"', i + 1);
				// An unclosed quote gives -1 and an empty pair of quotes gives i + 1, and both are
				// rejected; an accepted quoted part is copied with its quotes.
				if (end <= i + 1) {
					throw new IllegalArgumentException("Not a name: " + name);
				}
				quoted.append(name, i, end + 1);
				end++;
			} else {
				end = name.indexOf('.', i);
				if (end < 0) {
					end = length;
				}
				// Spaces around a simple part are trimmed, so hr . hooks is read as hr.hooks.
				String part = name.substring(i, end).trim();
				if (!SIMPLE.matcher(part).matches()) {
					throw new IllegalArgumentException("Not a name: " + name);
				}
				quoted.append('"').append(part.toUpperCase(Locale.ROOT)).append('"');
			}
			if (end >= length) {
				return quoted.toString();
			}
			if (name.charAt(end) != '.') {
				throw new IllegalArgumentException("Not a name: " + name);
			}
			quoted.append('.');
			i = end + 1;
		}
	}

	private static final OracleIdentifiers INSTANCE = new OracleIdentifiers();
	/**
	 * A letter followed by up to 127 letters, digits, _, $ or #, so a simple part has at most 128
	 * characters.
	 */
	private static final Pattern SIMPLE = Pattern.compile("[A-Za-z][A-Za-z0-9_$#]{0,127}");
}
