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

public interface PoolDataSource extends DataSource {

    /** Resolves host names for the driver. */
    @FunctionalInterface
    interface HostnameResolver {
        InetAddress[] getAllByName(String host) throws UnknownHostException;
    }

    Connection getConnection(Properties labels) throws SQLException;

    Connection getConnection(String user, String password, Properties labels) throws SQLException;

    String getURL();

    void setURL(String url) throws SQLException;

    String getUser();

    void setUser(String user) throws SQLException;

    void setPassword(String password) throws SQLException;

    String getConnectionFactoryClassName();

    void setConnectionFactoryClassName(String className) throws SQLException;

    String getConnectionPoolName();

    void setConnectionPoolName(String name) throws SQLException;

    Properties getConnectionProperties();

    void setConnectionProperties(Properties properties) throws SQLException;

    void setConnectionProperty(String name, String value) throws SQLException;

    int getInitialPoolSize();

    void setInitialPoolSize(int size) throws SQLException;

    int getMinPoolSize();

    void setMinPoolSize(int size) throws SQLException;

    int getMaxPoolSize();

    void setMaxPoolSize(int size) throws SQLException;

    int getInactiveConnectionTimeout();

    void setInactiveConnectionTimeout(int seconds) throws SQLException;

    int getConnectionWaitTimeout();

    void setConnectionWaitTimeout(int seconds) throws SQLException;

    int getMaxConnectionReuseCount();

    void setMaxConnectionReuseCount(int count) throws SQLException;

    long getMaxConnectionReuseTime();

    void setMaxConnectionReuseTime(long seconds) throws SQLException;

    int getSecondsToTrustIdleConnection();

    void setSecondsToTrustIdleConnection(int seconds) throws SQLException;

    int getMaxStatements();

    void setMaxStatements(int max) throws SQLException;

    boolean getValidateConnectionOnBorrow();

    void setValidateConnectionOnBorrow(boolean validate) throws SQLException;

    boolean getFastConnectionFailoverEnabled();

    void setFastConnectionFailoverEnabled(boolean enabled) throws SQLException;

    String getONSConfiguration();

    void setONSConfiguration(String configuration) throws SQLException;

    void setSSLContext(SSLContext sslContext);

    void setCreateConnectionInBorrowThread(boolean createInBorrowThread) throws SQLException;

    void setHostnameResolver(HostnameResolver resolver);

    void registerConnectionLabelingCallback(ConnectionLabelingCallback callback) throws SQLException;

    void removeConnectionLabelingCallback() throws SQLException;

    UniversalConnectionPoolStatistics getStatistics();

    int getBorrowedConnectionsCount() throws SQLException;

    int getAvailableConnectionsCount() throws SQLException;
}
