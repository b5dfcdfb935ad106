package oracle.dbtools.raptor.newscriptrunner;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.sql.Connection;

/**
 * Runs a whole script on a connection: each of its commands in turn, until the end of the script
 * or until it exits (EXIT, or WHENEVER SQLERROR EXIT after a failure). The context's
 * ScriptRunnerContext.ERROR property is false at the start and true after any failure.
 */
public class ScriptExecutor {

    private final String script;
    private final Connection conn;
    private ScriptRunnerContext ctx;
    private OutputStream out;

    public ScriptExecutor(String script, Connection conn) {
        this.script = script;
        this.conn = conn;
    }

    public void setScriptRunnerContext(ScriptRunnerContext ctx) {
        this.ctx = ctx;
    }

    /**
     * @return the context the script runs in; a new one when none was set
     */
    public ScriptRunnerContext getScriptRunnerContext() {
        if (ctx == null) {
            ctx = new ScriptRunnerContext();
        }
        return ctx;
    }

    /**
     * Output goes to this stream; to the context's output when none is set.
     */
    public void setOut(OutputStream out) {
        this.out = out;
    }

    public void run() {
        ScriptRunnerContext context = getScriptRunnerContext();
        if (context.getCurrentConnection() == null) {
            context.setCurrentConnection(conn);
        }
        context.putProperty(ScriptRunnerContext.ERROR, Boolean.FALSE);
        context.setExited(false);
        ScriptRunner runner = new ScriptRunner(conn, out != null ? out : context.getOutputStream(), context);
        if (out != null) {
            runner.setOut(out);
        }
        ScriptParser parser = new ScriptParser(script);
        try {
            ISQLCommand cmd;
            while (!context.isExited() && (cmd = parser.next()) != null) {
                runner.run(cmd);
            }
        } catch (IOException e) {
            // The script is text in memory: reading it cannot fail.
            throw new UncheckedIOException(e);
        }
    }
}
