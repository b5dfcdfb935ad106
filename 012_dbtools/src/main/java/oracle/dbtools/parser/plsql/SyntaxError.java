/*
 * Locates a parse failure in an Earley chart and phrases it. checkSyntax accepts when the
 * full-span cell holds a finished root item or the text has no tokens. Otherwise it walks the
 * columns, tracking which symbols the roots wait for, until it finds a column that no
 * root-descended item reaches, and reports the token there with the terminals waited for. The
 * private constructor turns that character offset into a line, a column, the line's text and a
 * caret.
 */
package oracle.dbtools.parser.plsql;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.parser.Cell;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.Parser;
import oracle.dbtools.parser.ParsingCancelled;

/**
 * Where a text does not parse: the first token the root symbols could not take (or the end of
 * the text), its line and column, and the terminals they expected there.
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
		// lastIndexOf from offset minus one finds the newline before the error; when there is
		// none, or the offset is 0, it gives minus one and the line starts at 0.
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
				// An item counts only if its head is a root and its dot is past the last symbol,
				// so it covers all n tokens completely.
				if (t.head == earley.getSymbol(root) && t.rhs.length == whole.getPosition(i)) {
					return null;
				}
			}
		}
		if (n == 0) {
			return null;
		}
		// The symbols that the roots wait for at each column: the roots at column 0, then the next
		// symbol of each item of a rule waited for where it began. The roots stop at the last column
		// that such an item reaches.
		List<Set<Integer>> waits = new ArrayList<>();
		for (int y = 0; y <= n; y++) {
			Set<Integer> waiting = new HashSet<>();
			for (int r = 0; y == 0 && r < roots.length; r++) {
				waiting.add(earley.getSymbol(roots[r]));
			}
			boolean reached = y == 0;
			for (boolean more = true; more;) {
				more = false;
				for (int x = 0; x <= y; x++) {
					Cell cell = matrix.get(x, y);
					for (int i = 0; cell != null && i < cell.size(); i++) {
						Parser.Tuple t = earley.rules[cell.getRule(i)];
						int pos = cell.getPosition(i);
						// An item counts when its head was waited for at its start column. Its
						// next symbol, if any, becomes waited for here, and because the current
						// column's set grows while it is read, the pass repeats until nothing new
						// is added.
						if ((x < y ? waits.get(x) : waiting).contains(t.head)) {
							// Only an item begun in an earlier column proves that the roots
							// reached this column; predictions made here do not.
							reached |= x < y;
							more |= pos < t.rhs.length && waiting.add(t.rhs[pos]);
						}
					}
				}
			}
			if (!reached) {
				break;
			}
			waits.add(waiting);
		}
		// The last column reached is the error point: in select * form emp it is 2, the token form
		// at offset 9, column 10.
		int y = waits.size() - 1;
		TreeSet<String> expected = new TreeSet<>();
		for (int symbol : waits.get(y)) {
			if (isTerminal(earley, symbol)) {
				expected.add(earley.allSymbols[symbol]);
			}
		}
		// Past the last token, the error sits at the end of the input.
		return new SyntaxError(input, y < n ? src.get(y).begin : input.length(), expected.toArray(new String[0]));
	}

	private static boolean isTerminal(Earley earley, int symbol) {
		// A symbol that no rule defines counts as terminal, token categories such as identifier
		// included; each call scans all the rules.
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
