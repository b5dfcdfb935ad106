/*
 * Declares commit, rollback and close of a transaction without checked exceptions, and exposes the
 * underlying Connection for code that must use it directly.
 */
package oracle.dbtools.common.jdbc;

import java.sql.Connection;

import oracle.dbtools.common.txn.Transaction;

/**
 * A transaction on a JDBC connection. Failures of its operations are thrown as
 * {@link JDBCException}.
 */
public interface JDBCTransaction extends Transaction {
    /**
     * Commits the changes made in the transaction.
     */
    void commit();

    /**
     * Rolls the changes back.
     */
    void rollback();

    /**
     * Ends the transaction, releasing its connection. Uncommitted changes are rolled back.
     */
    void close();

    Connection connection();
}
