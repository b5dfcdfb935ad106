// Stand-in for the Oracle JDBC driver's oracle.jdbc.OracleBfile: a locator for a file outside the
// database.
package oracle.jdbc;

import java.sql.SQLException;

public interface OracleBfile {
    String getName() throws SQLException;

    String getDirAlias() throws SQLException;
}
