/*
 * Runs scripts against a fresh in-memory Derby database in each test, created in open and dropped
 * in close, testing both the one-call SQLScripts entry point and a ScriptExecutor driven by a
 * ScriptRunnerContext.
 */
package oracle.dbtools.raptor.newscriptrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import oracle.dbtools.common.util.Pair;
import oracle.dbtools.common.util.SQLScripts;

/**
 * Scripts on an in-memory Derby database.
 */
class ScriptExecutorTest {

	private Connection conn;

	@BeforeEach
	void open() throws SQLException {
		conn = DriverManager.getConnection("jdbc:derby:memory:scripts;create=true");
	}

	@AfterEach
	void close() throws SQLException {
		// The connection is closed before the drop, and drop=true discards the in-memory database
		// so the next test starts empty.
		conn.close();
		try {
			DriverManager.getConnection("jdbc:derby:memory:scripts;drop=true");
		} catch (SQLException dropped) {
			// Derby reports a dropped database with an exception
		}
	}

	@Test
	void sqlScriptsRunsEachStatementAndStopsAtTheFirstError() throws Exception {
		Pair<Boolean, String> ok = SQLScripts.executeWithResponse(conn,
				"create table t (x int);\ninsert into t values (42);\nselect x from t;");
		assertTrue(ok.first());
		assertEquals("Table created.\n\n1 row created.\n\n\n X\n--\n42\n\n1 row selected.\n\n", ok.second());

		Pair<Boolean, String> failed = SQLScripts.executeWithResponse(conn, "insert into nothere values (1);\ndrop table t;");
		assertFalse(failed.first());
		assertTrue(failed.second().startsWith("Error starting at line : 1 in command -\ninsert into nothere values (1)\nError report -\n"));
		// A row from the count query shows table t still exists, so the drop after the failing
		// insert never ran.
		assertEquals(1, conn.createStatement().executeQuery("select count(*) from t").next() ? 1 : 0);
	}

	@Test
	void substitutionBindsAndWheneverSqlErrorExit() {
		ScriptRunnerContext ctx = new ScriptRunnerContext();
		ctx.setVerify(false);
		// Bind v holds 7, which the :v of the insert reads; the define makes both &tab. and &tab
		// become t2.
		ctx.addBind("v", "7");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ScriptExecutor executor = new ScriptExecutor(String.join("\n",
				"define tab = t2",
				"create table &tab. (x int);",
				"insert into &tab values (:v);",
				"set feedback off",
				"select x from t2;",
				"whenever sqlerror exit rollback",
				"drop table nothere;",
				"prompt not reached"), conn);
		executor.setScriptRunnerContext(ctx);
		executor.setOut(out);
		executor.run();
		String output = new String(out.toByteArray(), StandardCharsets.UTF_8);
		assertTrue(output.startsWith("Table created.\n\n1 row created.\n\n\nX\n-\n7\n\nError starting at line : 7"), output);
		// Whenever sqlerror exit stops the script at that error, so the prompt after it never runs
		// and ERROR is left set on the context.
		assertFalse(output.contains("not reached"));
		assertEquals(Boolean.TRUE, ctx.getProperty(ScriptRunnerContext.ERROR));
	}
}
