/*
 * Null-tolerant text helpers for quoted identifiers and separated lists.
 */
package oracle.dbtools.common.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Text helpers.
 */
public final class StringUtils {
	private StringUtils() {
	}

	/**
	 * The identifier without its enclosing double quotes; other text as it is.
	 */
	public static String unQuote(String text) {
		// Only the outer pair of quotes is removed and inner doubled quotes stay, so "a""b" gives
		// a""b. A lone " is returned as it is.
		if (text != null && text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
			return text.substring(1, text.length() - 1);
		}
		return text;
	}

	/**
	 * The parts of the text between the separators, empty parts left out.
	 */
	public static Iterable<String> split(String text, char separator) {
		List<String> parts = new ArrayList<>();
		if (text == null) {
			return parts;
		}
		int start = 0;
		// The loop runs one step past the end so that the last part is added. For example, "a,,b,"
		// with ',' gives a and b.
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || text.charAt(i) == separator) {
				if (i > start) {
					parts.add(text.substring(start, i));
				}
				start = i + 1;
			}
		}
		return parts;
	}
}
