/*
 * Finds the named binds of a SQL or PL/SQL text by scanning it once, character by character, when
 * the object is built. Each match is kept with its name and its offsets. The scanner jumps over
 * q-quoted literals, single- and double-quoted text, and line and block comments, so colons inside
 * them are never taken as binds. Statement uses these occurrences both to put JDBC placeholders in
 * place of declared binds and to number their positions, so both see exactly the same binds.
 */
package oracle.dbtools.common.stmt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The named binds (<code>:name</code>) of a SQL or PL/SQL text. Text inside quotes, quoted
 * identifiers, q-quoted literals and comments is skipped, as are assignments (<code>:=</code>)
 * and casts (<code>::</code>).
 */
public final class NamedBinds {
	/**
	 * Fixed at construction and kept in text order; the later methods only read it.
	 */
	private final List<Occurrence> occurrences;
	private final String text;

	public NamedBinds(CharSequence text) {
		// A null text is treated as empty, which gives no binds at all.
		this.text = text == null ? "" : text.toString();
		this.occurrences = Collections.unmodifiableList(scan(this.text));
	}

	/**
	 * @return the distinct bind names, in order of first use
	 */
	public List<String> parameters() {
		Set<String> names = new LinkedHashSet<>();
		for (Occurrence occurrence : occurrences) {
			names.add(occurrence.name);
		}
		return new ArrayList<>(names);
	}

	/**
	 * @return every use of a bind, in text order
	 */
	public List<Occurrence> occurrences() {
		return occurrences;
	}

	public String text() {
		return text;
	}

	@Override
	public String toString() {
		return parameters().toString();
	}

	/**
	 * A use of a bind: its name and where the colon and the end of the name are in the text.
	 */
	public static final class Occurrence {
		private final int end;
		private final String name;
		private final int start;

		Occurrence(String name, int start, int end) {
			this.name = name;
			this.start = start;
			this.end = end;
		}

		public int end() {
			return end;
		}

		public String name() {
			return name;
		}

		public int start() {
			return start;
		}
	}

	private static List<Occurrence> scan(String s) {
		List<Occurrence> found = new ArrayList<>();
		int n = s.length();
		int i = 0;
		while (i < n) {
			char c = s.charAt(i);
			// The q must not follow an identifier character, so in xq'a' the q belongs to a word
			// and the quote is skipped as a plain literal instead. The check i + 2 < n ensures a
			// delimiter character exists after the quote.
			if ((c == 'q' || c == 'Q') && i + 2 < n && s.charAt(i + 1) == '\'' && !identifierPart(s, i - 1)) {
				i = skipQQuote(s, i + 2);
			} else if (c == '\'') {
				i = skipTo(s, i + 1, '\'');
			} else if (c == '"') {
				i = skipTo(s, i + 1, '"');
			} else if (c == '-' && i + 1 < n && s.charAt(i + 1) == '-') {
				// A line comment runs up to and including the newline; without a newline it runs
				// to the end of the text.
				int eol = s.indexOf('\n', i);
				i = eol < 0 ? n : eol + 1;
			} else if (c == '/' && i + 1 < n && s.charAt(i + 1) == '*') {
				int close = s.indexOf("*/", i + 2);
				i = close < 0 ? n : close + 2;
			} else if (c == ':') {
				// The colons of := and ::, and a colon that directly follows another colon, are
				// not binds, and the scan moves past two characters.
				if (i + 1 < n && (s.charAt(i + 1) == '=' || s.charAt(i + 1) == ':') || (i > 0 && s.charAt(i - 1) == ':')) {
					i += 2;
					continue;
				}
				int j = i + 1;
				// A bind name must start with a letter, so a colon followed by a digit or a blank,
				// as in :1, moves the scan one character on without a match.
				if (j < n && Character.isLetter(s.charAt(j))) {
					// In "where id = :emp_id;" the name stops before the semicolon and gives
					// emp_id, with start at the colon and end just past the d.
					while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_' || s.charAt(j) == '$' || s.charAt(j) == '#')) {
						j++;
					}
					// The start is the colon itself and the end is exclusive, so text from start
					// to end is exactly ":name", which is the span encode replaces.
					found.add(new Occurrence(s.substring(i + 1, j), i, j));
				}
				i = j;
			} else {
				i++;
			}
		}
		return found;
	}

	/**
	 * Index -1, just before the start of the text, counts as having no identifier character before
	 * it.
	 */
	private static boolean identifierPart(String s, int index) {
		if (index < 0) {
			return false;
		}
		char c = s.charAt(index);
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}

	/**
	 * Doubled quotes inside a literal stay inside it.
	 */
	private static int skipTo(String s, int from, char quote) {
		int i = from;
		while (i < s.length()) {
			if (s.charAt(i) == quote) {
				// In 'it''s' the doubled quote is stepped over as a pair and the literal ends at
				// the last quote, returning the index after it; an unclosed literal skips to the
				// end of the text.
				if (i + 1 < s.length() && s.charAt(i + 1) == quote) {
					i += 2;
					continue;
				}
				return i + 1;
			}
			i++;
		}
		return s.length();
	}

	/**
	 * q'[...]' style literals, closed by the matching delimiter followed by a quote.
	 */
	private static int skipQQuote(String s, int delimiterIndex) {
		char open = s.charAt(delimiterIndex);
		char close;
		switch (open) {
		case '[':
			close = ']';
			break;
		case '{':
			close = '}';
			break;
		case '(':
			close = ')';
			break;
		case '<':
			close = '>';
			break;
		default:
			close = open;
			break;
		}
		// For q'[a]' the search looks for "]'" and returns the index after that quote; brackets of
		// other kinds close with their partner, any other delimiter closes with itself, and
		// without a closer the rest of the text is skipped.
		int end = s.indexOf(close + "'", delimiterIndex + 1);
		return end < 0 ? s.length() : end + 2;
	}
}
