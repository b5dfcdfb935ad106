package oracle.dbtools.common.stmt.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.common.stmt.Statement;

/**
 * Prepares statements on JDBC connections.
 */
public interface JDBCStatements {
	/**
	 * Prepares a call, returning generated column values when the statement names any.
	 */
	BindableCall call(Connection conn, Statement stmt) throws SQLException;

	/**
	 * Prepares a query.
	 */
	BindableQuery query(Connection conn, Statement stmt) throws SQLException;
}
