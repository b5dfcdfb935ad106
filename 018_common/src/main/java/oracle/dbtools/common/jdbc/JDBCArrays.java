/*
 * Creates SQL arrays through the statement's connection, binds them, and keeps them so close can
 * free them together. Call arrays(stmt), then setStringArray for each parameter. Close only after
 * the statement has run, because freeing releases arrays that are still bound.
 */
package oracle.dbtools.common.jdbc;

import java.sql.Array;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds arrays to a prepared statement as SQL arrays of its connection, and frees them when
 * closed.
 */
public class JDBCArrays implements AutoCloseable {
	private final List<Array> arrays;
	private final PreparedStatement stmt;

	private JDBCArrays(PreparedStatement stmt) {
		this.stmt = stmt;
		this.arrays = new ArrayList<>();
	}

	@Override
	public void close() throws SQLException {
		SQLException failure = null;
		for (Array array : arrays) {
			try {
				array.free();
			} catch (SQLException e) {
				// Every array is freed even when one fails, and only the last failure is thrown.
				// The list is cleared first, so a second close frees nothing.
				failure = e;
			}
		}
		arrays.clear();
		if (failure != null) {
			throw failure;
		}
	}

	public void setStringArray(int index, String[] values) throws SQLException {
		Array array = stmt.getConnection().createArrayOf("VARCHAR", values);
		arrays.add(array);
		stmt.setArray(index, array);
	}

	public static JDBCArrays arrays(PreparedStatement stmt) throws SQLException {
		return new JDBCArrays(stmt);
	}
}
