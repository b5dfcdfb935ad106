package oracle.dbtools.raptor.newscriptrunner;

/**
 * One command of a script, as the script parser found it: its text, what kind of command it is
 * and the lines of the script it spans (0-based).
 */
public interface ISQLCommand {

    /**
     * @return the text of the command, without its terminator (a ';' or a line holding "/")
     */
    String getSql();

    /**
     * @return the text in lower case with all whitespace removed, such as "apexexport" for
     *         "APEX export"
     */
    String getLoweredTrimmedNoWhitespaceSQL();

    SQLCommand.StmtType getStmtType();

    SQLCommand.StmtSubType getStmtSubType();

    /**
     * @return the 0-based line of the script the command starts on
     */
    int getStartLine();

    /**
     * @return the 0-based line of the script the command's text ends on
     */
    int getEndLine();
}
