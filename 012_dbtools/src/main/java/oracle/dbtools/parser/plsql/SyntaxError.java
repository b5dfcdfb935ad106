package oracle.dbtools.parser.plsql;

import java.util.List;
import java.util.TreeSet;

import oracle.dbtools.parser.Cell;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.Parser;
import oracle.dbtools.parser.ParsingCancelled;

/**
 * Where a text does not parse: the first token the parser could not take (or the end of the
 * text), its line and column, and the terminals it expected there.
 */
public class SyntaxError {
	/** The line and column of the error, from 1. */
	public final int line;
	public final int column;
	/** The line of the text with the error, and a caret under the error. */
	public final String code;
	public final String marker;
	private final String[] suggestions;

	private SyntaxError(String input, int offset, String[] suggestions) {
		int lineStart = input.lastIndexOf('\n', offset - 1) + 1;
		int lineEnd = input.indexOf('\n', offset);
		this.line = (int) input.substring(0, lineStart).chars().filter(c -> c == '\n').count() + 1;
		this.column = offset - lineStart + 1;
		this.code = input.substring(lineStart, lineEnd < 0 ? input.length() : lineEnd);
		this.marker = " ".repeat(column - 1) + "^";
		this.suggestions = suggestions;
	}

	public String[] getSuggestions() {
		return suggestions;
	}

	public String getDetailedMessage() {
		return "Syntax error at line " + line + ", column " + column + ":\n" + code + "\n" + marker
				+ "\nExpected: " + String.join(", ", suggestions);
	}

	/**
	 * Null where the parsed tokens are one of the root symbols; else the error.
	 */
	public static SyntaxError checkSyntax(String input, String[] roots, List<LexerToken> src, Earley earley,
			Matrix matrix) {
		int n = src.size();
		Cell whole = matrix.get(0, n);
		for (int i = 0; 0 < n && whole != null && i < whole.size(); i++) {
			Parser.Tuple t = earley.rules[whole.getRule(i)];
			for (String root : roots) {
				if (t.head == earley.getSymbol(root) && t.rhs.length == whole.getPosition(i)) {
					return null;
				}
			}
		}
		if (n == 0) {
			return null;
		}
		int y = matrix.lastY();
		TreeSet<String> expected = new TreeSet<>();
		for (int x = 0; x <= y; x++) {
			Cell cell = matrix.get(x, y);
			for (int i = 0; cell != null && i < cell.size(); i++) {
				int[] rhs = earley.rules[cell.getRule(i)].rhs;
				int pos = cell.getPosition(i);
				if (pos < rhs.length && isTerminal(earley, rhs[pos])) {
					expected.add(earley.allSymbols[rhs[pos]]);
				}
			}
		}
		return new SyntaxError(input, y < n ? src.get(y).begin : input.length(), expected.toArray(new String[0]));
	}

	private static boolean isTerminal(Earley earley, int symbol) {
		for (Parser.Tuple t : earley.rules) {
			if (t.head == symbol) {
				return false;
			}
		}
		return true;
	}

	/** Null where the text is a list of statements of the SQL stand-in grammar; else the error. */
	public static SyntaxError checkSQLQuerySyntax(String sql) throws ParsingCancelled {
		List<LexerToken> src = Lexer.parse(sql);
		SqlEarley earley = SqlEarley.getInstance();
		Matrix matrix = new Matrix(earley);
		earley.doParse(src, matrix);
		return checkSyntax(sql, new String[] { "sql_statements" }, src, earley, matrix);
	}
}
