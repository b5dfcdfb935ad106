/*
 * Builds one JavaScript Earley parser on first request, from js.grammar, and changes how tokens
 * match grammar symbols. getInstance is synchronized, so concurrent first calls share one
 * instance. If reading the grammar fails, the IOException reaches the caller, the field stays null
 * and the next call tries again.
 */
package oracle.dbtools.parser.js;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.Grammar;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.RuleTuple;
import oracle.dbtools.parser.Token;

/**
 * The JavaScript parser. Stand-in grammar: js.grammar holds only the declarations, calls and
 * member accesses that Variables reads (see its top).
 */
public class JavaScript extends Earley {
	private static JavaScript instance;
	private final int stringLiteral;

	private JavaScript(Set<RuleTuple> rules) {
		super(rules, true);
		stringLiteral = getSymbol("StringLiteral");
	}

	public static synchronized JavaScript getInstance() throws IOException {
		if (instance == null) {
			instance = new JavaScript(Grammar.read(JavaScript.class, "js.grammar"));
		}
		return instance;
	}

	/** Quoted strings, single or double, are StringLiteral, never identifiers. */
	@Override
	protected boolean isIdentifier(int y, List<LexerToken> src, int symbol, Integer suspect) {
		// Quoted tokens match StringLiteral with no further check; identifiers need a null suspect
		// and the base test; digits need the base test; every other token kind matches nothing.
		Token type = src.get(y).type;
		return symbol == stringLiteral && (type == Token.QUOTED_STRING || type == Token.DQUOTED_STRING)
				|| type == Token.IDENTIFIER && suspect == null && super.isIdentifier(y, src, symbol, suspect)
				|| type == Token.DIGITS && super.isIdentifier(y, src, symbol, suspect);
	}
}
