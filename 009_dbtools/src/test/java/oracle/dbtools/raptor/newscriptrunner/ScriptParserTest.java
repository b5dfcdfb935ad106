/*
 * Feeds scripts to ScriptParser and pulls commands with next until it returns null, checking each
 * command's text, type, subtype and 0-based start and end lines.
 */
package oracle.dbtools.raptor.newscriptrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtSubType;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtType;

class ScriptParserTest {

	@Test
	void splitsScriptIntoCommandsWithTheirLines() throws IOException {
		List<ISQLCommand> commands = parse(String.join("\n",
				"-- a comment",
				"set define off",
				"prompt one -",
				"two",
				"select ';' as x, q'[a;b]' from dual; insert into t",
				"values (1)",
				"/",
				"create or replace",
				"procedure p is",
				"begin",
				"  null;",
				"end;",
				"/",
				"",
				"alter pluggable database pdb1 open"));
		// A '-' at line end joins the next line, leaving two spaces; semicolons inside quotes and
		// q'[...]' don't split; a ';' ends a statement even mid-line; '/' ends a statement and
		// stays out of its text; a PL/SQL block keeps its closing end; and a last statement needs
		// no terminator.
		assertEquals(List.of("-- a comment", "set define off", "prompt one  two", "select ';' as x, q'[a;b]' from dual",
				"insert into t\nvalues (1)", "create or replace\nprocedure p is\nbegin\n  null;\nend;", "alter pluggable database pdb1 open"),
				texts(commands));
		assertEquals(List.of(StmtType.G_C_COMMENT, StmtType.G_C_SQLPLUS, StmtType.G_C_SQLPLUS, StmtType.G_C_SQL, StmtType.G_C_SQL,
				StmtType.G_C_PLSQL, StmtType.G_C_SQL), types(commands));
		assertEquals(StmtSubType.G_S_SET_DEFINE, commands.get(1).getStmtSubType());
		assertEquals(StmtSubType.G_S_INSERT, commands.get(4).getStmtSubType());
		assertEquals(4, commands.get(4).getStartLine());
		assertEquals(5, commands.get(4).getEndLine());
		assertEquals(7, commands.get(5).getStartLine());
		assertEquals(11, commands.get(5).getEndLine());
		assertEquals(14, commands.get(6).getStartLine());
	}

	@Test
	void setTransactionIsSqlNotSqlPlus() throws IOException {
		// Though it begins with set, set transaction is typed as SQL, not as a SQL*Plus set
		// command.
		ISQLCommand cmd = new ScriptParser("set transaction read only;").next();
		assertEquals(StmtType.G_C_SQL, cmd.getStmtType());
		assertEquals(StmtSubType.G_S_SET_TRANSACTION, cmd.getStmtSubType());
	}

	private static List<ISQLCommand> parse(String script) throws IOException {
		ScriptParser parser = new ScriptParser(script);
		List<ISQLCommand> commands = new ArrayList<>();
		ISQLCommand cmd;
		while ((cmd = parser.next()) != null) {
			commands.add(cmd);
		}
		// A further next after the end still gives null.
		assertNull(parser.next());
		return commands;
	}

	private static List<String> texts(List<ISQLCommand> commands) {
		List<String> texts = new ArrayList<>();
		commands.forEach(c -> texts.add(c.getSql()));
		return texts;
	}

	private static List<StmtType> types(List<ISQLCommand> commands) {
		List<StmtType> types = new ArrayList<>();
		commands.forEach(c -> types.add(c.getStmtType()));
		return types;
	}
}
