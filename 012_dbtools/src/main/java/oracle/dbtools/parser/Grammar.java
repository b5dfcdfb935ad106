/*
 * Turns grammar-file text into a rule set: read loads and lexes the resource, parseGrammarFile
 * parses the tokens with a shared Earley parser built from a small grammar of grammar files, and
 * grammar walks the tree to collect one RuleTuple per alternative. The shared parser is created
 * once under the class lock and reused by every call. Empty rules are eliminated both from that
 * built-in grammar and from every set read, since the Earley parser takes no empty rules.
 */
package oracle.dbtools.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.arbori.util.Service;
import oracle.dbtools.parser.plsql.SyntaxError;

/**
 * Reads grammar files. A file is a list of rules, {@code head: alternative | alternative ;},
 * where an alternative is a list of symbols, possibly empty; terminals are quoted
 * ({@code 'SELECT'}), and comments are {@code /* ... *}{@code /}.
 */
public class Grammar {
	private static Earley grammarOfGrammars;

	private Grammar() {
	}

	private static synchronized Earley grammarOfGrammars() {
		// Synchronized on the class, so concurrent first callers build the parser once. The rule
		// alternative: (empty) lets a file hold 'a: ;' or 'a: b | ;'; elimination turns those into
		// non-empty variants before the parser sees them.
		if (grammarOfGrammars == null) {
			Set<RuleTuple> rules = new TreeSet<>();
			rules.add(new RuleTuple("grammar", new String[] { "rule" }));
			rules.add(new RuleTuple("grammar", new String[] { "grammar", "rule" }));
			rules.add(new RuleTuple("rule", new String[] { "identifier", "':'", "alternatives", "';'" }));
			rules.add(new RuleTuple("alternatives", new String[] { "alternative" }));
			rules.add(new RuleTuple("alternatives", new String[] { "alternatives", "'|'", "alternative" }));
			rules.add(new RuleTuple("alternative", new String[0]));
			rules.add(new RuleTuple("alternative", new String[] { "alternative", "symbol" }));
			rules.add(new RuleTuple("symbol", new String[] { "identifier" }));
			rules.add(new RuleTuple("symbol", new String[] { "string_literal" }));
			RuleTransforms.eliminateEmptyProductions(rules);
			grammarOfGrammars = new Earley(rules);
		}
		return grammarOfGrammars;
	}

	/** The text less every block from {@code open} to its matching {@code close}. */
	public static String removeNestedBlock(String text, String open, String close) {
		StringBuilder sb = new StringBuilder();
		int depth = 0;
		for (int i = 0; i < text.length();) {
			if (text.startsWith(open, i)) {
				depth++;
				i += open.length();
			} else if (0 < depth && text.startsWith(close, i)) {
				depth--;
				i += close.length();
			} else {
				if (depth == 0) {
					sb.append(text.charAt(i));
				}
				i++;
			}
		}
		return sb.toString();
	}

	/**
	 * The parse tree of a grammar file, given its tokens.
	 *
	 * @throws IllegalArgumentException where the file is not a list of rules
	 */
	public static ParseNode parseGrammarFile(List<LexerToken> src, String input) {
		Earley earley = grammarOfGrammars();
		Matrix matrix = new Matrix(earley);
		earley.parse(src, matrix);
		// The chart is checked against the root grammar, and any reported error carries its
		// detailed message into the exception.
		SyntaxError error = SyntaxError.checkSyntax(input, new String[] { "grammar" }, src, earley, matrix);
		if (error != null) {
			throw new IllegalArgumentException(error.getDetailedMessage());
		}
		return earley.forest(src, matrix);
	}

	/**
	 * The rules of a grammar file that ships next to the class, without empty rules.
	 */
	public static Set<RuleTuple> read(Class<?> type, String resource) throws IOException {
		String input = Service.readFile(type, resource);
		// Flags 41 are 1 + 8 + 32: block comments, double-quoted and single-quoted strings, so a
		// terminal such as 'SELECT' stays one token with its quotes, the form Earley recognizes as
		// a keyword.
		List<LexerToken> src = Lexer.parse(input, false, 41);
		Set<RuleTuple> rules = new TreeSet<>();
		grammar(parseGrammarFile(src, input), src, rules);
		RuleTransforms.eliminateEmptyProductions(rules);
		return rules;
	}

	/** Adds the rules of a parsed grammar file to the set. */
	public static void grammar(ParseNode root, List<LexerToken> src, Set<RuleTuple> rules) {
		for (ParseNode node : root.descendants()) {
			// Tokens after head and colon are read flat: a bare | or ; token closes the current
			// alternative, while a quoted '|' is one token with quotes and stays a symbol.
			// Example: a: b 'X' | ; gives a: b 'X' and an empty a, which read then drops.
			if (node.contains("rule")) {
				String head = src.get(node.from).content;
				List<String> rhs = new ArrayList<>();
				for (int i = node.from + 2; i < node.to; i++) {
					String symbol = src.get(i).content;
					if ("|".equals(symbol) || ";".equals(symbol)) {
						rules.add(new RuleTuple(head, rhs.toArray(new String[0])));
						rhs.clear();
					} else {
						rhs.add(symbol);
					}
				}
			}
		}
	}
}
