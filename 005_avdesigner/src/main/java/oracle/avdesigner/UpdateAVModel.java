/*
 * markComplete makes sure the status table exists and then upserts the row for the owner and key.
 * It tries an UPDATE first and inserts only when no row changed. It then commits unless
 * auto-commit is on.
 */
package oracle.avdesigner;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * Keeps the status of the analytic view models that {@link AutoAV} builds, in the table
 * AV_MODEL_STATUS of the connection's schema: one row per owner and key, the key being the model's
 * name, or the progress key the designer gave for the build. The table is created on first use.
 */
final class UpdateAVModel {
	private static final String STATUS_COMPLETE = "COMPLETE";

	private static final String TABLE = "AV_MODEL_STATUS";

	private UpdateAVModel() {
	}

	/**
	 * Marks the model built for the owner under the key as complete, adding its row when there is
	 * none, and commits.
	 */
	static void markComplete(Connection conn, String owner, String key) throws SQLException {
		if (!tableExists(conn)) {
			try (Statement st = conn.createStatement()) {
				st.execute("CREATE TABLE " + TABLE + " (OWNER VARCHAR(128) NOT NULL, MODEL_KEY VARCHAR(512) NOT NULL,"
						+ " STATUS VARCHAR(30) NOT NULL, UPDATED_ON TIMESTAMP, PRIMARY KEY (OWNER, MODEL_KEY))");
			}
		}
		// One timestamp serves both statements, so the update path and the insert path record the
		// same time.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		int updated;
		try (PreparedStatement ps = conn.prepareStatement(
				"UPDATE " + TABLE + " SET STATUS = ?, UPDATED_ON = ? WHERE OWNER = ? AND MODEL_KEY = ?")) {
			ps.setString(1, STATUS_COMPLETE);
			ps.setTimestamp(2, now);
			ps.setString(3, owner);
			ps.setString(4, key);
			updated = ps.executeUpdate();
		}
		// Zero rows updated means there is no row yet for this owner and key; the primary key
		// stops a second row for the pair.
		if (updated == 0) {
			try (PreparedStatement ps = conn.prepareStatement(
					"INSERT INTO " + TABLE + " (OWNER, MODEL_KEY, STATUS, UPDATED_ON) VALUES (?, ?, ?, ?)")) {
				ps.setString(1, owner);
				ps.setString(2, key);
				ps.setString(3, STATUS_COMPLETE);
				ps.setTimestamp(4, now);
				ps.executeUpdate();
			}
		}
		// JDBC refuses commit under auto-commit, so the commit is skipped then.
		if (!conn.getAutoCommit()) {
			conn.commit();
		}
	}

	private static boolean tableExists(Connection conn) throws SQLException {
		// The catalog is not given, so a table of this name in the connection's current schema
		// counts.
		try (ResultSet rs = conn.getMetaData().getTables(null, conn.getSchema(), TABLE, null)) {
			return rs.next();
		}
	}
}
