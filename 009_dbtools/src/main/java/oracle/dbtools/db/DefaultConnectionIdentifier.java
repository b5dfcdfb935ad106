/*
 * Wraps one JDBC connection and reports the version of its database from the driver metadata.
 */
package oracle.dbtools.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Identifies a connection, and the version of the database it is to, for choosing the queries
 * that suit that version.
 */
public final class DefaultConnectionIdentifier {
	private final Connection conn;

	private DefaultConnectionIdentifier(Connection conn) {
		this.conn = conn;
	}

	public static DefaultConnectionIdentifier createIdentifier(Connection conn) {
		return new DefaultConnectionIdentifier(conn);
	}

	public Connection getConnection() {
		return conn;
	}

	/**
	 * The database version as major.minor, such as 19.0; null when it cannot be read.
	 */
	public String getDatabaseVersion() {
		try {
			DatabaseMetaData metadata = conn.getMetaData();
			// Built from the two metadata numbers: major 19 and minor 0 give 19.0. No patch level
			// is included.
			return metadata.getDatabaseMajorVersion() + "." + metadata.getDatabaseMinorVersion();
		} catch (SQLException | RuntimeException e) {
			// Runtime errors are caught too, so a null connection also gives null.
			return null;
		}
	}
}
