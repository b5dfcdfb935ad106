package oracle.dbtools.raptor.newscriptrunner.commands;

/**
 * A command that may need a database connection.
 */
public interface Connected {

    /**
     * @return true when the command cannot run without a connection
     */
    boolean needsConnection();
}
