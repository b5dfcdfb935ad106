package oracle.dbtools.raptor.newscriptrunner;

import java.util.Locale;

/**
 * A command of a script, classified by the script parser.
 */
public class SQLCommand implements ISQLCommand {

    /**
     * The kind of command.
     */
    public enum StmtType {
        /** a SQL statement */
        G_C_SQL,
        /** a PL/SQL block, or the creation of a PL/SQL unit */
        G_C_PLSQL,
        /** a SQL*Plus command */
        G_C_SQLPLUS,
        /** a -- comment */
        G_C_COMMENT,
        /** a comment between /* and *&#47; */
        G_C_MULTILINECOMMENT,
        /** a REM or REMARK line */
        G_C_OLDCOMMENT,
        /** an empty line */
        G_C_EMPTYLINE,
        /** a command defined by the user, such as an alias */
        G_C_USERDEFINED,
        /** a command that needs a connection when there is none */
        G_C_NOT_CONNECTED,
        /** a call of a script file: @, @@ or START */
        G_C_SCRIPT,
        /** a command the parser does not know */
        G_C_UNKNOWN
    }

    /**
     * What a command does, by its leading keywords.
     */
    public enum StmtSubType {
        // SQL*Plus
        G_S_SET_DEFINE, G_S_SET_SCAN, G_S_SET_CONCAT, G_S_SET_ESCAPE, G_S_SET,
        G_S_ACCEPT, G_S_DEFINE, G_S_UNDEFINE, G_S_PROMPT, G_S_WHENEVER, G_S_EXIT, G_S_EXECUTE,
        G_S_VARIABLE, G_S_SQLPLUS,
        // SQL
        G_S_SELECT, G_S_WITH, G_S_INSERT, G_S_UPDATE, G_S_DELETE, G_S_MERGE,
        G_S_CREATE, G_S_ALTER, G_S_DROP, G_S_TRUNCATE, G_S_RENAME, G_S_GRANT, G_S_REVOKE, G_S_COMMENT,
        G_S_ANALYZE, G_S_AUDIT, G_S_NOAUDIT, G_S_PURGE, G_S_FLASHBACK,
        G_S_COMMIT, G_S_ROLLBACK_SQL, G_S_SAVEPOINT, G_S_SET_TRANSACTION, G_S_SET_ROLE, G_S_SET_CONSTRAINT,
        G_S_CALL, G_S_EXPLAIN, G_S_LOCK, G_S_JDBC,
        // PL/SQL
        G_S_DECLARE, G_S_BEGIN, G_S_CREATE_PLSQL,
        // comments, script calls and the rest
        G_S_COMMENT_SQL, G_S_SCRIPT, G_S_UNKNOWN
    }

    /**
     * What running a SQL statement gives.
     */
    public enum StmtResultType {
        /** rows */
        G_R_QUERY,
        /** a count of rows changed */
        G_R_DML,
        /** rows, from a query a SQL*Plus command runs */
        G_R_SCRIPTEDQUERY,
        /** nothing to show but that it ran */
        G_R_NONE
    }

    private final StmtType stmtType;
    private final StmtSubType stmtSubType;
    private final StmtResultType stmtResultType;
    private final String sql;
    private final int startLine;
    private final int endLine;

    /**
     * @param stmtType       the kind of command
     * @param stmtSubType    what it does
     * @param stmtResultType what running it gives; null for commands that are not SQL
     * @param sql            its text
     * @param startLine      the 0-based line it starts on
     * @param endLine        the 0-based line its text ends on
     */
    public SQLCommand(StmtType stmtType, StmtSubType stmtSubType, StmtResultType stmtResultType, String sql, int startLine, int endLine) {
        this.stmtType = stmtType;
        this.stmtSubType = stmtSubType;
        this.stmtResultType = stmtResultType;
        this.sql = sql;
        this.startLine = startLine;
        this.endLine = endLine;
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public String getLoweredTrimmedNoWhitespaceSQL() {
        return sql.toLowerCase(Locale.ROOT).replaceAll("\\s+", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public StmtType getStmtType() {
        return stmtType;
    }

    @Override
    public StmtSubType getStmtSubType() {
        return stmtSubType;
    }

    /**
     * @return what running the command gives, or null for commands that are not SQL
     */
    public StmtResultType getStmtResultType() {
        return stmtResultType;
    }

    @Override
    public int getStartLine() {
        return startLine;
    }

    @Override
    public int getEndLine() {
        return endLine;
    }

    @Override
    public String toString() {
        return sql;
    }
}
