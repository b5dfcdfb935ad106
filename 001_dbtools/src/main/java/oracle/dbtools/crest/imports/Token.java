/*
 * Static string helpers for taking SQL text apart. indexOfToken finds a case-insensitive
 * whole-word match, and the before, after and name helpers cut text around it. The bracket helpers
 * track nesting depth. The quote encoding hides separators inside double quotes, so callers can
 * split the text and then decode each piece.
 */
package oracle.dbtools.crest.imports;

import java.util.StringTokenizer;

/**
 * Helpers for picking SQL text apart. Words ("tokens") are matched without regard to case and
 * only as whole words; plain strings are matched without regard to case anywhere.
 */
public final class Token {

	// characters inside double quotes that the encoding hides, and what they become
	private static final String SPECIAL = " .,()"; //$NON-NLS-1$

	/**
	 * Same length as SPECIAL: the character at position k of SPECIAL becomes the character at
	 * position k here, so a comma inside quotes becomes the third one.
	 */
	private static final String ENCODED = "\uE000\uE001\uE002\uE003\uE004"; //$NON-NLS-1$

	private Token() {
	}

	/** The position of the word in the text, matched as a whole word; -1 if absent. */
	private static int indexOfToken(String s, String token) {
		if (s == null || token == null || token.isEmpty()) {
			return -1;
		}
		// Upper-casing both sides makes the match case-insensitive; the index found is then used
		// to cut the original text.
		String us = s.toUpperCase();
		String ut = token.toUpperCase();
		int from = 0;
		while (true) {
			int i = us.indexOf(ut, from);
			if (i < 0) {
				return -1;
			}
			int end = i + ut.length();
			// A boundary is needed only where the token itself starts or ends with a word
			// character. ORDER inside BORDER is found at index 1 but rejected, and the search
			// resumes. A token such as ( matches anywhere.
			boolean startOk = i == 0 || !isWordChar(us.charAt(i - 1)) || !isWordChar(ut.charAt(0));
			boolean endOk = end == us.length() || !isWordChar(us.charAt(end)) || !isWordChar(ut.charAt(ut.length() - 1));
			if (startOk && endOk) {
				return i;
			}
			from = i + 1;
		}
	}

	private static boolean isWordChar(char c) {
		// $ and # count as word characters because they can appear in Oracle identifiers.
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}

	/** Whether the word occurs in the text as a whole word. */
	public static boolean hasToken(String s, String token) {
		return indexOfToken(s, token) >= 0;
	}

	/** The text before the first occurrence of the word, trimmed; the whole text if it does not occur. */
	public static String getStringBeforeToken(String s, String token) {
		int i = indexOfToken(s, token);
		return i < 0 ? s : s.substring(0, i).trim();
	}

	/** The text after the first occurrence of the word, trimmed; "" if it does not occur. */
	public static String getStringAfterToken(String s, String token) {
		int i = indexOfToken(s, token);
		// Cuts after the token's own length, so FROM in "select a from t" yields "t".
		return i < 0 ? "" : s.substring(i + token.length()).trim(); //$NON-NLS-1$
	}

	/** The text before the first occurrence of the string, trimmed; the whole text if it does not occur. */
	public static String getStringBefore(String s, String str) {
		// Unlike the token helpers, this one also matches inside words.
		int i = s.toUpperCase().indexOf(str.toUpperCase());
		return i < 0 ? s : s.substring(0, i).trim();
	}

	/** The text after the first occurrence of the string, trimmed; "" if it does not occur. */
	public static String getStringAfter(String s, String str) {
		int i = s.toUpperCase().indexOf(str.toUpperCase());
		return i < 0 ? "" : s.substring(i + str.length()).trim(); //$NON-NLS-1$
	}

	/** The text before the first of the words that occurs; the whole text if none does. */
	public static String getStringToFirstMatch2(String s, String[] tokens) {
		int first = -1;
		for (String token : tokens) {
			int i = indexOfToken(s, token);
			if (i >= 0 && (first < 0 || i < first)) {
				first = i;
			}
		}
		// Takes the earliest match in the text, not the first token in the array, and does not
		// trim. Tokens WHERE and FROM on "a from t where x" give "a ".
		return first < 0 ? s : s.substring(0, first);
	}

	/** The number of occurrences of the string in the text. */
	public static int tokenNumber(String s, String str) {
		int count = 0;
		// The search resumes after each match, so occurrences never overlap: aa in aaa counts 1.
		// Matching here is case-sensitive.
		for (int i = s.indexOf(str); i >= 0; i = s.indexOf(str, i + str.length())) {
			count++;
		}
		return count;
	}

	/** Whether the text has an opening and a closing bracket. */
	public static boolean hasCloseAndOpenBrackets(String s) {
		// Only presence is checked, not order or balance, so ")(" also returns true.
		return s.indexOf('(') >= 0 && s.indexOf(')') >= 0;
	}

	/** The text between the first opening bracket and its closing bracket. */
	public static String getValBetweenBrackets(String s) {
		return getValBetweenBrackets(s, 1);
	}

	/**
	 * The text between the n-th (from 1) top level opening bracket and its closing bracket; "" if
	 * there is no such pair.
	 */
	public static String getValBetweenBrackets(String s, int n) {
		int depth = 0;
		int count = 0;
		int start = -1;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '(') {
				// Only brackets at depth 0 are counted. For "(a(b)) (c)", n=2 gives "c" and n=1
				// gives "a(b)".
				if (depth == 0) {
					count++;
					if (count == n) {
						start = i + 1;
					}
				}
				depth++;
			} else if (c == ')' && depth > 0) {
				depth--;
				// Returns at the bracket that brings depth back to 0 after the chosen opening; if
				// that pair never closes, the result is "".
				if (depth == 0 && start >= 0) {
					return s.substring(start, i);
				}
			}
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * The first name in the text: leading blanks skipped, up to the next blank, where parts
	 * between the open and close characters (quotes) may hold blanks; "" for blank text.
	 */
	public static String getFirstName(String s, char open, char close) {
		int i = 0;
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
		int start = i;
		boolean quoted = false;
		// A blank inside open...close does not end the name. With a double quote as both
		// characters, text "My Tab" x gives "My Tab" with its quotes.
		while (i < s.length()) {
			char c = s.charAt(i);
			if (quoted) {
				if (c == close) {
					quoted = false;
				}
			} else if (c == open) {
				quoted = true;
			} else if (Character.isWhitespace(c)) {
				break;
			}
			i++;
		}
		return s.substring(start, i);
	}

	/** The first name after the word. */
	public static String getNameAfterToken(String s, String token, char open, char close) {
		return getFirstName(getStringAfterToken(s, token), open, close);
	}

	/** The first blank separated word; "" for blank text. */
	public static String getFirstToken(String s) {
		// Splits at blanks, tabs and line breaks, the default delimiters of StringTokenizer.
		StringTokenizer st = new StringTokenizer(s);
		return st.hasMoreTokens() ? st.nextToken() : ""; //$NON-NLS-1$
	}

	/** The last blank separated word; "" for blank text. */
	public static String getLastToken(String s) {
		String last = ""; //$NON-NLS-1$
		StringTokenizer st = new StringTokenizer(s);
		while (st.hasMoreTokens()) {
			last = st.nextToken();
		}
		return last;
	}

	/** The text with every occurrence of the string replaced. */
	public static String replaceAll(String s, String str, String replacement) {
		return s.replace(str, replacement);
	}

	/** The text without one pair of surrounding double quotes. */
	public static String removeQuotes(String s) {
		// Strips only one outer pair, and only when both ends are quotes; a lone quote character
		// is returned unchanged.
		if (s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
			return s.substring(1, s.length() - 1);
		}
		return s;
	}

	/**
	 * Hides the blanks, dots, commas and brackets inside double quotes, so the text can be split
	 * at them; {@link #decodeQuotedString(String)} gives them back.
	 */
	public static String encodeQuotedString(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		boolean quoted = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Every double quote flips the state and is itself kept in the output.
			if (c == '"') {
				quoted = !quoted;
			} else if (quoted && SPECIAL.indexOf(c) >= 0) {
				c = ENCODED.charAt(SPECIAL.indexOf(c));
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Maps every encoded character back wherever it appears, including any that were already in
	 * the text before encoding.
	 */
	public static String decodeQuotedString(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int k = ENCODED.indexOf(c);
			sb.append(k >= 0 ? SPECIAL.charAt(k) : c);
		}
		return sb.toString();
	}

	/** The text without leading blanks. */
	public static String trimLeft(String s) {
		// Uses Character.isWhitespace, unlike String.trim, and leaves the other end unchanged.
		int i = 0;
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
		return s.substring(i);
	}

	/** The text without trailing blanks. */
	public static String trimRight(String s) {
		int i = s.length();
		while (i > 0 && Character.isWhitespace(s.charAt(i - 1))) {
			i--;
		}
		return s.substring(0, i);
	}
}
