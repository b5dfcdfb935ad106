// Stand-in for the maker's oracle.spatial.util.Util (spatial Java API): SQL name quoting, handed on
// to java.sql.Statement.enquoteIdentifier. Only the members the project calls.
package oracle.spatial.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class Util {

    private Util() {
    }

    /** A table or column name as it may be put in SQL text; a simple name is kept as it is. */
    public static String enquoteTableName(Connection conn, String name) throws SQLException {
        return enquoteNameSQLName(conn, name, false);
    }

    /**
     * A name as it may be put in SQL text.
     * @param alwaysQuote quote even a simple name
     * @throws SQLException when the name cannot be quoted (e.g. it holds a double quote)
     */
    public static String enquoteNameSQLName(Connection conn, String name, boolean alwaysQuote) throws SQLException {
        try (Statement stmt = conn.createStatement()) {
            return stmt.enquoteIdentifier(name, alwaysQuote);
        }
    }
}
