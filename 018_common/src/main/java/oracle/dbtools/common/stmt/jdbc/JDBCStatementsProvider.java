/*
 * Turns a Statement into a JDBC prepared statement on the given connection, using the encoded text
 * with question mark placeholders. It then wraps the prepared statement in a BindableCall or a
 * BindableQuery.
 */
package oracle.dbtools.common.stmt.jdbc;

import jakarta.inject.Inject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Prepares statements with their named binds replaced by JDBC placeholders.
 */
@Provides
public class JDBCStatementsProvider implements JDBCStatements {

	@Inject
	public JDBCStatementsProvider() {
	}

	@Override
	public BindableCall call(Connection conn, Statement stmt) throws SQLException {
		String sql = Statement.encode(stmt);
		List<String> generated = new ArrayList<>();
		for (String column : stmt.generatedColumns()) {
			generated.add(column);
		}
		// Statements that name generated columns are prepared with prepareStatement and those
		// names, so getGeneratedKeys can return the columns; every other call goes through
		// prepareCall so out parameters can be registered.
		PreparedStatement ps = generated.isEmpty() ? conn.prepareCall(sql) : conn.prepareStatement(sql, generated.toArray(new String[0]));
		try {
			return new BindableCall(ps, stmt);
		} catch (RuntimeException e) {
			ps.close();
			throw e;
		}
	}

	@Override
	public BindableQuery query(Connection conn, Statement stmt) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(Statement.encode(stmt));
		try {
			return new BindableQuery(ps, stmt);
		} catch (RuntimeException e) {
			ps.close();
			throw e;
		}
	}
}
