/*
 * Builds the SQL parsers from sql.grammar, one per root symbol: getInstance parses statement
 * lists, partialRecognizer a single statement. Each is made once, lazily and under the class lock,
 * and each reads the grammar on its own. Both keep the reserved words out of identifier positions,
 * and doParse runs the chart column by column so that an interrupted thread stops it.
 */
package oracle.dbtools.parser.plsql;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.Grammar;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParsingCancelled;
import oracle.dbtools.parser.RuleTuple;

/**
 * The SQL and PL/SQL parser. Stand-in grammar: sql.grammar holds only a small part of SQL and
 * PL/SQL, the rules that the callers name (see its top); other statements do not parse.
 */
public class SqlEarley extends Earley {
	private static SqlEarley instance;
	private static SqlEarley partialRecognizer;
	public final int sql_statements;

	private SqlEarley(Set<RuleTuple> rules, String root) {
		super(rules);
		sql_statements = getSymbol("sql_statements");
		// Sets the roots that column 0 predicts to the single root given; the two instances differ
		// only here.
		roots = Set.of(getSymbol(root));
		// The reserved set already exists here, because field initializers run after the
		// superclass constructor and before this body.
		for (String word : RESERVED) {
			reserved.add(getSymbol(word));
		}
	}

	/** The reserved words of SQL that the grammar has as keywords: never an identifier. */
	private static final String[] RESERVED = { "ALL", "AND", "AS", "ASC", "BY", "CHECK", "COLUMN", "CREATE", "DEFAULT",
			"DELETE", "DESC", "DISTINCT", "DROP", "EXISTS", "FROM", "GROUP", "IMMEDIATE", "IN", "INDEX", "INSERT",
			"INTERSECT", "INTO", "IS", "LIKE", "MINUS", "NOT", "NULL", "ON", "OPTION", "OR", "ORDER", "SELECT", "SET",
			"SYNONYM", "TABLE", "TRIGGER", "UNION", "UNIQUE", "UPDATE", "VALUES", "VIEW", "WHERE", "WITH" };
	private final Set<Integer> reserved = new HashSet<>();

	@Override
	protected boolean isIdentifier(int y, List<LexerToken> src, int symbol, Integer suspect) {
		// A token whose suspect is one of the reserved symbols never fills an identifier slot, so
		// the second FROM in select a from from t cannot stand as a name.
		return !reserved.contains(suspect) && super.isIdentifier(y, src, symbol, suspect);
	}

	/** The parser of lists of statements: column 0 predicts sql_statements. */
	public static synchronized SqlEarley getInstance() {
		if (instance == null) {
			instance = read("sql_statements");
		}
		return instance;
	}

	/**
	 * The parser that recognizes statement beginnings: column 0 predicts one sql_statement, so a
	 * chart holds the statement that the text begins with, as far as it goes.
	 */
	public static synchronized SqlEarley partialRecognizer() {
		if (partialRecognizer == null) {
			partialRecognizer = read("sql_statement");
		}
		return partialRecognizer;
	}

	private static SqlEarley read(String root) {
		try {
			return new SqlEarley(Grammar.read(SqlEarley.class, "sql.grammar"), root);
		} catch (IOException e) {
			// Wrapped so that the getters declare no checked exception; the field stays null and
			// the next call reads the grammar again.
			throw new UncheckedIOException(e);
		}
	}

	/** Parses as {@link #parse} does, and stops when the thread is interrupted. */
	public void doParse(List<LexerToken> src, Matrix m) throws ParsingCancelled {
		for (int y = 0;; y++) {
			// Thread.interrupted clears the flag as it tests it, so a cancelled parse does not
			// leave the thread marked interrupted; the check runs once per column.
			if (Thread.interrupted()) {
				throw new ParsingCancelled();
			}
			// The only exit besides cancellation is column returning false.
			if (!column(src, m, y)) {
				return;
			}
		}
	}
}
