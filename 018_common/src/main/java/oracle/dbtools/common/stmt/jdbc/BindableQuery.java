/*
 * Wraps a prepared query with its statement: values are bound by name through the inherited
 * bindAll, and executeQuery then runs the JDBC statement as it was prepared.
 */
package oracle.dbtools.common.stmt.jdbc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import oracle.dbtools.common.stmt.Statement;

/**
 * A query prepared on a connection, bound by parameter name and run for its result set. Closing it
 * closes the prepared statement and so its result sets.
 */
public class BindableQuery extends BindableBase implements AutoCloseable {

	public BindableQuery(PreparedStatement preparedStatement, Statement stmt) {
		super(preparedStatement, stmt);
	}

	/**
	 * Binds the inbound parameters to the values of the same names.
	 */
	public BindableQuery bind(Map<String, ?> parameters) throws SQLException {
		bindAll(parameters);
		return this;
	}

	public ResultSet executeQuery() throws SQLException {
		// Bound values stay on the prepared statement, so calling this again reruns the query with
		// the same values.
		return preparedStatement().executeQuery();
	}

	@Override
	public String toString() {
		return "BindableQuery [" + stmt + "]";
	}
}
