/*
 * A call is used in order: bind named inbound values, execute to get outbound values by name, then
 * close. bind returns the call, so binding and executing can be chained.
 */
package oracle.dbtools.common.jdbc;

import java.sql.SQLException;
import java.util.Map;

/**
 * A call prepared in a transaction.
 */
public interface JDBCCall extends AutoCloseable {
    /**
     * Binds the inbound parameters to the values of the same names.
     */
    JDBCCall bind(Map<String, ?> parameters) throws SQLException;

    /**
     * Runs the call.
     *
     * @return the values of the outbound parameters, by name
     */
    Map<String, Object> execute() throws SQLException;

    /**
     * Narrows AutoCloseable's Exception to SQLException, so try-with-resources needs only
     * SQLException handling.
     */
    @Override
    void close() throws SQLException;
}
