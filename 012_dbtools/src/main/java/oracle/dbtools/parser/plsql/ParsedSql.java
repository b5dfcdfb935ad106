/*
 * Parses SQL, PL/SQL and SQL*Plus text with SqlEarley: getSrc lexes the input once, and parse
 * builds an Earley matrix and parse forest, with both results cached behind synchronized methods.
 * contains searches the tree for a grammar symbol, and it also reparses the string literal of an
 * execute immediate statement as its own ParsedSql. Static helpers run a partial-recognizer
 * grammar to classify a fragment as SQL, PL/SQL or SQL*Plus, and to cut out SELECT statements
 * embedded in text. main runs self-checks on contains.
 */
package oracle.dbtools.parser.plsql;

import java.util.LinkedList;
import java.util.List;

import oracle.dbtools.parser.Cell;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.Parser;
import oracle.dbtools.parser.ParsingCancelled;
import oracle.dbtools.parser.Visual;

public class ParsedSql extends Parsed {

	/** Calls the constructor ParsedSql(input, false). */
	public ParsedSql(String input) {
		this(input,false);
	}

	/**
	 * The flag picks the partial-recognizer grammar over the full one; either way the start symbol
	 * is sql_statements.
	 */
	public ParsedSql(String input, boolean partialRecognizer) {
		super(input, partialRecognizer ? SqlEarley.partialRecognizer() : SqlEarley.getInstance(), "sql_statements");
		lexer = new Lexer();
	}

	@Override
	public synchronized List<LexerToken> getSrc() {
		if (src != null)
			return src;
		src = lexer.doParse( input, false, 1087 );
		return src;
	}

	/**
	 * The tree is built once and then returned from the cache; the parse starts from the token
	 * list that getSrc provides.
	 */
	public synchronized ParseNode parse() {
		if ( earley == null )
			throw new AssertionError("earley == null" );
		if ( root != null )
			return root;
		getSrc();
		Visual visual = null;
		if ( debug )
			visual = new Visual( src, earley );
		matrix = new Matrix( earley );
		try {
			((SqlEarley)earley).doParse( src, matrix );
		} catch ( ParsingCancelled e ) {
			// Clearing src makes the next getSrc call lex the input again, and the cancellation is
			// reported as an AssertionError.
			src = null;
			throw new AssertionError("getSrc(): parse cancelled" );
		}
		if ( debug )
			visual.draw( matrix );
		root = earley.forest( src, matrix );
		return root;
	}

	@Override
	public synchronized ParseNode getRoot() {
		// Every call goes through parse, so the first call lexes and parses, and later calls
		// return the cached tree.
		return parse();
	}

	public boolean contains( String symbol ) {
		for ( ParseNode desc : getRoot().descendants() ) {
			if ( desc.contains( symbol ) )
				return true;
			// The string literal of an execute immediate statement is parsed as nested SQL.
			if ( desc.contains( "string_literal" ) && desc.parent() != null ) {
				if ( desc.parent().contains( "exec_immediate_statement" ) ) {
					// desc.to is exclusive, so this takes the characters from just after the first
					// token's first character to just before the last token's last character,
					// dropping the quotes; 'drop materialized view x' becomes drop materialized
					// view x.
					String ddl = getInput().substring( getSrc().get( desc.from ).begin + 1, getSrc().get( desc.to - 1 ).end - 1 );
					ParsedSql parsed = new ParsedSql( ddl );
					boolean ret = parsed.contains( symbol ); // !! recursion !!
					if ( ret )
						return ret;
				}
			}
		}
		return false;
	}

	public enum Language { SQL, PLSQL, SQLPLUS }

	/**
	 * Lexes and parses the text with the partial recognizer, reads one symbol from the bottom of
	 * column 0, and maps it to a Language; empty input throws.
	 */
	public static Language partialRecognize( String input ) {
		List<LexerToken> src = Lexer.parse( input );
		if ( src.size() == 0 )
			throw new AssertionError( "empty input: `" + input + "`");
		SqlEarley earley = partialRecognizer;
		Matrix matrix = new Matrix( earley );
		earley.parse( src, matrix );
		int symbol = leftBottomSymbol( matrix );
		return crawlRulesDependency( symbol );
	}

	/**
	 * Declared before the symbol ids below, which are looked up in it, because static initializers
	 * run in source order.
	 */
	static SqlEarley partialRecognizer = SqlEarley.partialRecognizer();

	// Scans column 0 from the last row upwards and returns the head symbol
	// of the best advanced rule found there.

	private static int leftBottomSymbol( Matrix matrix ) {
		rows:
		for ( int i = matrix.lastY(); 0 < i; i-- ) {
			Cell cell = matrix.get( 0, i );
			if ( cell == null )
				continue;
			// picking up the rule
			{
				int bestRule = 0;
				int advanced = 0;
				for ( int j = 0; j < cell.size(); j++ ) {
					int rule = cell.getRule( j );
					int pos = cell.getPosition( j );
					Parser.Tuple tuple = partialRecognizer.rules[ rule ];
					// A completed item always replaces the current best, and otherwise a further
					// dot position wins; positions 1, 3, 2 keep the rule at position 3.
					if ( advanced < pos || pos == tuple.rhs.length ) {
						bestRule = rule;
						advanced = pos;
					}
					if ( pos == tuple.rhs.length ) {
						if ( tuple.head == partialRecognizer.sql_statements || tuple.head == sql_statement
								|| tuple.head == library_unit )
							continue rows;	// a completed generic statement rule: look for a better fit
						return tuple.head;
					}
				}
				// No completed item was found in this cell, so the head of the most advanced rule
				// is taken.
				Parser.Tuple tuple = partialRecognizer.rules[ bestRule ];
				return tuple.head;
			}
		}
		// Reached when every examined cell is empty or each completed rule found has a generic
		// head.
		throw new AssertionError( "all empty cells?" );
	}

	static int library_unit = partialRecognizer.getSymbol( "library_unit" );
	static int create_plsql = partialRecognizer.getSymbol( "create_plsql" );
	static int call_statement = partialRecognizer.getSymbol( "call_statement" );
	static int sqlplus_command = partialRecognizer.getSymbol( "sqlplus_command" );
	static int sql_statement = partialRecognizer.getSymbol( "sql_statement" );
	static int sql_stmt = partialRecognizer.getSymbol( "sql_stmt" );
	static int unlabeled_nonblock_stmt = partialRecognizer.getSymbol( "unlabeled_nonblock_stmt" );

	// Follows rules whose first right-hand symbol is the given one until a known statement symbol is reached.
	private static Language crawlRulesDependency( int symbol ) {
		if ( symbol == sql_stmt ) // non terminal
			return Language.SQL;
		if ( symbol == create_plsql || symbol == call_statement || symbol == unlabeled_nonblock_stmt )
			// non terminals
			return Language.PLSQL;
		if ( symbol == sqlplus_command ) // non terminal
			return Language.SQLPLUS;
		if ( symbol == sql_statement )
			return Language.SQL;
		// Moves up through rules whose first right-hand symbol is this one, skipping rules whose
		// head repeats that symbol; a failed path's AssertionError is caught so the next rule can
		// be tried.
		for ( int i = 0; i < SqlEarley.getInstance().rules.length; i++ ) {
			Parser.Tuple tuple = SqlEarley.getInstance().rules[ i ];
			if ( tuple.head != tuple.rhs[ 0 ] ) {
				if ( tuple.rhs[ 0 ] == symbol ) {
					try {
						return crawlRulesDependency( tuple.head );
					} catch ( AssertionError e ) {
					}
				}
			}
		}
		throw new AssertionError( "failed to follow dependency chain for "
				+ SqlEarley.getInstance().allSymbols[ symbol ] );
	}

	public static void main( String[] args ) throws Exception {

		// Each check throws on a mismatch, so the summary line prints only after all four pass.
		test( "begin\n execute immediate 'drop materialized view x';end;", true );

		test( "drop materialized view x", true );

		test( "begin\n execute immediate 'create table x ( i integer );end;", false );

		test( "create table x ( i integer );", false );

		System.out.println( "4 tests are OK" );
	}

	private static void test( String input, Language cmp ) {
		if ( partialRecognize( input ) != cmp )
			System.out.println( "**** Failed on\n" + input + "\nRecognized " + partialRecognize( input ) );
		else
			System.out.println( input + " -- OK" );
	}

	private static boolean test( String input, boolean expected ) {
		// The symbol searched for is the quoted DROP keyword, not a grammar nonterminal.
		boolean cmp = new ParsedSql( input ).contains( "'DROP'" );
		if ( cmp != expected )
			throw new AssertionError( input + "\n expected = " + expected + "\n actual = " + cmp );
		return true;
	}

	/**
	 * On each SELECT token, case-insensitive, the end token index is found and the source slice is
	 * copied; scanning resumes at that index, and a -1 ends the scan.
	 */
	public static String[] embeddedSelects( String input ) {
		List<LexerToken> src = Lexer.parse( input );
		List<String> ret = new LinkedList<String>();
		for ( int pos = 0; pos < src.size(); ) {
			LexerToken candidate = src.get( pos );
			if ( "SELECT".equals( candidate.content.toUpperCase() ) ) {
				int begin = pos;
				pos = embeddedSelectEndPos( src, begin );
				if ( pos == -1 )
					break;
				ret.add( input.substring( src.get( begin ).begin, src.get( pos - 1 ).end ) );
			}
			else
				pos++;
		}
		return ret.toArray( new String[ 0 ] );
	}

	/**
	 * The parse covers the suffix from startPos, so select.to, which is relative to it, is shifted
	 * by startPos to give the exclusive end index in input.
	 */
	public static int embeddedSelectEndPos( List<LexerToken> input, int startPos ) {
		List<LexerToken> src = input.subList( startPos, input.size() );
		SqlEarley earley = SqlEarley.partialRecognizer();
		Matrix matrix = new Matrix( earley );
		earley.parse( src, matrix );
		ParseNode root = earley.forest( src, matrix );
		ParseNode select = firstSelect( root );
		if ( select != null )
			return startPos + select.to;
		else
			return -1;
	}

	// Descends along the first child until a "select" node is found.
	private static ParseNode firstSelect( ParseNode node ) {
		if ( node.contains( "select" ) )
			return node;
		// The loop returns on its first pass, so only the first child is followed, and a node with
		// no children yields null.
		for ( ParseNode child : node.children() )
			return firstSelect( child );
		return null;
	}
}
