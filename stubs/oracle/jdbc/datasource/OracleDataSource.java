// Stand-in for the Oracle JDBC driver's oracle.jdbc.datasource.OracleDataSource: a data source
// configured by URL, credentials and driver connection properties.
package oracle.jdbc.datasource;

import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

public interface OracleDataSource extends DataSource {
    void setURL(String url) throws SQLException;

    void setUser(String user) throws SQLException;

    void setPassword(String password) throws SQLException;

    void setConnectionProperties(Properties properties) throws SQLException;

    void setConnectionProperty(String name, String value) throws SQLException;

    String getConnectionProperty(String name) throws SQLException;
}
