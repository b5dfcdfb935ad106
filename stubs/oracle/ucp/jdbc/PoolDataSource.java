// Stand-in for the connection pool library's oracle.ucp.jdbc.PoolDataSource: a data source that
// pools physical connections made through a JDBC driver and hands them out, optionally by label.
package oracle.ucp.jdbc;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.sql.DataSource;

import oracle.ucp.ConnectionLabelingCallback;
import oracle.ucp.UniversalConnectionPoolStatistics;

/**
 * Declares the pool settings and the label-aware borrowing calls that code uses on a pooled data
 * source; as an interface it holds no behaviour of its own.
 */
public interface PoolDataSource extends DataSource {

    /** Resolves host names for the driver. */
    @FunctionalInterface
    interface HostnameResolver {
        InetAddress[] getAllByName(String host) throws UnknownHostException;
    }

    Connection getConnection(Properties labels) throws SQLException;

    Connection getConnection(String user, String password, Properties labels) throws SQLException;

    void setURL(String url) throws SQLException;

    void setUser(String user) throws SQLException;

    void setPassword(String password) throws SQLException;

    String getConnectionPoolName();

    void setConnectionPoolName(String name) throws SQLException;

    void setConnectionProperties(Properties properties) throws SQLException;

    void setInitialPoolSize(int size) throws SQLException;

    void setMinPoolSize(int size) throws SQLException;

    void setMaxPoolSize(int size) throws SQLException;

    void setInactiveConnectionTimeout(int seconds) throws SQLException;

    void setConnectionWaitTimeout(int seconds) throws SQLException;

    void setMaxConnectionReuseCount(int count) throws SQLException;

    void setMaxConnectionReuseTime(long seconds) throws SQLException;

    void setSecondsToTrustIdleConnection(int seconds) throws SQLException;

    void setMaxStatements(int max) throws SQLException;

    void setValidateConnectionOnBorrow(boolean validate) throws SQLException;

    void setFastConnectionFailoverEnabled(boolean enabled) throws SQLException;

    void setONSConfiguration(String configuration) throws SQLException;

    void setSSLContext(SSLContext sslContext);

    void setCreateConnectionInBorrowThread(boolean createInBorrowThread) throws SQLException;

    void setHostnameResolver(HostnameResolver resolver);

    void registerConnectionLabelingCallback(ConnectionLabelingCallback callback) throws SQLException;

    UniversalConnectionPoolStatistics getStatistics();
}
