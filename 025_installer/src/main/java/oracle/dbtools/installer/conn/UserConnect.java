package oracle.dbtools.installer.conn;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;

import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.config.db.ConnectionFactoryType;
import oracle.dbtools.common.config.db.DatabaseURL;
import oracle.dbtools.common.config.db.DatabaseURLs;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.installer.config.SetupMessages;

/**
 * Opens database connections for a user and resolves the connection URL and
 * connection factory type from a pool configuration or installer parameters.
 */
public class UserConnect extends UserConnectBase {

    // Error code 1031 : insufficient privileges.
    public static final int INSUFFICIENT_PRIVILEGES = 1031;
    // Error 1017: Invalid username and password.
    public static final int INVALID_USERNAME_PASSWORD = 1017;
    // Maximum number of invalid password attempts allowed.
    public static final int MAX_INVALID_PW_ALLOWED = 2;
    public static final int MAX_INVALID_USR_ALLOWED = 4;

    /**
     * Returned by checkUsername in place of a plain SYS user.
     */
    public static final String SYS_AS_SYSDBA = "SYS AS SYSDBA";  
    // Error 1403: no data found.
    public static final int NO_DATA_FOUND = 1403;

    /**
     * Get a database connection for the user and show the connecting message.
     * 
     * @param console
     * @param conf
     *            SecureConfiguration for connection pooling.
     * @param installParams
     *            SecureConfiguration for parameter connection.
     * @param username
     * @param secret
     * 
     * @return jdbc DB connection
     */
    public static Connection getConnection(CommandConsole console, SecureConfiguration conf, SecureConfiguration installParams, String username,
            TextSecret secret) throws Exception {
        // This overload always shows the connecting message.
        return new UserConnect().getDbConnection(console, conf, installParams, username, secret, true);
    }

    /**
     * Get a database connection for the user.
     * 
     * @param console
     * @param conf
     *            SecureConfiguration for connection pooling.
     * @param installParams
     *            SecureConfiguration for parameter connection.
     * @param username
     * @param secret
     * @param showConnectMsg
     *            show "connecting to session user" message.
     * 
     * @return jdbc DB connection
     */
    public static Connection getConnection(CommandConsole console, SecureConfiguration conf, SecureConfiguration installParams, String username,
            TextSecret secret, boolean showConnectMsg) throws Exception {
        return new UserConnect().getDbConnection(console, conf, installParams, username, secret, showConnectMsg);
    }


    /**
     * Get db connection string from installer parameters: host name, port,
     * sid/service name.
     * 
     * Supports the basic, TNS, custom URL and database tools connection
     * types.
     * 
     * @param installParams
     * @return
     * @throws InstallerException
     */
    public static String getDBConnectionStringFromInstallerParams(SecureConfiguration installParams)
            throws InstallerException {
        String url = null;
        String errMsg = null;

        DatabaseURLs urls = new DatabaseURLs();
        DatabaseURL.Builder b = urls.builder();
        // An empty or unset connection type counts as "basic", and an empty or unset driver type
        // as "thin".
        String dbConnType = !NullOrEmpty
                .nullOrEmpty(installParams.get("db.connectionType")) ? installParams
                .get("db.connectionType") : "basic";
        if ("databaseToolsConnection".equals(dbConnType)) {
            // Returned unchanged and may be null; no driver or factory type applies to this kind.
            return installParams.get("db.databaseToolsConnection");
        } else if (ConnectionFactoryType.EMULATOR.equals(getConnectionFactoryType(installParams))) {
            return urls.getURL(installParams);
        } else {
            String dbDriverType = !NullOrEmpty
                    .nullOrEmpty(installParams.get("jdbc.DriverType")) ? installParams
                    .get("jdbc.DriverType") : "thin";
            DatabaseURL.ConnectionType connType = DatabaseURL.ConnectionType.from(dbConnType);
            DatabaseURL.DriverType driverType = DatabaseURL.DriverType.from(dbDriverType);

            // For customurl with an empty db.customURL, this call already throws, before the
            // switch is reached.
            b.connectionFactoryType(getConnectionFactoryType(installParams));
            b.connectionType(connType);
            b.driverType(driverType);

            // The type names are matched exactly, case included. Any other value falls to the
            // default branch.
            switch (dbConnType) {
            case "basic":
                String host = installParams.get("db.hostname");
                String port = installParams.get("db.port");
                String serviceName = installParams.get("db.servicename");
                String sid = installParams.get("db.sid");

                // Host and port are both required. Either a service name or a SID is enough.
                if (NullOrEmpty.nullOrEmpty(host) || NullOrEmpty.nullOrEmpty(port)
                        || (NullOrEmpty.nullOrEmpty(serviceName) && NullOrEmpty.nullOrEmpty(sid))) {
                    // With host and port missing, the list starts "db.hostname db.port " and then
                    // adds the service/SID text if that is missing too.
                    StringBuilder sb = new StringBuilder();
                    if (NullOrEmpty.nullOrEmpty(host)) {
                        sb.append("db.hostname").append(" ");
                    }

                    if (NullOrEmpty.nullOrEmpty(port)) {
                        sb.append("db.port").append(" ");
                    }

                    if (NullOrEmpty.nullOrEmpty(serviceName)
                            && NullOrEmpty.nullOrEmpty(sid)) {
                        sb.append(SetupMessages.get("ERR_CONN_SRVC_SID"));
                    }

                    errMsg = SetupMessages.format("ERR_MISSING_PARAM", sb.toString());
                } else {
                    b.host(installParams.get("db.hostname"));
                    // A non-numeric port throws NumberFormatException here, not
                    // InstallerException.
                    b.port(Integer.parseInt(installParams.get("db.port")));
                    // When both are given, the service name wins over the SID.
                    if (!NullOrEmpty.nullOrEmpty(serviceName)) {
                        b.service(serviceName);
                    } else {
                        b.sid(sid);
                    }
                    url = b.build().url();
                }
                break;

            case "tns":
                String tnsAlias = installParams.get("db.tnsAliasName");
                String tnsFldr = installParams.get("db.tnsDirectory");
                if (NullOrEmpty.nullOrEmpty(tnsAlias) || NullOrEmpty.nullOrEmpty(tnsFldr)) {
                    StringBuilder sb = new StringBuilder();

                    if (NullOrEmpty.nullOrEmpty(tnsAlias)) {
                        sb.append("db.tnsAliasName").append(" ");
                    }

                    if (NullOrEmpty.nullOrEmpty(tnsFldr)) {
                        sb.append("db.tnsDirectory");
                    }

                    errMsg = SetupMessages.format("ERR_MISSING_PARAM", sb.toString());
                } else {
                    b.tnsAliasName(tnsAlias);
                    Path tnsPath = Paths.get(tnsFldr);
                    b.tnsFolder(tnsPath);
                    url = b.build().url();
                }
                break;

            case "customurl":
                String customurl = installParams.get("db.customURL");
                if (NullOrEmpty.nullOrEmpty(customurl)) {
                    errMsg = SetupMessages.format("ERR_MISSING_PARAM", "db.customURL");
                } else {
                    b.customURL(customurl);
                    url = b.build().url();
                }
                break;
            default:
                // invalid connection type.
                errMsg = SetupMessages.format("ERR_PARAM_INVALID_VALUE", "db.connectionType",
                        dbConnType);
            }

            // if the connection url was built, return it, otherwise throw
            // InstallerException.
            if (!NullOrEmpty.nullOrEmpty(url)) {
                return url;
            }

            // throw invalid parameter error
            if (errMsg != null) {
                throw new InstallerException(errMsg);
            }

            // Reached only if a builder returned an empty URL without setting errMsg.
            throw new InstallerException("Unknown error occurred");
        }
    }

    /**
     * Get database connection URL from the SecureConfiguration parameter. 
     * 
     * @param conf
     *            SecureConfiguration
     * @return
     */
    public static String getDBUrlFromConfiguration(SecureConfiguration conf) {
        // A null conf yields null, which getDbConnection reports as ERR_DB_URL_NULL.
        if (conf != null) {
            DatabaseURLs urls = new DatabaseURLs();
            return urls.getURL(conf);
        }

        return null;
    }

    /**
     * Get connection factory type from installer parameters: EMULATOR for an
     * emulator URL, CUSTOM for a custom URL that is not an Oracle JDBC URL,
     * otherwise DEFAULT.
     * 
     * @param installParams
     * @return
     */
    public static ConnectionFactoryType getConnectionFactoryType(SecureConfiguration installParams) throws InstallerException{
         // The emulator's connection type, or an emulator custom URL, connects through the emulator
         if (ConnectionFactoryType.EMULATOR.equals(ConnectionFactoryType.connectionFactoryType(installParams))) {
             return ConnectionFactoryType.EMULATOR;
         }
         String connectionType = installParams.get("db.connectionType");
         // A null or any other connection type gives DEFAULT.
         if ("customurl".equals(connectionType)) {
             //have to work out if it is an oracle url or other
             String customUrl = installParams.get("db.customURL");
             if (NullOrEmpty.nullOrEmpty(customUrl)) {
                 throw new InstallerException("The db.customURL parameter is missing");
             }
             if (!customUrl.toLowerCase().startsWith("jdbc:oracle"))  {
                 return ConnectionFactoryType.CUSTOM;
             }
         }
         return ConnectionFactoryType.DEFAULT;
    }
    /**
     * Get connection factory type from the pool configuration, or else from
     * the connection parameters.
     * 
     * @param conf
     * @param connParams
     * @return
     */
    public static ConnectionFactoryType getConnectionFactoryType(SecureConfiguration conf, SecureConfiguration connParams) {
        ConnectionFactoryType connFactType = null;
        // The pool configuration takes priority. connParams is read only when conf is null and
        // must then be non-null.
        if (conf != null) {
            connFactType = ConnectionFactoryType.connectionFactoryType(conf);
        } else {
            String moniker = connParams.get("conn.factory.type");
            // no factory type given, derive it from the installer parameters.
            if (NullOrEmpty.nullOrEmpty(moniker)) {
                connFactType = getConnectionFactoryType(connParams);
            } else {
                // The name is upper-cased before lookup, so "oci" matches OCI. An unknown name
                // makes valueOf throw IllegalArgumentException.
                connFactType = ConnectionFactoryType.valueOf(moniker.toUpperCase());
            }
        }

        return connFactType;
    }

    /**
     * Get db url.
     * 
     * @param conf
     * @param connParams
     * @return
     */
    public static String getDBUrl(SecureConfiguration conf, SecureConfiguration connParams) {
        String url = null;
        if (conf != null) {
            url = getDBUrlFromConfiguration(conf);
        } else {
            url = connParams.get("db.url");
            // Only null triggers the fallback; an empty db.url is returned unchanged.
            if (url == null) {
                url = getDBConnectionStringFromInstallerParams(connParams);
            }
        }

        return url;
    }
    
    /**
     * Returns SYS AS SYSDBA when the trimmed username is SYS, otherwise the username unchanged.
     * @param user
     * @return
     */
    public static String checkUsername(String user) {
     // " sys " and "Sys" map to SYS AS SYSDBA. "SYSTEM" and other names are returned as given,
     // untrimmed.
     if (!NullOrEmpty.nullOrEmpty(user) && "SYS".equals(user.trim().toUpperCase())) {
         return SYS_AS_SYSDBA;
     }else {
         return user;
     }
    }
}
