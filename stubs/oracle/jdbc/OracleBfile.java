// Stand-in for the Oracle JDBC driver's oracle.jdbc.OracleBfile: a locator for a file outside the
// database.
package oracle.jdbc;

import java.io.InputStream;
import java.sql.SQLException;

public interface OracleBfile {
    String getName() throws SQLException;

    String getDirAlias() throws SQLException;

    InputStream getBinaryStream() throws SQLException;

    void openFile() throws SQLException;

    void closeFile() throws SQLException;
}
