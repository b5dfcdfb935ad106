/*
 * Runs SQL with named binds on one connection by rewriting each bind to ? and setting the values
 * by position. execute and executeOracleReturnOneCol both build their statement through prepare
 * and value and close it when done. Each records its outcome in lastException: cleared on success,
 * set by failed. The instance keeps this state between calls, so a failure is read from
 * getLastException right after the call that made it.
 */
package oracle.dbtools.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.stmt.NamedBinds;

/**
 * Runs statements with named binds (<code>:name</code>) on a connection. Bind values are taken
 * from a map by name, matched ignoring case; a bind without a value is bound to null. Failures are
 * not thrown: they are logged, kept as the last exception, and the result is null or false.
 */
public final class DBUtil {
	private static final Logger LOG = Logger.getLogger(DBUtil.class.getName());

	private final Connection conn;
	private SQLException lastException;

	private DBUtil(Connection conn) {
		this.conn = conn;
	}

	public static DBUtil getInstance(Connection conn) {
		return new DBUtil(conn);
	}

	/**
	 * Runs a statement (or PL/SQL block).
	 *
	 * @return true if it gave a result set
	 */
	public boolean execute(String sql, Map<String, ?> binds) {
		try (PreparedStatement stmt = prepare(sql, binds)) {
			// Cleared only after prepare succeeds. A failure in prepare or in running the
			// statement goes to failed instead.
			lastException = null;
			return stmt.execute();
		} catch (SQLException e) {
			failed(e);
			return false;
		}
	}

	/**
	 * @return the failure of the last statement run, or null when it succeeded
	 */
	public SQLException getLastException() {
		return lastException;
	}

	/**
	 * @return the first column of the first row as text, or null when there is no row
	 */
	public String executeReturnOneCol(String sql) {
		return executeOracleReturnOneCol(sql, Collections.emptyMap());
	}

	/**
	 * @return the first column of the first row as text, or null when there is no row
	 */
	public String executeOracleReturnOneCol(String sql, Map<String, ?> binds) {
		try (PreparedStatement stmt = prepare(sql, binds); ResultSet rs = stmt.executeQuery()) {
			lastException = null;
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException e) {
			failed(e);
			return null;
		}
	}

	private void failed(SQLException e) {
		lastException = e;
		LOG.log(Level.FINE, e.getMessage(), e);
	}

	private PreparedStatement prepare(String sql, Map<String, ?> binds) throws SQLException {
		NamedBinds named = new NamedBinds(sql);
		List<NamedBinds.Occurrence> occurrences = named.occurrences();
		StringBuilder text = new StringBuilder();
		int from = 0;
		for (NamedBinds.Occurrence bind : occurrences) {
			// Copies the text up to the occurrence and replaces its span from start to end with ?.
			text.append(sql, from, bind.start()).append('?');
			from = bind.end();
		}
		text.append(sql, from, sql.length());
		PreparedStatement stmt = conn.prepareStatement(text.toString());
		try {
			int index = 1;
			// Occurrences are bound in text order, so a name used twice is set at each of its
			// positions.
			for (NamedBinds.Occurrence bind : occurrences) {
				stmt.setObject(index++, value(binds, bind.name()));
			}
			return stmt;
		} catch (SQLException | RuntimeException e) {
			// Closes the statement before rethrowing, because the caller's try-with-resources
			// never receives it.
			stmt.close();
			throw e;
		}
	}

	private static Object value(Map<String, ?> binds, String name) {
		if (binds == null) {
			return null;
		}
		// An exact key wins. Only otherwise is the map scanned for a key equal ignoring case,
		// taking the first in the map's iteration order.
		if (binds.containsKey(name)) {
			return binds.get(name);
		}
		for (Map.Entry<String, ?> entry : binds.entrySet()) {
			if (name.equalsIgnoreCase(entry.getKey())) {
				return entry.getValue();
			}
		}
		return null;
	}
}
