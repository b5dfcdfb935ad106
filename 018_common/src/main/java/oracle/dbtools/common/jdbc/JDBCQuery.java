/*
 * Lets a caller bind named parameters to a query prepared in a transaction, run it and close it;
 * bind returns the query so calls can be chained, and close may also end the connection.
 */
package oracle.dbtools.common.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * A query prepared in a transaction.
 */
public interface JDBCQuery extends AutoCloseable {
    /**
     * Binds the inbound parameters to the values of the same names.
     */
    JDBCQuery bind(Map<String, ?> parameters) throws SQLException;

    ResultSet executeQuery() throws SQLException;

    /**
     * Closes the query, and the transaction's connection when the query was made to do so.
     */
    @Override
    void close() throws SQLException;
}
