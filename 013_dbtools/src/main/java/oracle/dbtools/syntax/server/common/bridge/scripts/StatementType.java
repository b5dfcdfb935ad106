/*
 * Sorts a parsed script command into one broad category, each with a lowercase hyphenated label
 * used as its text. of(ISQLCommand) maps the parser's statement type, result type and subtype onto
 * a category. of(CharSequence) turns a label or constant name back into the constant, so toString
 * and of round-trip.
 */
package oracle.dbtools.syntax.server.common.bridge.scripts;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.syntax.utils.core.CharSequenceTrait;
import oracle.dbtools.syntax.utils.core.Text;

public enum StatementType implements CharSequenceTrait {

    OTHER("other"),
    // begins a new PLSQL block.
    PLSQL("plsql"),
    // begins a SQL*Plus command.
    SQLPLUS("sqlplus"),
    // should be ignored
    IGNORE("ignore"),
    QUERY("query"),
    DDL("ddl"),
    DML("dml"),
    TRANSACTION_CONTROL("transaction-control"),
    SESSION_CONTROL("session-control"),
    SYSTEM_CONTROL("system-control"),
    // JDBC language element
    JDBC("jdbc");

    private final String label;

    StatementType(String label) {
        this.label = label;
    }

    /**
     * An existing constant is returned as is, and null gives null. Other text is upper-cased with
     * hyphens turned into underscores, so "transaction-control" gives TRANSACTION_CONTROL, and an
     * unknown word throws IllegalArgumentException from valueOf.
     */
    public static StatementType of(CharSequence text) {
        if (text instanceof StatementType) {
            return (StatementType) text;
        }
        if (text == null) {
            return null;
        }
        return valueOf(Text.upperCase(text).replace('-', '_'));
    }

    public static StatementType of(ISQLCommand sqlCommand) {
        var stmtType = sqlCommand.getStmtType();
        var stmtSubType = sqlCommand.getStmtSubType();
        // The result type exists only on SQLCommand; other ISQLCommand implementations get null,
        // which sends them to OTHER in the final branch.
        var stmtResultType = sqlCommand instanceof SQLCommand ? ((SQLCommand) sqlCommand).getStmtResultType() : null;

        if (stmtType == null) {
            return OTHER;
        }

        if (stmtType == SQLCommand.StmtType.G_C_PLSQL) {
            return PLSQL;
        } else if (stmtType == SQLCommand.StmtType.G_C_SQLPLUS) { // sqlplus command
            return SQLPLUS;
        } else if (stmtType == SQLCommand.StmtType.G_C_UNKNOWN) {
            return OTHER;
        } else if (stmtType == SQLCommand.StmtType.G_C_COMMENT
            || stmtType == SQLCommand.StmtType.G_C_MULTILINECOMMENT
            || stmtType == SQLCommand.StmtType.G_C_EMPTYLINE
            || stmtType == SQLCommand.StmtType.G_C_OLDCOMMENT) { // comment
            return IGNORE;
        } else if (stmtType == SQLCommand.StmtType.G_C_USERDEFINED) { // sqlplus alias?
            return SQLPLUS;
        } else if (stmtType == SQLCommand.StmtType.G_C_NOT_CONNECTED) {
            return SQLPLUS;
        } else if (stmtType == SQLCommand.StmtType.G_C_SCRIPT) {
            return OTHER;
        } else {
            // Statement types not matched above are sorted by result type first, then by subtype;
            // a command without both is OTHER.
            if (stmtResultType == null || stmtSubType == null) {
                return OTHER;
            }

            if (stmtResultType == SQLCommand.StmtResultType.G_R_QUERY) {
                return QUERY;
            } else if (stmtResultType == SQLCommand.StmtResultType.G_R_DML) {
                return DML;
            } else if (stmtResultType == SQLCommand.StmtResultType.G_R_SCRIPTEDQUERY) {
                return SQLPLUS;
            } else {
                if (stmtSubType == SQLCommand.StmtSubType.G_S_COMMIT
                    || stmtSubType == SQLCommand.StmtSubType.G_S_ROLLBACK_SQL
                    || stmtSubType == SQLCommand.StmtSubType.G_S_SAVEPOINT
                    || stmtSubType == SQLCommand.StmtSubType.G_S_SET_TRANSACTION) {
                    return TRANSACTION_CONTROL;
                } else if (stmtSubType == SQLCommand.StmtSubType.G_S_SET_ROLE) {
                    return SESSION_CONTROL;
                } else if (stmtSubType == SQLCommand.StmtSubType.G_S_ALTER) {
                    // what about the parameter string ?
                    var sql = Text.upperCase(sqlCommand.getSql());
                    // This is a plain substring test on the upper-cased text, with SESSION checked
                    // before SYSTEM. ALTER SESSION SET gives SESSION_CONTROL, ALTER SYSTEM gives
                    // SYSTEM_CONTROL and ALTER TABLE t gives DDL. Any ALTER whose text contains
                    // SESSION anywhere, such as in a name, is session control.
                    if (sql.contains("SESSION")) {
                        return SESSION_CONTROL;
                    }
                    if (sql.contains("SYSTEM")) {
                        return SYSTEM_CONTROL;
                    }
                    return DDL;
                } else if (stmtSubType == SQLCommand.StmtSubType.G_S_CALL
                    || stmtSubType == SQLCommand.StmtSubType.G_S_EXPLAIN
                    || stmtSubType == SQLCommand.StmtSubType.G_S_LOCK) {
                    return DML;
                } else if (stmtSubType == SQLCommand.StmtSubType.G_S_JDBC) {
                    return JDBC;
                } else {
                    // Every remaining subtype is treated as DDL.
                    return DDL;
                }
            }
        }
    }

    public String label() {
        return label;
    }

    /**
     * Returns the label, which of(CharSequence) accepts back.
     */
    @Override
    public String toString() {
        return label();
    }
}
