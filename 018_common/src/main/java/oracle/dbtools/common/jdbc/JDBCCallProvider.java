/*
 * Entry point for running statements. Obtain a principal, start a JDBCTransaction for it, then
 * prepare calls or queries in that transaction. call returns a JDBCCall to bind and execute, and
 * query returns a JDBCQuery.
 */
package oracle.dbtools.common.jdbc;

import java.security.Principal;
import java.sql.SQLException;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.txn.Transaction;

/**
 * Runs statements in transactions on the connections of the principal's data source.
 */
public interface JDBCCallProvider {

    /**
     * The statement runs in the given transaction; close the returned call to release its
     * statement.
     */
    JDBCCall call(Transaction transaction, Statement stmt) throws SQLException;

    /**
     * @deprecated name the generated columns on the statement and use
     *             {@link #call(Transaction, Statement)}
     */
    @Deprecated
    JDBCCall insert(Transaction transaction, Statement stmt, String... generatedColumns) throws SQLException;

    JDBCQuery query(Transaction txn, Statement stmt, boolean closeConnection) throws SQLException;

    /**
     * Starts a transaction on a connection of the principal's data source.
     */
    JDBCTransaction transaction(Principal principal) throws SQLException;

    /**
     * The principal used when a request has none.
     */
    JDBCPrincipal defaultPoolPrincipal();

    /**
     * The principal connecting to the identified data source.
     */
    JDBCPrincipal principal(DataSourceIdentifier id);
}
