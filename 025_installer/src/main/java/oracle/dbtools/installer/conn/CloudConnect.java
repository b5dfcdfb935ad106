/*
 * Opens a connection to an Autonomous Database through a cloud wallet and checks that the
 * connection can be opened. The nested Builder collects the log, connection parameters, user,
 * secret and message flag, and passes them to the constructor in build. getConnection first runs
 * validate. It then builds a configuration with the user, the password, and the wallet service and
 * path. An OraclePoolConfiguration applies that configuration to a new data source, and the data
 * source opens the connection. verifyConnection calls getConnection, closes the connection at
 * once, and turns any SQLException into an error code.
 */
package oracle.dbtools.installer.conn;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.config.db.OraclePoolConfiguration;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.jdbc.datasource.impl.OracleDataSource;

/**
 * Connect to an ADB instance. Arguments are the user to connect as, user's
 * password, path to the wallet zip containing the cloud credentials and
 * tnsname used to connect.
 */
public class CloudConnect {

    // Create a builder for a connection to ADB.
    public static Builder builder(Log log) throws IOException {
        return new Builder(log);
    }

    public static class Builder {
        private final Log log;

        private SecureConfiguration connParams;

        private String user;

        private TextSecret secret;

        Builder(Log log) {
            this.log = log;
        }

        public CloudConnect build() {
            return new CloudConnect(log, connParams, user, secret, showConnecting);
        }

        public Builder connectionParameters(SecureConfiguration connParams) {
            this.connParams = connParams;
            return this;
        }
        
        public Builder user(String user) {
        	this.user = user;
        	return this;
        }
        
        public Builder encryptedPassword(TextSecret secret) {
        	this.secret = secret;
        	return this;
        }
        public Builder showConnectingMessage(boolean showConnecting) {
            this.showConnecting = showConnecting;
            return this;
        }
        /**
         * Defaults to true, so a builder that never calls showConnectingMessage logs the connect
         * message at info level.
         */
        private boolean showConnecting = true;

    }

    private final Log log;
    private final SecureConfiguration connParams;
    private final TextSecret secret;
    private final String user;
    private final boolean showConnecting;

    public CloudConnect(Log log, SecureConfiguration connParams, String user, TextSecret secret, boolean showConnecting) {
        this.log = log;
        this.connParams = connParams;
        this.user=user;
        this.secret=secret;
        this.showConnecting=showConnecting;
    }
    
    /**
     * Collects every missing value before failing, so the user sees all problems at once. For
     * example, an empty user and a missing wallet path give two messages joined by a newline in
     * one InstallerException. connParams is dereferenced here, so it must be non-null.
     */
    private void validate() {
        StringBuilder errMsg = new StringBuilder();
        if (NullOrEmpty.nullOrEmpty(user)) {
        	errMsg.append(InstallCommandLineMessages.format("ERR_DB_USER_MISSING",""));
        }
        if (SecretsUtil.isNullOrEmpty(secret)) {
        	if (errMsg.length()>0) {
        		errMsg.append("\n");
        	}
           // Formatted with user, which may itself be null or empty when both the user and the
           // password are missing.
           errMsg.append(InstallCommandLineMessages.format("ERR_DB_PASSWORD_MISSING", user));
        }
 
        if (NullOrEmpty.nullOrEmpty(connParams.get("db.wallet.zip.path"))) {
        	if (errMsg.length()>0) {
        		errMsg.append("\n");
        	}
            errMsg.append(InstallCommandLineMessages.getString("ERR_WALLET_ZIP_PATH_MISSING"));
        }
        if (NullOrEmpty.nullOrEmpty(connParams.get("db.wallet.zip.service"))) {
        	if (errMsg.length()>0) {
        		errMsg.append("\n");
        	}
            errMsg.append(InstallCommandLineMessages.getString("ERR_WALLET_ZIP_SERVICE_MISSING"));
        }
        
        if (errMsg.length()>0) {
        	throw new InstallerException(errMsg.toString());
        }
    }

    /**
     * Create a secure configuration containing the following keys:
     * 
     * user = user password = password db.wallet.zip.path = path db.wallet.zip.service = tnsname
     * Then initialize an pooling oracle configuration factory with it and create a connection.
     * 
     * @return
     * @throws Exception
     */
    public Connection getConnection() throws Exception {
    	// Validation runs first, so missing inputs fail with readable messages before any driver
    	// call.
    	validate();
        SecureConfiguration props = ConfigurationMap.builder().add("user", user)
                .add("password", SecretsUtil.stripEncryptionPrefix(secret))
                .add("db.wallet.zip.service", connParams.get("db.wallet.zip.service")).add("db.wallet.zip.path", connParams.get("db.wallet.zip.path"))
                .build();
        Connection conn = null;
        try {
            OraclePoolConfiguration opc = new OraclePoolConfiguration(null,null,props);
            OracleDataSource ods = new OracleDataSource();
            conn = opc.configure(ods).getConnection();
            // Each step after the connection is opened stays inside the try, so a failure there
            // still reaches the catch that closes the connection.
            String msg = InstallCommandLineMessages.format("ADB_DB_CONN", user, connParams.get("db.wallet.zip.service"));
            if (showConnecting)
                this.log.info(msg);
            else
            	log.fine(msg);
            
        } catch (Exception e) {
            // conn is still null if opening the connection itself threw. It is set only when a
            // later step fails, and then it is closed before the exception is rethrown.
            Closeables.close(conn);
            throw e;
        }
        return conn;
    }

    /**
     * Returns 0 when a connection opens. It returns 1017 when any exception in the SQLException
     * chain has that code, and logs no warning in that case. Otherwise it logs a warning and
     * returns the code of the last exception in the chain. For example, a chain of codes 12541
     * then 1017 returns 1017, while 12541 alone returns 12541. Exceptions that are not
     * SQLException propagate.
     */
    public int verifyConnection() throws Exception {
        log.info(InstallCommandLineMessages.format("VERFIY_ADB_DB_CONN", user, connParams.get("db.wallet.zip.service")));
        String errConnMsg = null;
        try {
            // The empty try-with-resources body only proves that a connection can be opened, then
            // closes it.
            try (Connection conn1 = getConnection();) {
            }
        } catch (SQLException se) {
            // Try to catch invalid username/password, then return errCode
            // value 1017.
            errConnMsg = se.getMessage();
            int errCode = 0;
            // Walks the getNextException chain and stops at the first invalid-credentials code. If
            // none matches, errCode keeps the last exception's code.
            for (SQLException sqlEx = se; sqlEx != null; sqlEx = sqlEx.getNextException()) {
                errCode = sqlEx.getErrorCode();
                if (errCode == UserConnect.INVALID_USERNAME_PASSWORD) {
                    break;
                }
            }

            // if catch invalid username/password, return invalid error code.
            if (errCode == UserConnect.INVALID_USERNAME_PASSWORD) {
                return errCode;
            }

            // Report other errors and return the last error code.
            String msg = InstallCommandLineMessages.format("ERR_ADB_CONN_FAILED", user, connParams.get("db.wallet.zip.service"), errConnMsg);
            log.warning(msg);
            return errCode;
        }

        return 0;
    }
}
