package oracle.dbtools.installer.cli.install;

import java.io.IOException;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Prompts the user for basic (host, port, service name or SID) connection details.
 */
public class InteractiveBasicConn
    extends BaseInteractive {

    /**
     * Strategy for prompting the user for Oracle Database connection information, including host name, port, and service
     * or SID.
     * @throws Exception
     */
    public SecureConfiguration promptBasicConn() throws Exception {
        // Host and port defaults come from the inherited helper, which takes both the command-line
        // key (dashed) and the configuration key (dotted). The service name uses the local helper
        // further down.
        String defaultHost = getConnectionDefaultValue(cmdOptions, conf, "db-hostname", "db.hostname");
        String defaultPort = getConnectionDefaultValue(cmdOptions, conf, "db-port", "db.port");
        ConfigurationMap.Builder connInfoBuilder = ConfigurationMap.builder();
        // The connection type is always recorded as basic, so the result is self-describing when
        // merged with the other connection settings.
        connInfoBuilder.add("db.connectionType", "basic");

        // host
        TextOrTextSecret hostNamePromptResult = DB_HOST_NAME_PROMPT.prompt(console, defaultHost);
        // A null prompt result stores a null host rather than failing. Consumers must tolerate a
        // missing db.hostname.
        String host = hostNamePromptResult != null ? hostNamePromptResult.getText() : null;
        connInfoBuilder.add("db.hostname", host);

        // port
        String port = promptPortNumber(DB_PORT_PROMPT, defaultPort);        
        connInfoBuilder.add("db.port", port);

        // A SID given on the command line wins outright. The user is never asked for a service
        // name, and db.servicename is left unset, so the two keys are mutually exclusive here.
        String sid = cmdOptions.get("db-sid");
        if (!NullOrEmpty.nullOrEmpty(sid)) {
            connInfoBuilder.add("db.sid", sid);
        } else {
            // The service name default is resolved in order: command line, then existing
            // configuration, then the ORACLE_PDB and ORACLE_SID environment variables.
            String defaultServiceName = getServiceNameDefaultValue("db-servicename", "db.servicename");

            // service name
            TextOrTextSecret serviceNamePromptResult = DB_SERVICE_NAME_PROMPT.prompt(console, defaultServiceName);
            String serviceName = serviceNamePromptResult != null ? serviceNamePromptResult.getText() : null;
            connInfoBuilder.add("db.servicename", serviceName);
        }
        return connInfoBuilder.build();
    }

    /**
     * builder factory.
     * @param console console used for prompting the user for information.
     * @return an InteractiveBasicConn.Builder instance.
     * @throws IOException
     */
    public static Builder builder(CommandConsole console, Log log)
    throws IOException {
        // The console is required up front, so a missing one fails at builder time rather than on
        // the first prompt.
        if (console == null) {
            throw new IOException(InstallCommandLineMessages.get("ERR_CONSOLE_MISSING"));
        }
        return new Builder(console, log);
    }

    /**
     * builder for InteractiveBasicConn.
     */
    public static class Builder {
        private SecureConfiguration cmdOptions;
        private SecureConfiguration conf;
        private final CommandConsole console;
        private final Log log;

        /**
         * constructor.
         * @param console console for prompting user
         */
        Builder(CommandConsole console, Log log) {
            this.console = console;
            this.log = log;
        }

        /**
         * Creates new instance of InteractiveBasicConn.
         * @return InteractiveBasicConn
         */
        public InteractiveBasicConn build() {
            // Options are replaced by an empty map so that the instance can call cmdOptions.get
            // without null checks. conf may stay null and is checked at each use.
            if (cmdOptions == null) {
                cmdOptions = ConfigurationMap.empty();
            }
            return new InteractiveBasicConn(console, log, cmdOptions, conf);
        }

        public Builder cmdOptions(SecureConfiguration cmdOptions) {
            this.cmdOptions = cmdOptions;
            return this;
        }

        /**
         * @param conf configuration
         * @return this Builder instance
         */
        public Builder configuration(SecureConfiguration conf) {
            this.conf = conf;
            return this;
        }

    }
    
    /**
     * Each source is consulted only while the value so far is null or empty. An empty command-line
     * value therefore does not block the configuration or environment fallbacks.
     */
    private String getServiceNameDefaultValue(String optionKey, String settingKey) {
        // if user specified default on command-line, return it
        String defaultValue = null;
        if (cmdOptions.containsKey(optionKey)) {
            defaultValue = cmdOptions.get(optionKey);
        }
        // try existing configuration
        if (conf != null) {
            if (NullOrEmpty.nullOrEmpty(defaultValue)) {
                defaultValue = conf.get(settingKey);
            }
        }
        // fall back to the environment
        if (NullOrEmpty.nullOrEmpty(defaultValue)) {
            // ORACLE_PDB is preferred over ORACLE_SID. ORACLE_SID is read only when ORACLE_PDB is
            // unset or empty.
            String oraclePDB = System.getenv("ORACLE_PDB");
            if (!NullOrEmpty.nullOrEmpty(oraclePDB)) {
                defaultValue = oraclePDB;
            } else {
                String oracleSID = System.getenv("ORACLE_SID");
                if (!NullOrEmpty.nullOrEmpty(oracleSID)) {
                    defaultValue = oracleSID;
                }
            }
        }
        // This may return null when no source has a value. The prompt then shows its own built-in
        // default.
        return defaultValue;
    }

    /**
     * @param portPrompt prompt for port
     * @param defaultValue default value
     * 
     * @return user-entered or default port value
     * @throws IOException
     */
    private String promptPortNumber(Prompt portPrompt, String defaultValue) throws IOException {
        String portValue = null;
        boolean valid = false;
        // The loop repeats until a valid port is entered. Empty or non-numeric input, including a
        // null result, throws NumberFormatException and re-prompts instead of leaving.
        while (!valid) {
            TextOrTextSecret promptResult = portPrompt.prompt(console, defaultValue);
            portValue = promptResult != null ? promptResult.getText() : null;
            
            try {
                int portNumber = Integer.parseInt(portValue);
                // Zero and negative numbers are rejected, as are values above the 16-bit maximum.
                // For example, 1521 passes, while 0 and 70000 print the error and ask again.
                if (portNumber > 0 && portNumber <= MAX_PORT_NUMBER) {
                    // valid port number
                    valid = true;
                } else {
                    // invalid port number
                    console.println(InstallCommandLineMessages.from("ERR_PORT_NUMBER"));                  
                }
            } catch (NumberFormatException e) {
                // A parse failure is logged as a warning and shown as the same error message used
                // for out-of-range values.
                log.warning(e.getLocalizedMessage());
                console.println(InstallCommandLineMessages.from("ERR_PORT_NUMBER"));
            }
        }
        
        // The text is returned as entered, not the parsed int. For example, "01521" is kept with
        // its leading zero.
        return portValue;
    }

    private final CommandConsole console;
    private final Log log;
    private final SecureConfiguration cmdOptions;
    private final SecureConfiguration conf;

    /**
     * constructor.
     * @param console console for prompting user
     * @param cmdOptions command-line options
     */
    public InteractiveBasicConn(CommandConsole console, Log log, SecureConfiguration cmdOptions, SecureConfiguration conf) {
        this.console = console;
        this.log = log;
        this.cmdOptions = cmdOptions;
        this.conf = conf;
    }

    /**
     * Prompt instructing user to enter db host name.
     */
    private static final Prompt DB_HOST_NAME_PROMPT = Prompt.builder()
        .instruction(InstallCommandLineMessages.from("PROMPT_DB_HOSTNAME"))
        .defaultValue("localhost").build();

    /**
     * Prompt instructing user to enter db port number.
     */
    private static final Prompt DB_PORT_PROMPT = Prompt.builder()
        .instruction(InstallCommandLineMessages.from("PROMPT_DB_PORT"))
        .defaultValue("1521").build();
    
    /**
     * Prompt instructing user to enter db service name.
     */
    private static final Prompt DB_SERVICE_NAME_PROMPT = Prompt.builder()
            .instruction(InstallCommandLineMessages.from("PROMPT_DB_SERVICENAME"))
            .defaultValue("orcl").build();
    
    /**
     * Max value for port number.
     */
    private static final int MAX_PORT_NUMBER = 65535;
}
