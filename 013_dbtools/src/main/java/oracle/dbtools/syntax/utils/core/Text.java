/*
 * Null-tolerant string helpers: case conversion pinned to Locale.ROOT so results do not vary by
 * default locale, line-ending normalization, and trimming of chosen code points from both ends.
 */
package oracle.dbtools.syntax.utils.core;

import java.util.Locale;

/**
 * Helpers for dealing with text consistently, using locale-independent case
 * conversion.
 */
@SuppressWarnings("PMD.AvoidReassigningLoopVariables")
public abstract class Text {

	private Text() {
	}

	public static String upperCase(CharSequence text) {
		return text == null ? null : text.toString().toUpperCase(Locale.ROOT);
	}

	public static String lowerCase(CharSequence text) {
		return text == null ? null : text.toString().toLowerCase(Locale.ROOT);
	}

	/**
	 * Null stays null and an empty sequence returns as is. Otherwise CRLF becomes LF and
	 * surrounding whitespace is stripped; for example, " a\r\nb \r\n" gives "a\nb".
	 */
	public static String normalize(CharSequence text) {
		if (text == null) {
			return null;
		} else if (text.length() == 0) {
			return text.toString();
		} else {
			final String normalized = text.toString()
					.replace("\r\n", "\n")
					.strip();
			return normalized;
		}
	}

	public static String trim(String text, int... characters) {
		// The cast holds because the CharSequence overload returns either the given String or a
		// new String.
		return (String) trim((CharSequence) text, characters);
	}

	private static boolean matches(int character, int... candidates) {
		for (final int candidate : candidates) {
			if (candidate == character) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Scans from the front, then from the back, for code points listed in characters; with none
	 * listed nothing matches. Example: trim("--a-", '-') stops with st 2 and len 3 and gives "a".
	 */
	public static CharSequence trim(CharSequence text, int... characters) {
		final int[] value = text.codePoints().toArray();
		final int length = value.length;
		int st = 0;
		int len = length;
		while (st < len && matches(value[st], characters)) {
			st++;
		}
		while (st < len && matches(value[len - 1], characters)) {
			len--;
		}
		// Returns the original object when nothing was trimmed and a new String otherwise; a null
		// text throws at codePoints().
		if (st > 0 || len < length) {
			final CharSequence trimmed = text.subSequence(st, len);
			return trimmed.toString();
		}
		return text;
	}

}
