/*
 * Checks database credentials by opening and then closing a JDBC connection. The connection goes
 * through UserConnect, with the URL and factory type resolved from the configuration, or through
 * CloudConnect when useAdbConnection is set. The Builder collects the settings and hands them to
 * the constructor, which derives the password key and the prompt text from userType. verifyUser
 * prompts again after a rejected password in interactive mode. On success it returns a map holding
 * the user and password under the userType and passwordKey keys, optionally with the database
 * release from queryDbReleaseYear. verifyPublicUser makes one attempt and reports the outcome as
 * an error code instead of throwing.
 */
package oracle.dbtools.installer.conn;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.Translatables;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.installer.config.SetupMessages;
import oracle.dbtools.plugin.api.logging.Log;

public class VerifyConnection {
    private final CommandConsole console;
    private final Log            log;

    private final SecureConfiguration connParams;
    private final SecureConfiguration conf;

    private final Prompt.Type passwordType;
    private final TextSecret  encryptedPassword;   // contains DB password
    private final String      passwordKey;
    private final String      promptMessage;
    private final String      username;
    private final String      userType;
    private final int         maxInputLength;
    private final boolean     includeRelease;
    private final boolean     interactive;
    private final boolean     useAdbConnection;

    /**
     * PL/SQL anonymous block with a single bind, index 1, an OUT parameter that receives the major
     * version number from sys.dbms_db_version.
     */
    private static final String DB_RELEASE_YEAR_QUERY =
        "begin \n" + "? := sys.dbms_db_version.version; " + " \n" + "end; " + " \n";

    // passwordKey holds the associated key for the input password.
    // userType holds the key to which the user (db) or (gateway) is mapped to.
    public VerifyConnection(CommandConsole console, Log log, SecureConfiguration connParams,
        SecureConfiguration conf, String username, TextSecret encryptedPassword, boolean interactive,
        String userType, String passwordKey, Prompt.Type passwordType, boolean includeRelease,
        boolean useAdbConnection, int maxLength) {
        this.console = console;
        this.log = log;
        this.connParams = connParams;
        this.conf = conf;
        this.username = username;
        this.encryptedPassword = encryptedPassword; /* Encrypted */
        this.interactive = interactive;
        this.userType = userType;
        this.passwordType = passwordType;
        this.includeRelease = includeRelease;
        this.useAdbConnection = useAdbConnection;
        this.maxInputLength = maxLength;
        // An explicit passwordKey wins; otherwise it follows userType, e.g. "sys.user" gives
        // "sys.password", "gateway.user" gives "gateway.password", and anything else, null
        // included, gives "db.password".
        this.passwordKey = passwordKey != null ? passwordKey
            : ("sys.user".equals(userType) ? "sys.password"
                : ("gateway.user".equals(userType) ? "gateway.password" : "db.password"));
        // Only the gateway user gets its own prompt key; every other userType shares the database
        // password prompt.
        this.promptMessage =
            ("gateway.user".equals(userType) ? "PROMPT_GATEWAY_DB_PASSWORD" : "PROMPT_DB_PASSWORD");
    }

    /**
     * Returns 0 when a connection opens, and try-with-resources closes it at once; otherwise it
     * returns the SQL error code, and it never prompts or retries.
     */
    public int verifyPublicUser() throws Exception {
        // With conf present the password is conf's db.password entry, otherwise the connection
        // parameters' user.public.password, so the encryptedPassword field is not used here.
        TextSecret password = ((conf != null) ? conf.getSecret("db.password")
            : connParams.getSecret("user.public.password"));

        String dbUrl = UserConnect.getDBUrl(conf, connParams);
        String moniker = UserConnect.getConnectionFactoryType(conf, connParams).moniker();
        SecureConfiguration connectionParams =
            ConfigurationMap.builder().add(this.connParams).add("db.url", dbUrl)
                .add("conn.factory.type", moniker).build();

        try (Connection conn = UserConnect.getConnection(console, conf, connectionParams, username,
            password)) {
            return 0;
        } catch (SQLException se) {
            String errConnMsg = se.getMessage();
            int errCode = 0;
            // Walks the chained exceptions and stops at the first invalid-credentials code; if no
            // exception has it, errCode ends as the last exception's code, e.g. codes 17002 then
            // 1017 give 1017, while 17002 alone gives 17002.
            for (SQLException sqlEx = se; sqlEx != null; sqlEx = sqlEx.getNextException()) {
                errCode = sqlEx.getErrorCode();
                if (errCode == 1017) {
                    break;
                }
            }
            // Rejected credentials are returned without logging; any other failure is first logged
            // as a warning with the URL and the driver message.
            if (errCode == 1017) {
                return errCode;
            }
            String msg =
                SetupMessages.format("ERR_CONN_FAILED", username, dbUrl, errConnMsg);
            log.warning(msg);
            return errCode;
        }

    }

    /**
     * Verify input user is valid and can perform the requested operation (see userType values).
     **/
    public SecureConfiguration verifyUser() throws Exception {
        // Starts from connParams; the URL and factory type are added only for the UserConnect
        // path, because CloudConnect below is given connParams directly.
        ConfigurationMap.Builder conMapBldr = ConfigurationMap.builder();
        conMapBldr.add(this.connParams);
        if (!useAdbConnection) {
            String dbUrl = UserConnect.getDBUrl(conf, connParams);
            String moniker = UserConnect.getConnectionFactoryType(conf, connParams).moniker();
            conMapBldr.add("db.url", dbUrl).add("conn.factory.type", moniker);
        }
        SecureConfiguration connectionParams = conMapBldr.build();

        // With max 2 an interactive caller gets three attempts in all: the supplied password, then
        // two prompted ones. totalInvalidPwd goes 0, 1, 2, and the third rejection fails the retry
        // test because 2 + 1 > 2.
        int max = 2;
        int totalInvalidPwd = 0;
        boolean connected = false;
        TextSecret dbPassword = encryptedPassword;

        boolean firstTimePrompt = true;
        try {
            while (!connected && totalInvalidPwd <= max) {
                // The first pass always uses the supplied password, even in interactive mode;
                // prompting happens only on retries, and non-interactive runs never reach a second
                // pass.
                if (interactive && !firstTimePrompt) {
                    Prompt pwd = Prompt.builder().instruction(InstallCommandLineMessages.from(
                        promptMessage, username), passwordType).build();
                    TextOrTextSecret password = pwd.prompt(console, maxInputLength);
                    // A null prompt result leaves dbPassword null, and the null is passed to the
                    // connection attempt as it is.
                    dbPassword = (password != null) ? password.getSecret() : null;
                } else {
                    dbPassword = encryptedPassword;
                    firstTimePrompt = false;
                }
                // The connection lives only for this block: it proves the credentials and serves
                // the optional release query, then it is closed before the map is returned.
                try (Connection conn = useAdbConnection
                    ? CloudConnect.builder(log).connectionParameters(connParams).user(username)
                        .encryptedPassword(dbPassword).build().getConnection()
                    : UserConnect.getConnection(console, conf, connectionParams, username,
                        dbPassword)) {
                    // A null connection is reported with the URL and an empty cause, so the null
                    // never reaches the release query.
                    if (conn == null) {
                        String errMsg =
                            SetupMessages.format("ERR_CONN_FAILED", username,
                                connectionParams.get("db.url"), "");
                        log.warning(errMsg);
                        throw new InstallerException(errMsg);
                    }

                    // Set before the release query, so an SQLException from that query reaches the
                    // catch with connected already true.
                    connected = true;
                    //This is now just a map with key/values indicating what the user/Password are (vs DB/Gateway/PDB)
                    ConfigurationMap.Builder dbUserInfoBldr = ConfigurationMap.builder();
                    // The result holds only the credentials, keyed by userType and passwordKey,
                    // and none of the connection settings.
                    dbUserInfoBldr.add(userType, username).add(passwordKey, dbPassword);
                    if (includeRelease) {
                        String dbReleaseYear = queryDbReleaseYear(conn);
                        if (!NullOrEmpty.nullOrEmpty(dbReleaseYear)) {
                            dbUserInfoBldr.add("db.release.year", dbReleaseYear);
                        }
                    }

                    return dbUserInfoBldr.build();
                } catch (SQLException se) {
                    boolean tryAgain = false;
                    String errMsg = null;
                    int errCode = 0;
                    // Stops at the first of the three listed codes; otherwise errCode keeps the
                    // last chained exception's code.
                    for (SQLException sqlEx = se; sqlEx != null; sqlEx = sqlEx.getNextException()) {
                        errCode = sqlEx.getErrorCode();
                        if (errCode == 1017 || // ORA-01017: invalid username/password; logon denied
                            errCode == 1031 || // ORA-01031: insufficient privileges
                            errCode == 1403) { // ORA-01403: no data found
                            break;
                        }
                    }

                    // Only interactive runs retry, and only for rejected credentials; insufficient
                    // privileges or no data found fail straight away.
                    if (interactive && errCode == 1017) {
                        if (totalInvalidPwd + 1 <= max) {
                            errMsg = se.getMessage() + SetupMessages.getString("TRY_AGAIN");
                            console.println(Translatables.notTranslatable(errMsg));
                            totalInvalidPwd++;
                            tryAgain = true;
                        }
                    }

                    if (!tryAgain) {
                        // The severe log is written for rejected credentials, an unknown service,
                        // or any failure before connecting. An error with another code from the
                        // release query is rethrown without it. In ADB mode the message names the
                        // wallet service instead of a URL.
                        if (errCode == 1017 || // ORA-01017: invalid username/password; logon denied
                            errCode == 12514 || // ORA-12514:
                                                // TNS:listener does not currently know of service
                                                // requested in connect descriptor
                            !connected) {
                            errMsg = useAdbConnection
                                ? InstallCommandLineMessages.format("ERR_ADB_CONNECT_ERR", username,
                                    connParams.get("db.wallet.zip.service"))
                                : SetupMessages.format("ERR_CONN_FAILED", username,
                                    connectionParams.get("db.url"), se.getMessage());

                            log.severe(errMsg);
                        }

                        // Wraps the original SQLException, so callers see the driver error as the
                        // cause rather than the formatted message.
                        throw new InstallerException(se);
                    }
                }
            }
        } finally {
            // Clears this method's reference to the password whether the loop ends by return or by
            // exception.
            dbPassword = null;
        }

        return ConfigurationMap.empty();
    }

    // Queries the database major version number via sys.dbms_db_version.
    private String queryDbReleaseYear(Connection conn) throws Exception {
        // getInt yields 0 when the OUT value is SQL NULL, so the result is always a decimal
        // string, and "0" in that case.
        int releaseYear = 0;
        try (CallableStatement callStmt = conn.prepareCall(DB_RELEASE_YEAR_QUERY)) {
            callStmt.registerOutParameter(1, Types.INTEGER);
            callStmt.execute();
            releaseYear = callStmt.getInt(1);
        }
        return String.valueOf(releaseYear);
    }

    /**
     * Fields left unset keep Java defaults: null references, false flags and a maxInputLength of
     * 0. The constructor resolves a null passwordKey.
     */
    public static Builder builder(CommandConsole console, final Log log) throws IOException {
        return new Builder(console, log);
    }

    /**
     * Builder for VerifyConnection
     */
    public static class Builder {
        private final CommandConsole  console;
        private final Log             log;
        private SecureConfiguration   connParams;
        private SecureConfiguration   conf;
        private Prompt.Type           passwordType;
        private TextSecret            encryptedPassword;
        private String                passwordKey;
        private String                username;
        private String                userType;
        private int                   maxLength;
        private boolean               includeRelease;
        private boolean               interactive;
        private boolean               useAdbConnection;

        Builder(final CommandConsole console, final Log log) {
            this.console = console;
            this.log = log;
        }

        public VerifyConnection build() {
            return new VerifyConnection(console, log, connParams, conf, username,
                encryptedPassword, interactive, userType, passwordKey, passwordType,
                includeRelease, useAdbConnection, maxLength);
        }

        public Builder configuration(SecureConfiguration conf) {
            this.conf = conf;
            return this;
        }

        public Builder connectionParameters(SecureConfiguration connParams) {
            this.connParams = connParams;
            return this;
        }

        public Builder encryptedPassword(TextSecret password) {
            this.encryptedPassword = password;
            return this;
        }

        public Builder includeDbRelease(boolean includeRelease) {
            this.includeRelease = includeRelease;
            return this;
        }

        public Builder interactive(boolean interactive) {
            this.interactive = interactive;
            return this;
        }

        public Builder maxInputLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public Builder passwordKey(String passwordKey) {
            this.passwordKey = passwordKey;
            return this;
        }

        public Builder passwordType(Prompt.Type passwordType) {
            this.passwordType = passwordType;
            return this;
        }

        public Builder useAdbConnection(boolean useAdbConnection) {
            this.useAdbConnection = useAdbConnection;
            return this;
        }

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder userType(String userType) {
            this.userType = userType;
            return this;
        }

    }
}
