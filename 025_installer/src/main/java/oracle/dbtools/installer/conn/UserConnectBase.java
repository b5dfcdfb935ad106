/*
 * Opens a JDBC connection for a user, for subclasses to call. getDbConnection gets the URL and the
 * factory type from UserConnect's static helpers, with the pool configuration taking precedence
 * over the plain parameters. It picks the password and may print a connecting message. While
 * connecting, it can silence the oracle.jdbc logger and restores it afterwards.
 */
package oracle.dbtools.installer.conn;

import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.config.db.ConnectionFactory;
import oracle.dbtools.common.config.db.ConnectionFactoryType;
import oracle.dbtools.common.config.db.OCIConnectionFactory;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;

public abstract class UserConnectBase {

    /**
     * Definitions:
     * 
     * conf : connection pool configuration.
     * connParams: common parameters.
     * 
     * @param console
     * @param conf
     * @param connParams
     * @param username
     * @param secret
     * @param showConnectMsg: show connection mesage or not.
     * 
     * @return
     * @throws Exception
     */
    protected Connection getDbConnection(CommandConsole console, SecureConfiguration conf, SecureConfiguration connParams, final String username,
            final TextSecret secret, boolean showConnectMsg) throws Exception {

        String url = UserConnect.getDBUrl(conf, connParams);
        // A null URL stops the method here, before any factory is built or any logger level is
        // changed.
        if (url == null)
            throw new InstallerException(InstallCommandLineMessages.getString("ERR_DB_URL_NULL"));

        ConnectionFactoryType connFactType = UserConnect.getConnectionFactoryType(conf, connParams);

        Class<?> factoryType = connFactType.factoryType();

        SecureConfiguration props = ConfigurationMap.empty();

        // With a pool configuration, the password comes from its db.password entry and the secret
        // argument is ignored.
        TextSecret password = conf != null ? conf.getSecret("db.password") : SecretsUtil.stripEncryptionPrefix(secret);

        Connection conn = null;

        if(showConnectMsg) {
        	console.printToCommandLine(InstallCommandLineMessages.format("DB_CONN_USER_URL", username, url));
        }
        
        // useOracleHome property turns off the Oracle driver loggers while connecting.
        Level logLevel = null;
        // Boolean.getBoolean reads the system property useOracleHome and is true only when it
        // equals "true", ignoring case. The previous level is saved, so the finally block can put
        // it back.
        if(Boolean.getBoolean("useOracleHome")){
        	logLevel = Logger.getLogger("oracle.jdbc").getLevel();
        	Logger.getLogger("oracle.jdbc").setLevel(Level.OFF);               
        }
        try {
            ConnectionFactory o;
            // The OCI factory is built from conf alone, so username, password and url are not
            // passed to it.
            if (ConnectionFactoryType.OCI.equals(connFactType)){
                o = new OCIConnectionFactory.Builder().properties(conf).build();
            } else {
                o = ConnectionFactory.builder()
                        .factoryType(factoryType)
                        .user(username, password)
                        .url(url)
                        .properties(props).build();                    
            }
            conn = o.getConnection();
        } catch (Exception e) {
            Closeables.close(conn);
            throw e;
        } finally{
        	if (Boolean.getBoolean("useOracleHome")) {
        		// Restoring a saved null level makes the logger inherit its parent's level again.
        		Logger.getLogger("oracle.jdbc").setLevel(logLevel);
        	}
        }
        return conn;
    }

    private static final Log LOG = Log.get(UserConnectBase.class);
}
