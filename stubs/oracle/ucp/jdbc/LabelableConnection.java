// Stand-in for the connection pool library's oracle.ucp.jdbc.LabelableConnection: a pooled
// connection carrying name/value labels.
package oracle.ucp.jdbc;

import java.sql.SQLException;
import java.util.Properties;

public interface LabelableConnection {
    void applyConnectionLabel(String key, String value) throws SQLException;

    void removeConnectionLabel(String key) throws SQLException;

    Properties getConnectionLabels() throws SQLException;
}
