/*
 * Wraps one Connection as a transaction that tracks whether a possibly changing statement has run.
 * Callers mark changes with modified(); commit and rollback clear the mark, and close rolls back a
 * marked transaction before closing the connection. Statements are made through prepareCall, and
 * every SQLException is rethrown wrapped in JDBCException.
 */
package oracle.dbtools.common.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A transaction on one connection, with the statement timeout and row limit applied to every
 * statement prepared in it, and the request's end to end metrics set on the connection.
 */
class JDBCTransactionImpl implements JDBCTransaction {
    private final Connection conn;
    private final int maxRows;
    private final JDBCMetricsPrincipal metrics;
    /**
     * Starts false, so a transaction that only read data is never committed or rolled back.
     */
    private boolean modified;
    private final int statementTimeout;

    JDBCTransactionImpl(Connection conn, int statementTimeout, int maxRows, JDBCMetricsPrincipal metrics) {
        this.conn = conn;
        this.statementTimeout = statementTimeout;
        this.maxRows = maxRows;
        this.metrics = metrics;
    }

    @Override
    public void close() {
        try {
            // In auto-commit mode each statement is already committed, so only a marked
            // transaction in manual mode is rolled back before closing.
            if (modified && !conn.getAutoCommit()) {
                conn.rollback();
            }
            conn.close();
        } catch (SQLException e) {
            throw JDBCException.wrap(e);
        }
    }

    /**
     * Commits only when something was run that may have changed data.
     */
    @Override
    public void commit() {
        try {
            if (modified && !conn.getAutoCommit()) {
                conn.commit();
            }
            // Cleared even when auto-commit skipped the commit, so a later close does not try to
            // roll back.
            modified = false;
        } catch (SQLException e) {
            throw JDBCException.wrap(e);
        }
    }

    @Override
    public Connection connection() {
        return conn;
    }

    @Override
    public void rollback() {
        try {
            if (!conn.getAutoCommit()) {
                conn.rollback();
            }
            modified = false;
        } catch (SQLException e) {
            throw JDBCException.wrap(e);
        }
    }

    int maxRows() {
        return maxRows;
    }

    /**
     * Marks the transaction as having run a statement that may change data.
     */
    void modified() {
        modified = true;
    }

    /**
     * A call, or a statement returning the generated columns when any are named.
     */
    PreparedStatement prepareCall(String sql, String[] generatedColumns) throws SQLException {
        JDBCMetricsPrincipal.set(conn, metrics);
        // Connection.prepareCall has no overload taking column names, so asking for generated
        // columns needs prepareStatement instead.
        if (generatedColumns != null && generatedColumns.length > 0) {
            return conn.prepareStatement(sql, generatedColumns);
        }
        return conn.prepareCall(sql);
    }

    int statementTimeout() {
        return statementTimeout;
    }
}
