/*
 * Lazily lexes and parses one text: getSrc lexes on first use unless tokens were given, and
 * getRoot builds the chart and tree once and caches both. Both methods are synchronized on the
 * instance, so concurrent callers share one parse. matrix keeps the chart that tree was read from.
 */
package oracle.dbtools.parser;

import java.util.List;

/**
 * A text with its tokens and its parse tree, parsed when the tree is first asked for.
 */
public class Parsed {
	protected String input;
	protected List<LexerToken> src;
	protected Earley earley;
	/** The symbol the whole text is read as, or null for the parser's own choice. */
	protected String rootSymbol;
	protected ParseNode root;
	protected Matrix matrix;
	protected boolean debug;
	protected Lexer lexer;

	public Parsed(String input, List<LexerToken> src, Earley earley, String rootSymbol) {
		this.input = input;
		this.src = src;
		this.earley = earley;
		this.rootSymbol = rootSymbol;
	}

	/** The text is lexed as SQL. */
	public Parsed(String input, Earley earley, String rootSymbol) {
		this(input, null, earley, rootSymbol);
	}

	public String getInput() {
		return input;
	}

	public Earley getEarley() {
		return earley;
	}

	public synchronized List<LexerToken> getSrc() {
		if (src == null) {
			src = Lexer.parse(input);
		}
		return src;
	}

	/**
	 * The tree of the whole text as the root symbol where it parses so; else the parser's
	 * forest.
	 */
	public synchronized ParseNode getRoot() {
		if (root == null) {
			List<LexerToken> tokens = getSrc();
			matrix = new Matrix(earley);
			earley.parse(tokens, matrix);
			// A null or unknown root symbol gives -1 and falls through to forest, as does a text
			// the symbol does not cover whole; forest then returns any complete parse of all
			// tokens or the partial forest.
			int symbol = rootSymbol == null ? -1 : earley.getSymbol(rootSymbol);
			root = 0 <= symbol && earley.completes(matrix.get(0, tokens.size()), symbol)
					? earley.symbolTree(tokens, matrix, 0, tokens.size(), symbol)
					: earley.forest(tokens, matrix);
		}
		return root;
	}
}
