/*
 * An Arbori program over SQL. The constructor compiles the text with the SqlEarley instance as its
 * target. run parses the SQL as sql_statements and evaluates every query, returning results keyed
 * by query name.
 */
package oracle.dbtools.arbori;

import java.util.Map;

import javax.script.ScriptEngine;

import oracle.arbori.scripting.GlobalMap;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.plsql.SqlEarley;

/**
 * An Arbori program over SQL text. Stand-in: the Arbori stand-in has no actions, so the script
 * engine and globals given for them are not used.
 */
public class SqlProgram extends Program {

	/**
	 * Compiles the program; {@code language}, {@code engine}, {@code globals} and {@code debug}
	 * are for script actions, which the stand-in does not have.
	 */
	public SqlProgram(String program, String language, ScriptEngine engine, GlobalMap globals, boolean debug)
			throws Exception {
		super(SqlEarley.getInstance());
		// A malformed program fails here with IllegalArgumentException, before any SQL is run.
		compile(program);
	}

	/** Runs the program over the SQL text; {@code actionName} names its actions in messages. */
	public Map<String, MaterializedPredicate> run(String sql, Object callback, String actionName) throws Exception {
		return eval(new Parsed(sql, SqlEarley.getInstance(), "sql_statements"), callback);
	}
}
