/*
 * An unchangeable name and value for one header line, parsed from a procedure's output and usable
 * where a Map.Entry is expected.
 */
package oracle.dbtools.apex;

import java.util.Map;

/**
 * A header written by a PL/SQL procedure at the start of its page.
 */
public final class Header implements Map.Entry<String, String> {

	private final String name;
	private final String value;

	public Header(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Parses a header line, e.g. {@code Content-Type: text/html}; null when the line has no colon.
	 */
	public static Header parse(String line) {
		int colon = line.indexOf(':');
		if (colon == -1) {
			return null;
		}
		// Splits at the first colon and trims both sides, so "X-A: b:c" gives the name X-A and the
		// value b:c.
		return new Header(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
	}

	public String getName() {
		return name;
	}

	@Override
	public String getKey() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public String setValue(String value) {
		// Headers can't be changed, so setValue always throws.
		throw new UnsupportedOperationException();
	}

	/**
	 * True if the header has the given name, ignoring case.
	 */
	public boolean matches(String name) {
		// HTTP header names are case-insensitive, so lookups ignore case.
		return this.name.equalsIgnoreCase(name);
	}

	@Override
	public String toString() {
		return name + ": " + value;
	}
}
