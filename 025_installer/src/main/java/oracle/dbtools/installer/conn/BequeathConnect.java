package oracle.dbtools.installer.conn;

import java.io.IOException;
import java.sql.Connection;
import java.util.Properties;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.installer.config.SetupMessages;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.pool.OracleDataSource;

/**
 * <p>
 * Create a SYSDBA database connection by using bequeath protocol connect
 * strings. This connection needs a local database instance.
 * </p>
 */
public class BequeathConnect {

    private final Log log;

    private final boolean showConnectMsg;

    /**
     * Base URL of a bequeath connection through the thin driver; the
     * ORACLE_HOME and ORACLE_SID environment settings are appended to it.
     */
    private static final String BEQUEATH_URL = "jdbc:oracle:thin:@(DESCRIPTION=(LOCAL=YES)(ADDRESS=(PROTOCOL=beq))";

    /**
     * Appended after BEQUEATH_URL, this opens the ENVS list. With home /u01/db and SID ORCL the
     * URL ends in "(PROTOCOL=beq))(ENVS=ORACLE_HOME=/u01/db,ORACLE_SID=ORCL))".
     */
    private static final String BEQ_ORACLE_HOME = "(ENVS=ORACLE_HOME=";

    private static final String BEQ_ORACLE_SID = "ORACLE_SID=";

    /**
     * Names looked up in the process environment and also printed in the missing-variables
     * message.
     */
    private static final String ORACLE_HOME = "ORACLE_HOME";

    private static final String ORACLE_SID = "ORACLE_SID";

    private final SecureConfiguration connParams;

    
    /**
     * Create a bequeath connection helper.
     * 
     * @param log
     * @param connParams
     * @param showConnectMsg
     */
    public BequeathConnect(Log log, SecureConfiguration connParams, boolean showConnectMsg) {
        this.log = log;
        this.connParams = connParams;
        this.showConnectMsg= showConnectMsg;
    }

    /**
     * Get bequeath connection.
     * 
     * @return
     */
    public Connection getBequeathConnection() {
        // This always takes the OCI-driver path, whatever the platform.
        return bequeathConnection();
    }

    /**
     * For non Linux platforms, use normal bequeath connection method.
     * 
     * @return
     */
    private Connection bequeathConnection() {
        Properties props = new Properties();

        // It is Oracle internal usage of a connection. The value for this
        // property can be as follows: NORMAL, SYSDBA, SYSOPER, and so on.
        props.put("internal_logon", "sysdba");

        Connection conn = null;

        try {
            // No connect descriptor follows "@", so the OCI driver connects locally without a
            // listener. That needs the native OCI library; when it cannot be loaded,
            // bequeathErrorMsg reports the failure as an environment problem.
            String url = "jdbc:oracle:oci8:@";

            final OracleDataSource ods = new OracleDataSource();
            ods.setConnectionProperties(props);
            ods.setURL(url);

            conn = ods.getConnection();

            // should log successfully connect message.
            if (showConnectMsg) {
                log.info(InstallCommandLineMessages.getString("DB_CONN_BEQUEATH"));
            }

        } catch (Throwable e) {
            // Throwable is caught so that Errors such as UnsatisfiedLinkError also reach the
            // caller as an InstallerException with a localized message.
            String errMsg = bequeathErrorMsg(e);
            throw new InstallerException(errMsg);
        } finally {
            log.fine("Gotten bequeath connection for all other platform");
        }

        return conn;
    }

    /**
     * Linux platform only.
     * 
     * @return
     */
    @SuppressWarnings("unused")
    private Connection bequeathConnectionOnLinux() {
        Properties props = new Properties();
        props.setProperty(
                OracleConnection.CONNECTION_PROPERTY_THIN_NET_AUTHENTICATION_SERVICES_DEFAULT, "(BEQ)");
        props.setProperty("oracle.net.authentication_services", "(BEQ)");

        // It is Oracle internal usage of a connection. The value for this
        // property can be as follows: NORMAL, SYSDBA, SYSOPER, and so on.
        props.put("internal_logon", "sysdba");

        Connection conn = null;

        try {

            // check system environment to get ORACLE_HOME and ORACLE_SID.
            SystemState system = SystemState.getInstance();

            String oracleHome = system.getenv().get(ORACLE_HOME);
            String oracleSid = system.getenv().get(ORACLE_SID);

            // Both variables are checked before the URL is built, so one message can name every
            // missing variable.
            if (oracleHome == null || oracleSid == null) {
                String errMsg = environmentVarErrorMsg(oracleHome, oracleSid);
                throw new InstallerException(errMsg);
            }

            // form BEQ connection url for Linux.
            StringBuilder sb = new StringBuilder(50);
            // The home and SID go into the descriptor as they are, with no quoting. A comma or
            // parenthesis in either value would change the descriptor.
            sb.append(BEQUEATH_URL).append(BEQ_ORACLE_HOME).append(oracleHome).append(",");
            sb.append(BEQ_ORACLE_SID).append(oracleSid).append("))");

            String bequeathUrl = sb.toString();
            log.fine("bequeathConnectionOnLinux, bequeathUrl=" + bequeathUrl);

            final OracleDataSource ods = new OracleDataSource();
            ods.setConnectionProperties(props);
            ods.setURL(bequeathUrl);

            conn = ods.getConnection();

            // should log successfully connect message.
            if (showConnectMsg) {
                log.info(InstallCommandLineMessages.getString("DB_CONN_BEQUEATH"));
            }

        } catch (Throwable e) {
            String errMsg = bequeathErrorMsg(e);
            throw new InstallerException(errMsg);
        } finally {
            log.fine("Gotten bequeath connection for Linux platform");
        }

        return conn;
    }

    /**
     * Get bequeath error message; a missing native library is reported as an
     * environment variable problem.
     * 
     * @param e
     * @return
     */
    private String bequeathErrorMsg(Throwable e) {
        // The message may be null, and null is then passed to the message formatter.
        String err = e.getMessage();

        Throwable cause = e.getCause();
        String errMsg = null;

        // && binds tighter than ||, so either condition alone picks the environment-variables
        // message. The cause must be exactly UnsatisfiedLinkError, not a subclass.
        if (cause != null && UnsatisfiedLinkError.class == cause.getClass()
                || (err != null && err.contains("java.library.path"))) {
            errMsg = InstallCommandLineMessages.format("ERR_BEQUEATH_ENV_VARS", err);
        } else {
            errMsg = SetupMessages.format("ERR_BEQUEATH_CONN_FAILED", err);
        }

        return errMsg;
    }

    /**
     * If user does not define system environment variables, throw this error.
     * 
     * @param oracleHome
     * @param oracleSid
     * @return
     */
    private String environmentVarErrorMsg(String oracleHome, String oracleSid) {
        // Only called when at least one value is null, so envVars is set by the end. With both
        // null the text is "ORACLE_HOME, ORACLE_SID".
        String envVars = null;

        if (oracleHome == null) {
            envVars = ORACLE_HOME;
        }

        if (oracleSid == null) {
            envVars = envVars == null ? ORACLE_SID : envVars + ", " + ORACLE_SID;
        }

        String errMsg = InstallCommandLineMessages.format("ERR_BEQUEATH_ENV_VARS_UNDEFINED",
                envVars);

        return errMsg;
    }

    public static Builder builder(Log log) throws IOException {

        return new Builder(log);
    }

    public static class Builder {

        private SecureConfiguration connParams;

        /**
         * The connected message is shown unless the caller turns it off.
         */
        private boolean showConnectMsg = true;
        
        private final Log log;

        Builder(Log log) {
            this.log = log;
        }

        public BequeathConnect build() {
            return new BequeathConnect(log, connParams, showConnectMsg);
        }

        public Builder connectionParameters(SecureConfiguration connParams) {
            this.connParams = connParams;
            return this;
        }

        public Builder showConnectingMsg(boolean showConnectMsg) {
            this.showConnectMsg = showConnectMsg;
            return this;
        }
    }
}
