package oracle.dbtools.common.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunner;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * 
 * This class provides a number of convenience scripting related 
 * methods.
 *
 */
public class SQLScripts {

	/**
	 * Execute a SQL script on the given {@link Connection}.
	 * 
	 * @param conn a {@link Connection}
	 * @param script a SQL script
	 * @return the output from executing the SQL on the {@link Connection}
	 * @throws IOException if an error occurs closing the output stream
	 */
	public static String execute(Connection conn, String script) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the buffered stream flushes it into the byte buffer, so the bytes are read only
		// after the try block has finished.
		try (BufferedOutputStream out = new BufferedOutputStream(bytes)) {
			ScriptRunnerContext scriptContext = constructScriptRunnerContext(conn, out);
			ScriptRunner runner = new ScriptRunner(conn, out, scriptContext);
			ScriptParser parser = new ScriptParser(script);
			runner.setOut(scriptContext.getOutputStream());
			ISQLCommand sqlcmd = null;
			// Commands run one at a time in script order; a failing command does not stop the loop
			// here.
			while ((sqlcmd = parser.next()) != null) {
				runner.run(sqlcmd);
			}
		}
		return Text.toString(bytes.toByteArray());
	}

	/**
	 * Execute a SQL script on the given {@link Connection}, wrapped in
	 * a {@link Pair}. The returned {@code Pair} has an initial value of
	 * {@code true} if the script executes without errors
	 * 
	 * @param conn a {@link Connection}
	 * @param script a SQL script
	 * @return the output from executing the SQL on the {@link Connection}
	 * @throws IOException if an error occurs closing the output stream
	 */
	public static Pair<Boolean, String> executeWithResponse(Connection conn, String script) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (BufferedOutputStream out = new BufferedOutputStream(bytes)) {
			ScriptRunnerContext scriptContext = constructScriptRunnerContext(conn, out);
			ScriptRunner runner = new ScriptRunner(conn, out, scriptContext);
			ScriptParser parser = new ScriptParser(script);
			scriptContext.setOutputStreamWrapper(out);
			runner.setOut(scriptContext.getOutputStream());
			ISQLCommand sqlcmd = null;
			while ((sqlcmd = parser.next()) != null) {
				runner.run(sqlcmd);
				// The context sets "sqldev.error" after a failed command; the check runs after
				// every command so execution stops at the first error.
				Boolean hasErrors = (Boolean) scriptContext.getProperties().get("sqldev.error");
				if (hasErrors != null && hasErrors.booleanValue())  {
					// Returning from inside the try still closes the stream first, but the bytes
					// are read before the close, so the stream is flushed before they are read.
					out.flush();
					return new Pair<>(false, Text.toString(bytes.toByteArray()));
				}
			}
		}
		return new Pair<>(true, Text.toString(bytes.toByteArray()));
	}
	
	/**
	 * Substitution and verify are turned off so the script text runs literally, and output goes to
	 * the supplied stream, not to the console.
	 */
	private static ScriptRunnerContext constructScriptRunnerContext(Connection conn, BufferedOutputStream out) {
		ScriptRunnerContext scriptContext = new ScriptRunnerContext();
		// This sets a static encoding, so it affects every ScriptRunnerContext, not only this one.
		ScriptRunnerContext.setOutputEncoding("UTF-8");
		scriptContext.setVerify(false);
		scriptContext.putProperty("script.runner.using.systemout", true);
		scriptContext.setSubstitutionOn(false);
		scriptContext.consumerRuning(true);
		scriptContext.setOutputStreamWrapper(out);
		scriptContext.setCurrentConnection(conn);
		return scriptContext;
	}
}
