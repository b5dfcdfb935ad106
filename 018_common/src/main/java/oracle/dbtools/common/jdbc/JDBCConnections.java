/*
 * One static test: does the connection's database product name contain "mysql", ignoring case. The
 * class can't be instantiated.
 */
package oracle.dbtools.common.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Tells what database a connection is to.
 */
public final class JDBCConnections {
    private JDBCConnections() {
    }

    /**
     * A connection whose metadata cannot be read is not taken to be MySQL.
     */
    public static boolean isMySQL(Connection conn) {
        try {
            DatabaseMetaData metadata = conn.getMetaData();
            // Example: "MySQL" lowercases to "mysql" and matches. Null metadata, a null name or a
            // SQLException gives false.
            String product = metadata == null ? null : metadata.getDatabaseProductName();
            return product != null && product.toLowerCase().contains("mysql");
        } catch (SQLException e) {
            return false;
        }
    }
}
