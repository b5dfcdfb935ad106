/*
 * Immutable value of one token, plus static entry points that hand lexing to Lexer. Offsets index
 * the lexed string with end exclusive, so content equals input.substring(begin, end).
 */
package oracle.dbtools.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * A token of the input: its text, its kind and its character offsets [begin, end).
 */
public class LexerToken {
	public final String content;
	public final int begin;
	public final int end;
	public final Token type;

	public LexerToken(String content, int begin, int end, Token type) {
		this.content = content;
		this.begin = begin;
		this.end = end;
		this.type = type;
	}

	/** The functional tokens of SQL text. */
	public static List<LexerToken> parse(String input) {
		return Lexer.parse(input);
	}

	/** See {@link Lexer#doParse(String, boolean, int)}. */
	public static List<LexerToken> parse(String input, boolean keepWhitespace, int flags) {
		return Lexer.parse(input, keepWhitespace, flags);
	}

	/**
	 * The functional tokens, with the characters of {@code operators} always lexed as one-character
	 * operators, never as part of an identifier.
	 */
	public static List<LexerToken> parse(String input, String operators, int flags) {
		// Only the functional list is filled; whitespace and comments are dropped.
		List<LexerToken> ret = new ArrayList<>();
		new Lexer().doParse(input, flags, operators, ret, null, null);
		return ret;
	}

	public static void print(List<LexerToken> src) {
		for (int i = 0; i < src.size(); i++) {
			System.out.println(i + " " + src.get(i));
		}
	}

	@Override
	public String toString() {
		// Example: an identifier abc at offsets 4 to 7 prints as abc IDENTIFIER [4,7).
		return content + " " + type + " [" + begin + "," + end + ")";
	}
}
