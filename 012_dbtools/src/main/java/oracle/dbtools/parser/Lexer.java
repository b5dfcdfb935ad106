/*
 * Scans left to right, choosing one token kind from the current character and the next, with
 * earlier branches winning: whitespace, block comment, line comment, q-quoted string, quoted
 * string, number, identifier, and otherwise a one-character operation. Every token records its
 * text and [begin, end) offsets and goes to whichever lists the caller supplied. The static parse
 * methods and doParse(String, boolean, int) only choose which lists to fill.
 */
package oracle.dbtools.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits text into tokens with their character positions. The flags choose what the language
 * has, by bit:
 * 1 block comments, 2 "--" line comments, 4 q-quoted strings (q'[...]'), 8 double-quoted
 * strings, 16 backquoted strings, 32 single-quoted strings, 128 "#" line comments.
 * Other bits are ignored. Operators are always one character each: "<=" is two tokens.
 */
public class Lexer {
	/** The flags of SQL and PL/SQL text. */
	static final int SQL = 1087;

	/** The functional tokens (no whitespace or comment) of SQL text. */
	public static List<LexerToken> parse(String input) {
		return parse(input, false, SQL);
	}

	public static List<LexerToken> parse(String input, boolean keepWhitespace, int flags) {
		return new Lexer().doParse(input, keepWhitespace, flags);
	}

	/**
	 * The tokens of the input; whitespace and comments are kept only when asked.
	 */
	public List<LexerToken> doParse(String input, boolean keepWhitespace, int flags) {
		List<LexerToken> ret = new ArrayList<>();
		if (keepWhitespace) {
			// With whitespace kept, tokens go to the all list, which also holds comments;
			// otherwise only functional tokens are collected.
			doParse(input, flags, "", null, ret, null);
		} else {
			doParse(input, flags, "", ret, null, null);
		}
		return ret;
	}

	/**
	 * Lexes the input into the lists given (each may be null): the functional tokens, all tokens,
	 * and the comments. The characters of {@code operators} are always one-character operators.
	 */
	public void doParse(String input, int flags, String operators, List<LexerToken> functional,
			List<LexerToken> all, List<LexerToken> comments) {
		int n = input.length();
		int i = 0;
		while (i < n) {
			char c = input.charAt(i);
			char next = i + 1 < n ? input.charAt(i + 1) : 0;
			int j;
			Token type;
			if (Character.isWhitespace(c)) {
				type = Token.WS;
				j = i + 1;
				while (j < n && Character.isWhitespace(input.charAt(j))) {
					j++;
				}
			} else if ((flags & 1) != 0 && c == '/' && next == '*') {
				type = Token.COMMENT;
				// An unclosed comment runs to the end of the input.
				j = input.indexOf("*/", i + 2);
				j = j < 0 ? n : j + 2;
			} else if ((flags & 2) != 0 && c == '-' && next == '-' || (flags & 128) != 0 && c == '#') {
				type = Token.LINE_COMMENT;
				// The newline is not part of the comment; it begins the following whitespace
				// token.
				j = input.indexOf('\n', i);
				j = j < 0 ? n : j;
			} else if ((flags & 4) != 0 && (c == 'q' || c == 'Q') && next == '\'' && i + 2 < n) {
				type = Token.QUOTED_STRING;
				char open = input.charAt(i + 2);
				// Bracket openers pair with their closer and any other character closes itself:
				// q'[it's]' ends at ]' and q'!a!' at !'.
				char close = open == '[' ? ']' : open == '(' ? ')' : open == '{' ? '}' : open == '<' ? '>' : open;
				j = input.indexOf(close + "'", i + 3);
				j = j < 0 ? n : j + 2;
			} else if (c == '\'' && (flags & 32) != 0 || c == '"' && (flags & 8) != 0 || c == '`' && (flags & 16) != 0) {
				type = c == '\'' ? Token.QUOTED_STRING : c == '"' ? Token.DQUOTED_STRING : Token.BQUOTED_STRING;
				j = i + 1;
				// A backslash skips the next character only in double-quoted strings; in every
				// kind a doubled quote continues the string, so 'it''s' is one token.
				while (j < n) {
					char d = input.charAt(j);
					if (d == '\\' && c == '"') {
						j += 2;
					} else if (d == c && j + 1 < n && input.charAt(j + 1) == c) {
						j += 2; // a doubled quote stands for the quote itself
					} else if (d == c) {
						break;
					} else {
						j++;
					}
				}
				// j sits on the closing quote, so one past it ends the token; min keeps an
				// unclosed string at n.
				j = Math.min(j + 1, n);
			} else if (Character.isDigit(c) || c == '.' && Character.isDigit(next)) {
				type = Token.DIGITS;
				j = digits(input, i);
				// A fraction needs a digit after the dot and an exponent a digit after e and its
				// optional sign: 1.5e-3 is one token, while 1.x gives 1, . and x, and 2e gives 2
				// and e.
				if (j < n && input.charAt(j) == '.' && j + 1 < n && Character.isDigit(input.charAt(j + 1))) {
					j = digits(input, j + 1);
				}
				if (j + 1 < n && (input.charAt(j) == 'e' || input.charAt(j) == 'E')) {
					int k = j + 1 < n && (input.charAt(j + 1) == '+' || input.charAt(j + 1) == '-') ? j + 2 : j + 1;
					if (k < n && Character.isDigit(input.charAt(k))) {
						j = digits(input, k);
					}
				}
			} else if (Character.isLetter(c) || c == '_') {
				type = Token.IDENTIFIER;
				j = i + 1;
				while (j < n && isIdentifierPart(input.charAt(j), operators)) {
					j++;
				}
			} else {
				type = Token.OPERATION;
				j = i + 1;
			}
			LexerToken token = new LexerToken(input.substring(i, j), i, j, type);
			if (all != null) {
				all.add(token);
			}
			// Comments never reach the functional list, and whitespace reaches only all.
			if (type == Token.COMMENT || type == Token.LINE_COMMENT) {
				if (comments != null) {
					comments.add(token);
				}
			} else if (type != Token.WS && functional != null) {
				functional.add(token);
			}
			i = j;
		}
	}

	private static int digits(String input, int i) {
		while (i < input.length() && Character.isDigit(input.charAt(i))) {
			i++;
		}
		return i;
	}

	private static boolean isIdentifierPart(char c, String operators) {
		// $ and # continue an identifier unless listed in operators: a$b is one token, but with
		// operators "$" it is a, $ and b.
		return Character.isLetterOrDigit(c) || c == '_' || (c == '$' || c == '#') && operators.indexOf(c) < 0;
	}
}
