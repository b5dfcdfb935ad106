/*
 * Looks up a table or view comment in the Oracle data dictionary with a parameterized query; only
 * the dictionary prefix and the optional type filter change the SQL text.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads tables from an Oracle database.
 */
public class MOHTableOracle {

	/**
	 * The comment of a table or view, from the DBA or the ALL dictionary view of table comments;
	 * a type (TABLE, VIEW) narrows the search when given. Null when there is none.
	 */
	public static String getTableComment(Connection conn, String owner, String name, String type, boolean dba) throws SQLException {
		String sql = "select comments from SYS." + (dba ? "DBA" : "ALL") + "_TAB_COMMENTS where owner = ? and table_name = ?"
				+ (type != null ? " and table_type = ?" : "");
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			// Owner and name are compared exactly, so they must be given as the dictionary stores
			// them, usually in upper case.
			ps.setString(1, owner);
			ps.setString(2, name);
			if (type != null) {
				ps.setString(3, type);
			}
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}
}
