package oracle.dbtools.raptor.newscriptrunner;

import java.sql.Connection;

/**
 * A command added to the script runner: it is offered each command of a script and says whether
 * it handled it.
 */
public abstract class CommandListener {

    /**
     * Called before the command runs.
     */
    public abstract void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);

    /**
     * @return true when this listener handled the command, so that it is not run otherwise
     */
    public abstract boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);

    /**
     * Called after the command has run.
     */
    public abstract void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);
}
