package oracle.dbtools.installer.cli.install;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.util.Set;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.installer.api.InstallType;
import oracle.dbtools.installer.cli.BaseCLI;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * This collects database connection settings interactively. It first tries an automatically
 * located tnsnames.ora, then falls back to asking for a connection type and prompting for that
 * type's details.
 */
public class InteractiveConnectionDetails
    extends BaseCLI {

    /**
     * Strategy for getting Oracle Database connection information.
     * @throws Exception
     */
    public SecureConfiguration connectionDetails() throws Exception {
        ConfigurationMap.Builder connDetailsMap = ConfigurationMap.builder();

        // db connection info
        SecureConfiguration connInfo = promptConnectionDetails();
        connDetailsMap.add(connInfo);

        return connDetailsMap.build();
    }

    /**
     * @param conf configuration
     * @return connection type
     */
    private String getDefaultConnectionType(SecureConfiguration conf) {
        String connType = null;

        // if command-line options specify connection details, go with those
        Set<String> option = cmdOptions.toMap().keySet();
        // Command-line options are checked first, in a fixed order. If options from several
        // families are present, basic wins over tns, and tns wins over customurl.
        if (option.contains("db-hostname") || option.contains("db-port")
                || option.contains("db-servicename") || option.contains("db-sid")) {
            connType = "basic";
        } else if (option.contains("db-tns-alias") || option.contains("db-tns-dir")) {
            connType = "tns";
        } else if (option.contains("db-custom-url")) {
            connType = "customurl";
        }

        // if options do not specify connection details, check configuration file
        if (connType == null && conf != null) {
            // This is consulted only when no connection option was given on the command line. An
            // explicit db.connectionType in the configuration beats inferring the type from
            // individual keys.
            connType = conf.get("db.connectionType");
            
            // if configuration does not specify the connection type, derive it from the individual settings
            if (NullOrEmpty.nullOrEmpty(connType)) {
                // Basic is chosen if any one of host, port, service name or SID is non-empty. The
                // negated conjunction reads as "not all empty".
                if (!(NullOrEmpty.nullOrEmpty(conf.get("db.hostname")) && NullOrEmpty.nullOrEmpty(conf.get("db.port")) &&
                        NullOrEmpty.nullOrEmpty(conf.get("db.servicename")) && NullOrEmpty.nullOrEmpty(conf.get("db.sid")))) {
                    connType = "basic";
                } else if (!(NullOrEmpty.nullOrEmpty(conf.get("db.tnsAliasName")) && NullOrEmpty.nullOrEmpty(conf.get("db.tnsDirectory")))) {
                    connType = "tns";
                } else if (!NullOrEmpty.nullOrEmpty(conf.get("db.customURL"))) {
                    connType = "customurl";
                }
            }
        }

        // default to basic
        if (NullOrEmpty.nullOrEmpty(connType)) {
            // Basic is the fallback when nothing on the command line or in the configuration
            // indicates a type.
            connType = "basic";
        }
        
        return connType;
    }

    /**
     * Prompt for connection info.
     * @return configuration containing db connection details
     * @throws Exception 
     */
    private SecureConfiguration promptConnectionDetails() throws Exception {
        ConfigurationMap.Builder connInfoMap = ConfigurationMap.builder();

        // try an automatically located tnsnames.ora first
        if (autoLocateTnsFile) {
            InteractiveTnsConn tnsInfo = InteractiveTnsConn.builder(console, log).cmdOptions(cmdOptions)
                    .configuration(conf).installType(installType).build();
            Path p = tnsInfo.autoLocateTnsOraFile();
            if (p != null) {
                // When the located file yields entries, those settings are returned immediately
                // and the connection-type prompt is skipped. An empty or null result falls through
                // to the normal prompts.
                SecureConfiguration tnsInfoMap = tnsInfo.tnsEntriesPromptValue(p, false, true);
                if (tnsInfoMap != null && !tnsInfoMap.isEmpty()) {
                    connInfoMap.add(tnsInfoMap);
                    return connInfoMap.build();
                }
            }
        }            

        // prompt for db connection information
        SecureConfiguration connInfo = promptDbConnInfo();
        connInfoMap.add(connInfo);
        
        return connInfoMap.build();
    }
    
    /**
     * Prompt for connection info.
     * @return configuration containing db connection details
     * @throws Exception 
     */
    private SecureConfiguration promptDbConnInfo() throws Exception {
        ConfigurationMap.Builder connDbInfoMap = ConfigurationMap.builder();

        // prompt for db connection type
        // (basic, TNS, custom)
        SecureConfiguration dbConnTypeMap = promptDbConnType();
        connDbInfoMap.add(dbConnTypeMap);
        // This can be null if the chosen option maps to no type. That case reaches the
        // unknown-type exception below.
        String dbConnType = dbConnTypeMap.get("db.connectionType");

        if ("basic".equals(dbConnType)) {
            // basic
            SecureConfiguration basicInfo = InteractiveBasicConn.builder(console, log)
                    .configuration(conf).cmdOptions(cmdOptions).build().promptBasicConn();
            connDbInfoMap.add(basicInfo);
        } else if ("tns".equals(dbConnType)) {
            // TNS
            SecureConfiguration tnsInfo = InteractiveTnsConn.builder(console, log)
                    .configuration(conf).cmdOptions(cmdOptions).installType(installType).build().promptTnsConn();
            connDbInfoMap.add(tnsInfo);
        } else if ("customurl".equals(dbConnType)) {
            // custom
            SecureConfiguration customUrlInfo = InteractiveCustomUrlConn.builder(console, log)
                    .configuration(conf).cmdOptions(cmdOptions).build().promptCustomUrlConn();
            connDbInfoMap.add(customUrlInfo);
        } else {
            // This is reached for any value other than the three known type names.
            throw new IOException(InstallCommandLineMessages.format("ERR_CONN_TYPE_UNKNOWN",
                dbConnType));
        }

        return connDbInfoMap.build();
    }

    /**
     * Prompt instructing user to enter database connection type, including basic and TNS.
     * @return value entered by user
     * @throws IOException
     */
    private SecureConfiguration promptDbConnType()
    throws IOException {
        // if SID is specified, choose basic
        if (!NullOrEmpty.nullOrEmpty(cmdOptions.get("db-sid"))) {
            // A SID on the command line forces basic without showing the menu, matching the SID
            // shortcut in InteractiveBasicConn.
            return ConfigurationMap.builder().add("db.connectionType", "basic").build();
        }

        // default value
        String defaultConnType = getDefaultConnectionType(conf);
        String defaultChoice = null;
        if ("basic".equals(defaultConnType)) {
            // The type name is mapped to its menu number because the prompt default is the
            // option's choice text, not the stored setting value.
            defaultChoice = CHOICE_DB_CONN_BASIC;
        } else if ("tns".equals(defaultConnType)) {
            defaultChoice = CHOICE_DB_CONN_TNS;
        } else if ("customurl".equals(defaultConnType)) {
            defaultChoice = CHOICE_DB_CONN_CUSTOM_URL;
        } else {
            defaultChoice = CHOICE_DB_CONN_BASIC;
        }

        // prompt user
        TextOrTextSecret promptResult = DB_CONN_TYPE_PROMPT.prompt(console, defaultChoice);
        String value = promptResult != null ? promptResult.getText() : null;
        // The chosen menu entry is turned into its key/value pair, for example choice "2" gives
        // db.connectionType=tns.
        SecureConfiguration dbConnTypeMap = DB_CONN_TYPE_PROMPT.getOptionSettings(value);

        return ConfigurationMap.builder().add(dbConnTypeMap).build();
    }

    /**
     * builder factory.
     * @param console console used for prompting the user for information.
     * @return an InteractiveConnectionDetails.Builder instance.
     * @throws IOException
     */
    public static Builder builder(CommandConsole console, Log log)
    throws IOException {
        if (console == null) {
            throw new IOException(InstallCommandLineMessages.get("ERR_CONSOLE_MISSING"));
        }
        return new Builder(console, log);
    }

    /**
     * builder for InteractiveConnectionDetails.
     */
    public static class Builder {
        //
        //  Set Properties
        //
        private SecureConfiguration cmdOptions;
        private SecureConfiguration conf;
        private InstallType installType;
        /**
         * Auto-location of tnsnames.ora is on unless it is explicitly disabled.
         */
        private boolean autoLocateTnsFile = true;

        //
        // Dependencies
        //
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
         * Creates new instance of InteractiveConnectionDetails.
         * @return InteractiveConnectionDetails
         */
        public InteractiveConnectionDetails build() {
            // Command-line options default to an empty map so that lookups never need null checks.
            // conf and installType may remain null.
            if (cmdOptions == null) {
                cmdOptions = ConfigurationMap.empty();
            }
            return new InteractiveConnectionDetails(console, log, cmdOptions, installType, conf, autoLocateTnsFile);
        }

        /**
         * @param cmdOptions command-line options
         * @return this Builder instance
         */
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

        public Builder installType(InstallType installType) {
            this.installType = installType;
            return this;
        }
        
        public Builder enableAutoLocateTnsFile(boolean value) {
            this.autoLocateTnsFile = value;
            return this;
        }

    }

    private final CommandConsole console;
    private final Log log;

    private final SecureConfiguration cmdOptions;

    private final SecureConfiguration conf;

    private final InstallType installType;
    private final boolean autoLocateTnsFile;

    /**
     * constructor.
     * @param console console for prompting user
     * @param log logger
     * @param cmdOptions command-line options
     * @param installType type of installation being performed
     * @param conf configuration
     */
    public InteractiveConnectionDetails(CommandConsole console, Log log, SecureConfiguration cmdOptions,
            InstallType installType, SecureConfiguration conf, boolean autoLocateTnsFile) {
        this.console = console;
        this.log = log;
        this.cmdOptions = cmdOptions;
        this.installType = installType;
        this.conf = conf;
        this.autoLocateTnsFile = autoLocateTnsFile;
    }

    /**
     * Menu choices for the connection type prompt.
     */
    private static final String CHOICE_DB_CONN_BASIC = "1";
    /**
     * These numbers must follow the order in which options are added to DB_CONN_TYPE_PROMPT:
     * basic, then tns, then custom URL.
     */
    private static final String CHOICE_DB_CONN_CUSTOM_URL = "3";
    private static final String CHOICE_DB_CONN_TNS = "2";

    /**
     * Instruct user to enter connection type.
     */
    private static final Prompt DB_CONN_TYPE_PROMPT = Prompt.builder()
        .headingInstruction(InstallCommandLineMessages.from("PROMPT_DB_CONNECTION_TYPE"))
        .addOption(InstallCommandLineMessages.from("OPTION_BASIC"), new String[] {
            "db.connectionType", "basic" })
        .addOption(InstallCommandLineMessages.from("OPTION_TNS"), new String[] {
            "db.connectionType", "tns" })
        .addOption(InstallCommandLineMessages.from("OPTION_CUSTOM"), new String[] {
            "db.connectionType", "customurl" }).build();

    // connection settings for use in initializing installation
    public static final Set<String> CONNECTION_SETTINGS = Immutables.sets()
        .<String> builder()
        .add(Iterables.iterable("db.connectionType", "db.hostname",
            "db.port", "db.servicename",
            "db.sid", "db.tnsAliasName", "db.tnsDirectory", 
            "db.customURL", "db.databaseToolsConnection", "db.authProvider")).build();
    
    /**
     * @param paramsMap connection parameters 
     * @return connection information (basic connection details), in the format used in the installer.properties file
     */
    public static SecureConfiguration basicConnInfo(SecureConfiguration paramsMap) {
        ConfigurationMap.Builder basicConnMap = ConfigurationMap.builder();
        
        String host = paramsMap.get("db.hostname");
        String port = paramsMap.get("db.port");
        String serviceName = paramsMap.get("db.servicename");
        String sid = paramsMap.get("db.sid");
        
        basicConnMap.add("db.hostname", host)
            .add("db.port", port);

        // Service name takes precedence over SID. The SID is written, possibly as null, only when
        // the service name is null or empty.
        if (!NullOrEmpty.nullOrEmpty(serviceName)) {
            basicConnMap.add("db.servicename", serviceName);
        } else {
            basicConnMap.add("db.sid", sid);
        }
        
        return basicConnMap.build();
    }
    
    /**
     * @param paramsMap connection parameters 
     * @return connection information, in the format used in the installer.properties file
     */
    public static SecureConfiguration connectionInfo(SecureConfiguration paramsMap) {
        ConfigurationMap.Builder connInfoMap = ConfigurationMap.builder();
        
        String connType = connectionType(paramsMap);
        SecureConfiguration connInfo = null;
        if ("basic".equals(connType)) {
            connInfo = basicConnInfo(paramsMap);
        } else if ("tns".equals(connType)) {
            connInfo = tnsConnInfo(paramsMap);
        } else if ("customurl".equals(connType)) {
            connInfo = customUrlConnInfo(paramsMap);
        }
        
        String adminUser = paramsMap.get("sys.user");
        // sys.user is carried over only when present, so it is never added with a null value.
        if (adminUser != null) {
            connInfoMap.add("sys.user", adminUser);
        }
        
        // connInfo stays null if connType is none of the three known names, but connectionType
        // here only ever returns one of them.
        connInfoMap.add("db.connectionType", connType)
            .add(connInfo);
        
        return connInfoMap.build();
    }
    
    /**
     * @param paramsMap connection parameters
     * @return connection type (db.connectionType)
     */
    public static String connectionType(SecureConfiguration paramsMap) {
        String connType = paramsMap.get("db.connectionType");
        // The type is inferred from key presence, not emptiness: a key with an empty value still
        // counts. This differs from getDefaultConnectionType, which ignores empty values.
        if (connType == null) {
            if (paramsMap.containsKey("db.hostname") || paramsMap.containsKey("db.port")
                || paramsMap.containsKey("db.servicename") || paramsMap.containsKey("db.sid")) {
                connType = "basic";
            } else if (paramsMap.containsKey("db.tnsAliasName") || paramsMap.containsKey("db.tnsDirectory")) {
                connType = "tns";
            } else if (paramsMap.containsKey("db.customURL")) {
                connType = "customurl";
            } else {
                connType = "basic";
            }
        }
        
        return connType;
    }
    
    /**
     * @param paramsMap connection properties
     * @return the custom URL connection setting
     */
    public static SecureConfiguration customUrlConnInfo(SecureConfiguration paramsMap) {
        ConfigurationMap.Builder customConnMap = ConfigurationMap.builder();
        String customUrl = paramsMap.get("db.customURL");
        customConnMap.add("db.customURL", customUrl);
        return customConnMap.build();
    }
    
    /**
     * Retrieve connection information from the specified configuration, for use in initializing command-line installer.
     * @param conf configuration
     * @return connection information
     * @throws IOException
     */
    public static SecureConfiguration getConnectionInfo(SecureConfiguration conf)
    throws IOException {
        ConfigurationMap.Builder connInfoMap = ConfigurationMap.builder();
        
        // copy any connection properties into connInfo
        for (String key : CONNECTION_SETTINGS) {
            String value = conf.get(key);
            if (!NullOrEmpty.nullOrEmpty(value)) {
                connInfoMap.add(key, value);
            }
        }
        
        // add derived details for TNS and custom URL connections
        SecureConfiguration connInfoConfig = connInfoMap.build();
        String connType = connInfoConfig.get("db.connectionType");
        if (connType != null) {
            if ("tns".equals(connType)) {
                // add TNS connection information
                String tnsalias = connInfoConfig.get("db.tnsAliasName");
                String tnsDir = connInfoConfig.get("db.tnsDirectory");
                // The derived TNS details are merged on top of the copied settings.
                SecureConfiguration tnsMap = InteractiveTnsConn.tnsDetails(tnsalias, tnsDir, true);
                connInfoMap.add(tnsMap);
            } else if ("customurl".equals(connType)) {
                // add custom connection information
                String customUrl = connInfoMap.build().get("db.customURL");
                SecureConfiguration customUrlMap = InteractiveCustomUrlConn.customUrlDetails(customUrl);
                connInfoMap.add(customUrlMap);
            }
        }
        
        return connInfoMap.build();
    }
    
    /**
     * @param paramsMap connection parameters 
     * @return connection information (TNS connection details), in the format used in the installer.properties file
     */
    public static SecureConfiguration tnsConnInfo(SecureConfiguration paramsMap) {
        ConfigurationMap.Builder tnsConnMap = ConfigurationMap.builder();
        
        String tnsAlias = paramsMap.get("db.tnsAliasName");
        String tnsDir = paramsMap.get("db.tnsDirectory");
        
        tnsConnMap.add("db.tnsAliasName", tnsAlias)
            .add("db.tnsDirectory", tnsDir);
        
        return tnsConnMap.build();
    }
    
    /**
     * @param connParams connection parameters, including the connection type
     * @return host, port, service name and SID mapped to the basic connection settings
     */
    public static SecureConfiguration extractHostPortServicename(SecureConfiguration connParams) {
        ConfigurationMap.Builder connInfoMap = ConfigurationMap.builder();
        
        String connType = connParams.get("db.connectionType");
        if (connType != null) {
            // Each connection type keeps host, port, service name and SID under its own prefix
            // (tns.*, customUrl.*). They are copied into the basic db.* keys so that callers can
            // read one shape. An unknown or null type yields an empty result.
            if ("basic".equals(connType)) {
                connInfoMap.add("db.hostname", connParams.get("db.hostname"));
                connInfoMap.add("db.port", connParams.get("db.port"));
                connInfoMap.add("db.servicename", connParams.get("db.servicename"));
                connInfoMap.add("db.sid", connParams.get("db.sid"));
            } else if ("tns".equals(connType)) {
                connInfoMap.add("db.hostname", connParams.get("tns.host"));
                connInfoMap.add("db.port", connParams.get("tns.port"));
                connInfoMap.add("db.servicename", connParams.get("tns.servicename"));
                connInfoMap.add("db.sid", connParams.get("tns.sid"));
            } else if ("customurl".equals(connType)) {
                connInfoMap.add("db.hostname", connParams.get("customUrl.host"));
                connInfoMap.add("db.port", connParams.get("customUrl.port"));
                connInfoMap.add("db.servicename", connParams.get("customUrl.servicename"));
                connInfoMap.add("db.sid", connParams.get("customUrl.sid"));
            }
        }
        
        return connInfoMap.build();
    }
    
    /**
     * Check if host name matches database host name or ip address.
     * 
     * @param dbHostName database host name
     * @param dbIpAddress ip address                
     * @param hostName host name to verify
     * 
     * @return true if host name is ok, else false
     */
    public static boolean verifyhostname(String dbHostName, String dbIpAddress, String hostName) {
        return verifyhostname(dbHostName, dbIpAddress, null, hostName);
    }    
        
    /**
     * Check if host name matches database host name or ip address.
     * 
     * @param dbHostName database host name
     * @param dbIpAddress ip address
     * @param dbDomain domain
     * @param hostName host name to verify
     * 
     * @return true if host name is ok, else false
     */
    public static boolean verifyhostname(String dbHostName, String dbIpAddress, String dbDomain, String hostName) {
        // Null or blank input is always rejected before any match is attempted.
        if (hostName == null || hostName.trim().isEmpty()) {
            return false;
        }
        
        String host = hostName.trim();
        String serverHost = dbHostName != null ? dbHostName.trim() : null;
        String serverIpAddr = dbIpAddress;
        
        // 0.0.0.0 OK, it means listen on all interfaces
        if (host.equals("0.0.0.0")) {
            return true;
        }

        // localhost is fine
        if (host.equalsIgnoreCase("localhost")) {
            return true;
        }
        
        // should match database host name
        if (serverHost != null && host.equalsIgnoreCase(serverHost)) {
            return true;
        }
        
        // should match ip address
        if (serverIpAddr != null && host.equals(serverIpAddr)) {
            return true;
        }       
                
        // should match host.domain
        if (serverHost != null && dbDomain != null) {
            // For example, host "db1" with domain "example.com" matches "db1.example.com".
            String dbHostDbDomain = serverHost + "." + dbDomain;
            if (host.equalsIgnoreCase(dbHostDbDomain)) {
                return true;
            }
        }
        
        
        try {
            // The last resort is the local machine's own name. Lookup failure or a mismatch
            // returns false.
            String machineHostName = InetAddress.getLocalHost().getHostName();            
            
            // other than the ones above, definitely wrong, so far
            // if not same as local machine host name
            if (machineHostName == null || !machineHostName.equalsIgnoreCase(host)) {
                return false;
            }              
        
        } catch (UnknownHostException e) {
            // can not lookup local host name
            return false;
        }  
        
        return true;
    }
}
