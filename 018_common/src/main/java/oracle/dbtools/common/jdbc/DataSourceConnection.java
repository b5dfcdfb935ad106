/*
 * Hands out JDBC connections for one data source identifier over a configured pool, choosing
 * between an administrator, a CDB administrator and a default schema path. getConnection
 * dispatches on the schema type. The admin paths swap the pool's stored credentials into a copy of
 * the identifier. The default path borrows a labelled pooled connection when no password is held.
 * Otherwise it first runs a fast in-database credential check, where the password is encrypted
 * with AES-GCM under a key derived from a random salt. If the check passes it borrows a pooled
 * connection; if not, it opens a direct connection as the user. Pool failures are either
 * translated into pool exceptions or rethrown unchanged.
 */
package oracle.dbtools.common.jdbc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.SecureEntropy;
import oracle.dbtools.common.config.db.ConfiguredPoolDataSource;
import oracle.dbtools.common.config.db.ConnectionFactory;
import oracle.dbtools.common.config.db.ConnectionFactoryType;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.config.db.DatabaseToolsConnectionEstablishmentException;
import oracle.dbtools.common.config.db.OCIConnectionFactory;
import oracle.dbtools.common.jdbc.provider.ConnectionSchemaType;
import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.common.ucp.ConnectionCleanupMode;
import oracle.dbtools.common.ucp.ConnectionLabelingException;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.common.wallet.ServiceCredentials;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.jdbc.internal.OracleConnection;
import oracle.ucp.UniversalConnectionPoolException;
import oracle.ucp.jdbc.PoolDataSource;

public class DataSourceConnection {

    private final DataSourceIdentifier id;
    private final Log log;
    private final ConfiguredPoolDataSource pool;
    /**
     * Descriptor of this identifier's schema, worked out once from the pool's descriptor in the
     * constructor and returned by descriptor().
     */
    private final transient ConnectionDescriptor schemaDescriptor;
    /**
     * AES-GCM nonce length in bytes; encryptAES places these 12 bytes right after its one-byte
     * marker.
     */
    private static final int GCM_IV_LENGTH = 12;
    /**
     * Tag length in bytes, given to GCMParameterSpec as 16 * 8 = 128 bits; the cipher appends the
     * tag to the ciphertext.
     */
    private static final int GCM_TAG_LENGTH = 16;

    /**
     * Negative error codes that isCredentialsProblem counts as credential failures, together with
     * the other codes it lists.
     */
    private final static int IDENTIFIER_TOO_LONG = -1948;
    private final static int INVALID_CALLER = -32058;

    /**
     * Stored function call used by fastBasicDatabaseAuth. Parameter 1 is the integer result, where
     * 0 is taken as a verified user; the others are the username, the hex-encoded encrypted
     * password and the hex-encoded salt.
     */
    private static final String ORDS_FAST_CREDENTIAL_AUTH =  "{? = call ORDS_METADATA.ORDS_SEC_INTERNAL.verify_user_enc(username=>?,encrypted_password=>?,salt=>?)}";

    /**
     * Paired with UCP_ALL_CONNECTIONS_IN_USE: allConnectionsInUse needs this code on the
     * SQLException and that one on its UniversalConnectionPoolException cause.
     */
    private static final int RETRIEVE_CONNECTION_ERROR = 29;

    private static final int UCP_ALL_CONNECTIONS_IN_USE = 45064;

    public DataSourceConnection(Log log, ConfiguredPoolDataSource pool, DataSourceIdentifier id) {
        this.log = log;
        this.pool = pool;
        this.id = id;
        this.schemaDescriptor = pool.descriptor().schema(id);
    }

    public ConfiguredPoolDataSource dataSource() {
        return pool;
    }

    public ConnectionDescriptor descriptor() {
        return schemaDescriptor;
    }

    /**
     * Administrator and CDB administrator map to their credential paths; every other schema type
     * goes through getDefaultConnection.
     */
    public Connection getConnection(ConnectionSchemaType userType) throws SQLException {
        Connection conn;
        switch( userType ) {
        case ADMINISTRATOR:
            conn = getAdminConnection();
            break;
        case CDB_ADMINISTRATOR:
            conn = getCDBAdminConnection();
            break;
        default: // includes connection schema type
            conn = getDefaultConnection();
            break;
        }
        return conn;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("DataSourceConnection [id=");
        builder.append(id);
        builder.append("]");
        return builder.toString();
    }

    /**
     * True only when both codes match and the cause is a UCP exception; a code 29 error with any
     * other cause is not treated as pool exhaustion.
     */
    private boolean allConnectionsInUse(SQLException e) {
        Throwable cause = e.getCause();
        return RETRIEVE_CONNECTION_ERROR == e.getErrorCode() &&
               cause instanceof UniversalConnectionPoolException &&
               ((UniversalConnectionPoolException)cause).getErrorCode() == UCP_ALL_CONNECTIONS_IN_USE;
    }

    /**
     * Builds the label for a password-less pool checkout: the cleanup mode read from the pool
     * configuration adds its entry to the identifier's label.
     */
    private Properties cleanupMode(Properties label) {
        ConnectionCleanupMode mode = ConnectionCleanupMode.from(pool.conf());
        return mode.addLabel(label);
    }

    /**
     * Returns true only when the stored function answers 0. A non-Oracle product, a version below
     * the checks, or failure to get the derived key gives false, so the caller falls back to a
     * direct connection. Once the version checks pass, connected is set, and from then on any
     * SQLException is rethrown instead of logged. Credential errors from the call are rethrown at
     * once; other call failures are logged and give false. Returning from inside the try still
     * closes the borrowed connection.
     */
    private boolean fastBasicDatabaseAuth() throws SQLException {
        // The user name is normalised the way identifiers are, e.g. scott becomes SCOTT and
        // "Scott" becomes Scott.
        String username = safeIdUppercase(id.schema());
        TextSecret password = id.secret();
        // The same fresh salt feeds the key derivation and is sent in hex to the stored function.
        byte[] randomSalt = getNextSalt();
        boolean connected = false;
        try(Connection conn = pool.getConnection()) {
            DatabaseMetaData meta = conn.getMetaData();
            // The product name must be Oracle in any case, the major version at least 23 and the
            // minor version at least 10.
            if( ! meta.getDatabaseProductName().equalsIgnoreCase("Oracle") ) {
                return false;
            } else if( meta.getDatabaseMajorVersion() < 23 ) {
                return false;
            } else if( meta.getDatabaseMinorVersion() < 10 ) {
                return false;
            } else {
                connected = true;
            }
            byte derivedKey[];
            try {
                OracleConnection internalConn = (OracleConnection)conn;
                // Any failure to get the derived key, including a connection that is not an
                // OracleConnection, ends the check with false.
                derivedKey = internalConn.getDerivedKeyInternal(randomSalt, 1);
            } catch( Exception e ) {
                return false;
            }
            // The password is decrypted, encoded as UTF-8 and encrypted under the derived key;
            // encryptPassword describes the layout.
            String encryptedPassword = encryptPassword(SecretsUtil.decryptSecret(password).getBytes("UTF-8"), derivedKey);
            try(CallableStatement stmt = conn.prepareCall(ORDS_FAST_CREDENTIAL_AUTH)) {
                stmt.registerOutParameter(1, Types.INTEGER);
                stmt.setString(2, username);
                stmt.setString(3, encryptedPassword);
                stmt.setString(4, bytesToHex(randomSalt));
                stmt.execute();
                return stmt.getInt(1) == 0;
            } catch( SQLException e ) {
                if( isCredentialsProblem(e) ) {
                    throw e;
                }
                log.warning(e);
            }
        } catch( Exception e ) {
            if( connected && e instanceof SQLException ) {
                throw (SQLException)e;
            }
            log.warning(e);
        }
        return false;
    }

    /**
     * Rejects CDB descriptors, which must use getCDBAdminConnection. It then copies the identifier
     * with the admin user and password, so the pool checks out as that user.
     */
    private Connection getAdminConnection() throws SQLException {
        ServiceCredentials credentials = pool.credentials();
        ConnectionDescriptor descriptor = pool.descriptor();
        if( descriptor.isCDB() ) {
            throw new MustUseCDBAdminCredentialsException(id);
        }
        if( credentials.hasAdmin() ) {
            String adminUser = credentials.adminUser();
            TextSecret adminPassword = credentials.adminPassword();
            DataSourceIdentifier adminId = id.modify().schema(adminUser, adminPassword).build();
            return getPooledConnection(adminId);
        } else {
            throw new NoAdminCredentialsAvailableException(id);
        }
    }

    /**
     * Mirror of getAdminConnection: only CDB descriptors are accepted, and the CDB admin
     * credentials are swapped into the identifier.
     */
    private Connection getCDBAdminConnection() throws SQLException {
        ServiceCredentials credentials = pool.credentials();
        ConnectionDescriptor descriptor = pool.descriptor();
        if( ! descriptor.isCDB() ) {
            throw new MustUseAdminCredentialsException(id);
        }
        if( credentials.hasCDBAdmin() ) {
            String adminUser = credentials.cdbAdminUser();
            TextSecret adminPassword = credentials.cdbAdminPassword();
            DataSourceIdentifier adminId = id.modify().schema(adminUser, adminPassword).build();
            return getPooledConnection(adminId);
        } else {
            throw new NoAdminCredentialsAvailableException(id);
        }
    }

    /**
     * With no stored secret, the pool hands out the identifier's own labelled connection. With a
     * secret, a passing fast check borrows a pooled connection without sending the password. If
     * the check fails or that checkout throws, a direct connection authenticates the user itself.
     * A credentials SQLException from the fast check propagates to the caller.
     */
    private Connection getDefaultConnection() throws SQLException {
        TextSecret password = id.secret();
        if( password == null ) {
            Connection pooled = getPooledConnection();
            return pooled;
        } else {
            boolean authenticated = fastBasicDatabaseAuth();
            try {
                if( authenticated ) {
                    return getPooledConnection((TextSecret)null);
                }
            } catch( Exception e ) {
                authenticated = false;
            }
            return getDirectConnection();
        }
    }

    /**
     * Opens an unpooled connection as the identifier's schema and secret. It uses an OCI factory
     * when the configuration selects OCI, and otherwise a copy of the configured factory with the
     * user swapped in; builder failures are wrapped in SQLException.
     */
    private Connection getDirectConnection() throws SQLException {
        TextSecret secret = id.secret();
        String user = id.schema();
        SecureConfiguration conf = pool.conf();
        ConnectionFactory factory;
        if( ConnectionFactoryType.OCI.equals(ConnectionFactoryType.connectionFactoryType(conf))) {
            try {
                factory =
                        new OCIConnectionFactory.Builder().
                                properties(conf).
                                isDirect(java.lang.Boolean.TRUE).
                                username(user).
                                password(SecretsUtil.decryptSecret(secret)).
                                build();
            } catch( DatabaseToolsConnectionEstablishmentException e ) {
                throw new SQLException(e);
            }
        } else {
            factory = ConnectionFactory.from(conf).modify().user(user, secret).build();
        }
        Connection conn = factory.getConnection();
        // Don't set autocommit on MySQL
        if( !JDBCConnections.isMySQL(conn) ) {
            conn.setAutoCommit(false);
        }
        return conn;
    }

    private Connection getPooledConnection() throws SQLException {
        return getPooledConnection(id);
    }

    private Connection getPooledConnection(DataSourceIdentifier id) throws SQLException {
        return getPooledConnection(id, id.secret());
    }

    private Connection getPooledConnection(TextSecret secret) throws SQLException {
        return getPooledConnection(id, secret);
    }

    /**
     * With a secret, the pool authenticates as id.schema(); without one, it returns a connection
     * matching the cleanup label. Exhaustion is logged with pool statistics and translated.
     * UCP-caused errors, and credential errors when no password was sent, are also translated
     * through ConnectionPoolExceptions; anything else is rethrown unchanged.
     */
    private Connection getPooledConnection(DataSourceIdentifier id, TextSecret secret) throws SQLException {
        boolean hasPassword = secret != null;
        try {
            Connection pooled = hasPassword ?
                    pool.getConnection(id.schema(), SecretsUtil.decryptSecret(secret), null) :
                    pool.getConnection(cleanupMode(id.label()));
            return pooled;
        } catch( SQLException e ) {
            if( allConnectionsInUse(e) ) {
                reportLeakedConnections(e);
                throw ConnectionPoolExceptions.from(id, pool.conf(), e);
            }  else if( isUniversalConnectionProblem(e) || ( ! hasPassword && isCredentialsProblem(e)) ) {
                throw ConnectionPoolExceptions.from(id, pool.conf(), e);
            } else {
                throw e;
            }
        } catch (ConnectionLabelingException e) {
            throw ConnectionPoolExceptions.from(id, e);
        }
    }

    /**
     * IDENTIFIER_TOO_LONG and INVALID_CALLER count as credential failures along with the three
     * positive codes.
     */
    private boolean isCredentialsProblem(SQLException e) {
        int error = e.getErrorCode();
        return ( 1017 == error || 28000 == error || 28001 == error || IDENTIFIER_TOO_LONG == error || INVALID_CALLER == error );
    }

    private boolean isUniversalConnectionProblem(SQLException e) {
        Throwable cause = e.getCause();
        return cause instanceof UniversalConnectionPoolException;
    }

    /**
     * The identifier is printed with schema and container cleared, so the message names the pool
     * rather than the user. Borrowed, available and total counts come from the pool statistics.
     */
    private void reportLeakedConnections(SQLException e) {
        PoolDataSource pds = pool;
        StringBuilder msg = new StringBuilder(256);

        msg.append("*** Error: Could not obtain a database connection because all connections in the pool: ");
        msg.append(id.modify().schema(null).container(null).build().toString());
        msg.append(" were in use.");

        msg.append(" Borrowed Connections: ");
        msg.append(pds.getStatistics().getBorrowedConnectionsCount());
        msg.append(" Available Connections: ");
        msg.append(pds.getStatistics().getAvailableConnectionsCount());
        msg.append(" Maximum Connections: ");
        msg.append(pds.getStatistics().getTotalConnectionsCount());
        msg.append(" ***");

        log.severe(msg.toString());
    }

    /**
     * Null comes back as null. A quoted name longer than two characters loses its outer quotes
     * unless the inside holds another quote, so "A"B" stays as is. A lone quote or an empty pair
     * of quotes also stays as is, and anything unquoted is uppercased character by character.
     */
    private String safeIdUppercase(String src) {
        if( src == null ) {
            return src;
        }
        if( src.startsWith("\"") ) {
            // Quoted identifier: strip the enclosing quotes unless it holds
            // further quotes
            if( src.length() > 2 && src.endsWith("\"") ) {
                String str = src.substring(1,src.length() -1);
                if( str.contains("\"") ) {
                    return src;
                }
                return str; // return without quotes
            } else {
                return src;

            }
        } else {
            char[] srcChars = src.toCharArray();

            for( int i = 0; i < srcChars.length; i++ ) {
                srcChars[i] = Character.toUpperCase(srcChars[i]);
            }

            return String.copyValueOf(srcChars);
        }
    }

    /**
     * Gives two uppercase hex digits per byte, with negative bytes shown as their unsigned value:
     * {0x0A, (byte)0xFF} gives "0AFF", and an empty array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for( byte b : bytes ) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * Output is one marker byte taken from the string "1", then the 12-byte random IV, then the
     * ciphertext with its 16-byte tag; a null key gives an empty array.
     */
    private static final byte[] encryptAES(byte[] key, byte[] msg, String encAlgorithm) throws Exception {
        if( key == null ) {
            return new byte[0];
        }
        SecretKey secretKey = new SecretKeySpec(key, "AES");
        String encrAlgo = "1";
        byte iv[] = SecureEntropy.getInstance().randomBytes(GCM_IV_LENGTH);
        Cipher cipher = Cipher.getInstance(encAlgorithm);
        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(GCM_TAG_LENGTH * 8, iv);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, gcmParameterSpec);
        byte[] encryptedText = cipher.doFinal(msg);
        byte[] combined = new byte[ 1 + iv.length + encryptedText.length];
        System.arraycopy(encrAlgo.getBytes(), 0, combined, 0, 1);
        System.arraycopy(iv, 0, combined, 1, iv.length);
        System.arraycopy(encryptedText, 0, combined, 1 + iv.length, encryptedText.length);

        return combined;
    }

    /**
     * Puts 16 random bytes in front of the password and encrypts with the first 32 bytes of the
     * derived key; a derived key shorter than 32 bytes makes arraycopy throw. Worked through: a
     * 3-byte password gives 19 bytes of plaintext and 35 bytes of ciphertext with tag. Adding
     * marker and IV makes 48 bytes, or 96 hex characters.
     */
    private static String encryptPassword(byte[] password, byte[] derivedKey) throws Exception {
        final int CONFOUNDER_LEN = 16;
        byte confounder[] = SecureEntropy.getInstance().randomBytes(CONFOUNDER_LEN);
        byte key[] = new byte[32];
        System.arraycopy(derivedKey, 0, key, 0, 32);
        byte cfpwd[] = new byte[CONFOUNDER_LEN + password.length];
        System.arraycopy(confounder, 0, cfpwd, 0, CONFOUNDER_LEN);
        System.arraycopy(password, 0, cfpwd, CONFOUNDER_LEN, password.length);
        byte encPassword[] = encryptAES(key, cfpwd, "AES/GCM/NoPadding");

        return bytesToHex(encPassword);
    }

    /**
     * Each call returns 16 new random bytes, so every fast check uses its own salt.
     */
    private static byte[] getNextSalt() {
        return SecureEntropy.getInstance().randomBytes(16);
    }

}
