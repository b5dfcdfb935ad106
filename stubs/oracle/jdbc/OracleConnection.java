// Stand-in for the Oracle JDBC driver's oracle.jdbc.OracleConnection: the driver-specific
// connection interface (proxy sessions, sessionless transactions, queues, arrays).
package oracle.jdbc;

import java.sql.Array;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.aq.AQDequeueOptions;
import oracle.jdbc.aq.AQMessage;

public interface OracleConnection extends Connection {
    String CONNECTION_PROPERTY_TNS_ADMIN = "oracle.net.tns_admin";
    String CONNECTION_PROPERTY_WALLET_LOCATION = "oracle.net.wallet_location";
    String CONNECTION_PROPERTY_THIN_NET_AUTHENTICATION_SERVICES_DEFAULT = "oracle.net.authentication_services";

    int PROXYTYPE_USER_NAME = 1;
    int PROXYTYPE_DISTINGUISHED_NAME = 2;
    String PROXY_USER_NAME = "PROXY_USER_NAME";
    String PROXY_USER_PASSWORD = "PROXY_USER_PASSWORD";
    String PROXY_DISTINGUISHED_NAME = "PROXY_DISTINGUISHED_NAME";

    void openProxySession(int type, Properties properties) throws SQLException;

    boolean isProxySession();

    void close(int mode) throws SQLException;

    /** Starts a sessionless transaction and returns its global transaction id. */
    byte[] startTransaction(int timeoutSeconds) throws SQLException;

    void resumeTransaction(byte[] globalTransactionId, int timeoutSeconds) throws SQLException;

    void suspendTransaction() throws SQLException;

    void pingDatabase() throws SQLException;

    Array createOracleArray(String typeName, Object elements) throws SQLException;

    oracle.sql.ARRAY createARRAY(String typeName, Object elements) throws SQLException;

    AQMessage[] dequeue(String queueName, AQDequeueOptions options, String payloadType, int maxMessages) throws SQLException;
}
