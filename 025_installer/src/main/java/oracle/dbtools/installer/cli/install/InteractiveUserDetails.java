/*
 * Prompts for the administrator account that runs the install and verifies it against the
 * database. The default user comes from the admin-user option or from the database kind. The user
 * and a transient password are passed to VerifyConnection along with the connection details, and
 * its result is returned together with the user name. A Builder requires a console and supplies an
 * empty options map when none is given.
 */
package oracle.dbtools.installer.cli.install;

import java.io.IOException;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.installer.api.InstallType;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.installer.conn.UserConnect;
import oracle.dbtools.installer.conn.VerifyConnection;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Prompts for the administrator user that installs the product and checks that it can log in.
 */
public class InteractiveUserDetails extends BaseInteractive {

    private final CommandConsole console;
    private final Log log;
    private final SecureConfiguration cmdOptions;
    private final SecureConfiguration conf;
    private final InstallType installType;

    private InteractiveUserDetails(CommandConsole console, Log log, SecureConfiguration cmdOptions, SecureConfiguration conf,
            InstallType installType) {
        this.console = console;
        this.log = log;
        this.cmdOptions = cmdOptions;
        this.conf = conf;
        this.installType = installType;
    }

    /**
     * Asks for the administrator user and password, up to three times for a rejected password.
     * The user offered is the admin-user option, else ADMIN for an autonomous database and
     * SYS AS SYSDBA otherwise.
     *
     * @param connInfo the connection details (host, TNS alias, URL or wallet)
     * @param adb      whether the database is an autonomous database, reached through its wallet
     * @return sys.user, sys.password and db.release.year
     */
    public SecureConfiguration promptAdminUser(SecureConfiguration connInfo, boolean adb) throws Exception {
        // The admin-user option, when given, is the default offered.
        String defaultUser = cmdOptions.get("admin-user");
        if (NullOrEmpty.nullOrEmpty(defaultUser)) {
            // For example, with no admin-user, an autonomous database offers ADMIN and any other
            // database offers UserConnect.SYS_AS_SYSDBA.
            defaultUser = adb ? "ADMIN" : UserConnect.SYS_AS_SYSDBA;
        }
        final TextOrTextSecret user = Prompt.builder().headingInstruction(InstallCommandLineMessages.from("INFO_ADMIN_LOGIN"))
                .instruction(InstallCommandLineMessages.from("PROMPT_ADMIN_USER")).build().prompt(console, defaultUser);
        // A null or blank answer falls back to the default before the name is checked, so pressing
        // Enter accepts the offered user.
        final String username = UserConnect.checkUsername(user != null && !NullOrEmpty.nullOrEmpty(user.getText()) ? user.getText() : defaultUser);
        final TextOrTextSecret secret = Prompt.builder()
                .instruction(InstallCommandLineMessages.from("PROMPT_DB_PASSWORD", username), Prompt.Type.TRANSIENT_PASSWORD).build()
                .prompt(console);
        // A missing answer passes a null password on to verification.
        final TextSecret password = secret != null ? secret.getSecret() : null;
        log.fine("promptAdminUser, user=" + username + " installType=" + installType);

        // The connection details get sys.user added so verification connects as the chosen
        // administrator; useAdbConnection follows the adb argument.
        final SecureConfiguration verified = VerifyConnection.builder(console, log)
                .connectionParameters(ConfigurationMap.builder().add(connInfo).add("sys.user", username).build())
                .configuration(null)
                .username(username)
                .encryptedPassword(password)
                .userType("sys.user")
                .passwordType(Prompt.Type.TRANSIENT_PASSWORD)
                .includeDbRelease(true)
                .interactive(true)
                .useAdbConnection(adb)
                .build()
                .verifyUser();
        // sys.user is added next to what verification returns, so the result always names the user
        // that was prompted.
        return ConfigurationMap.builder().add(verified).add("sys.user", username).build();
    }

    public static Builder builder(CommandConsole console, Log log) throws IOException {
        // Fails as soon as the builder is requested, before any prompt can run.
        if (console == null) {
            throw new IOException(InstallCommandLineMessages.get("ERR_CONSOLE_MISSING"));
        }
        return new Builder(console, log);
    }

    public static class Builder {
        private final CommandConsole console;
        private final Log log;
        private SecureConfiguration cmdOptions;
        private SecureConfiguration conf;
        private InstallType installType;

        Builder(CommandConsole console, Log log) {
            this.console = console;
            this.log = log;
        }

        public InteractiveUserDetails build() {
            // A missing options map becomes empty, so the admin-user lookup does not fail on null.
            if (cmdOptions == null) {
                cmdOptions = ConfigurationMap.empty();
            }
            return new InteractiveUserDetails(console, log, cmdOptions, conf, installType);
        }

        public Builder cmdOptions(SecureConfiguration cmdOptions) {
            this.cmdOptions = cmdOptions;
            return this;
        }

        public Builder configuration(SecureConfiguration conf) {
            this.conf = conf;
            return this;
        }

        public Builder installType(InstallType installType) {
            this.installType = installType;
            return this;
        }
    }
}
