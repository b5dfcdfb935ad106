/*
 * Decides which database pool an interactive install, upgrade, repair or uninstall run works
 * against, and returns that decision as a small configuration map keyed by db-pool, create.pool,
 * specify.connection or generate.script. promptDbPool first honours a db-pool given on the command
 * line, or falls back to a default pool when the configuration directory holds no pools. Otherwise
 * poolPromptList reads each pool's connection settings from global/settings.xml and
 * databases/<pool>/pool.xml and sorts pools into listed, excluded (wrong cloud or non-cloud kind)
 * and error (no connection string) groups. It then builds a numbered menu with lettered extra
 * actions, and the chosen option's pool.name value routes to createPool, specifyPoolName or a
 * direct result. poolPromptList stores the listed pools in dbPoolList, which the generate.script
 * branch copies into its result, so the menu must be built before that branch runs.
 */
package oracle.dbtools.installer.cli.install;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.Translatables;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.install.LocalConfigStructure;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Validator;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.installer.api.InstallType;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.installer.conn.UserConnect;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Holds the console, log, command-line options and install type fixed at build time; only
 * dbPoolList changes, and only when poolPromptList runs.
 */
public class InteractiveDatabasePools extends BaseInteractive {

    /**
     * Pools offered on the last menu built, as name to shortened connection string with default
     * first; null until poolPromptList has run, and read back only on the generate.script choice.
     */
    private SecureConfiguration dbPoolList;
    /**
     * Command-line options, of which only db-pool is read here; never null when built through
     * Builder, which substitutes an empty map.
     */
    private final SecureConfiguration cmdOptions;
    /**
     * The command console for display of errors etc.
     */
    private final CommandConsole console;
    /**
     * Decides which pools are listed (cloud only for INSTALL_ADB, non-cloud otherwise), the header
     * text and the lettered options; stays null if Builder.installType is never called.
     */
    private final InstallType installType;
    private final Log log;

    /**
     * Marker placed in the first slot of getPoolConnectString2's result when a wallet zip path or
     * service is set; REGULAR_CONN marks the other cases.
     */
    private final static String CLOUD_CONN = "conn.cloud";
    /**
     * Menu size limit: above it the headers switch to their exceeded wording, and a specify-pool
     * letter is offered so pools beyond the list can still be named.
     */
    private final static int MAX_POOL_SIZE = 9;
    /**
     * Retry limit for createPool and specifyPoolName; both throw once the attempt count passes it,
     * which happens on the sixth attempt.
     */
    private final static int MAX_TRIES = 5;
    /**
     * Settings key attached to every menu option; promptDbPool reads the same key, as the literal
     * "pool.name", to learn which pool or action was chosen.
     */
    private final static String POOL_NAME = "pool.name";
    private final static String REGULAR_CONN = "conn.regular";

    public InteractiveDatabasePools(CommandConsole console, Log log, SecureConfiguration cmdOptions,
        InstallType installType) {
        this.console = console;
        this.log = log;
        this.cmdOptions = cmdOptions;
        this.installType = installType;
    }

    /**
     * Prompt for the db.pool
     * The possible actions for users:
     *      - Create a db.pool
     *      - Select from existing pools
     *      - Specify an existing Pool Name (yes, you can choose to specify either in the CLI or choose from later
     *         Having it as a separate option provides clarity that you can do this, which otherwise may be unclear
     *         or get lost without being explicit
     *
     *      - Specify an existing connection.  Useful in upgrades when db.pool configuration is broken and need to
     *         specify the connection for upgrade to replace db.pool
     *
     *      - Generate sql script.  Useful when have multiple pool connections and don't want to use any connection, instead
     *          will query the db.pool and generate a sql script and provide it to user for upgrading.
     *
     * @param configLoc  The config directory location
     * @param dbOnly     Whether upgrading database objects only
     * @param configOnly Whether updating configurations only
     * @return configuration containing the selected action or db-pool name, or an empty configuration
     * @throws IOException thrown if unable to read the configuration
     */
    public SecureConfiguration promptDbPool(String configLoc, boolean dbOnly,
        boolean configOnly) throws IOException {

        // Without a configuration directory no pools can be listed, so the default pool is
        // requested for creation.
        if (NullOrEmpty.nullOrEmpty(configLoc)) {
            return ConfigurationMap.builder().add("db-pool", "default").add("create.pool", "true").build();
        }

        // Prompt for the database pool
        // However, before prompting, if the db.pool is already set in cmdOptions, then select this pool without prompting user for pool
        // or if there are no pools, then return the default pool. Otherwise prompt user
        final Path configPath = Paths.get(configLoc);
        final String poolNameValue = cmdOptions.get("db-pool");

        // Pool names found under the configuration directory; the Boolean values are not read in
        // this class.
        Map<String, Boolean> pools = LocalConfigStructure.getPools(configPath);
        log.fine("Total pool size=" + pools.size());

        // A db-pool option short-circuits the menu: an existing pool is used as is, a new but
        // valid name is returned, and only an invalid name falls through to the menu after a
        // warning.
        if (!NullOrEmpty.nullOrEmpty(poolNameValue)) {
            if (!pools.isEmpty() && pools.containsKey(poolNameValue)) {
                return ConfigurationMap.builder().add("db-pool", poolNameValue).build();
            }
            // If poolNameValue is not an existing pool, return pool name if valid
            final Validator.ValidateRespond resp = Validator.isValidDBPool(poolNameValue);
            if (resp.isValid()) {
                final ConfigurationMap.Builder poolMap = ConfigurationMap.builder();
                poolMap.add("db-pool", poolNameValue);
                // create.pool is withheld when only database objects are being upgraded.
                if (!dbOnly) {
                    poolMap.add("create.pool", "true");
                }
                return poolMap.build();
            }
            // pool name is not valid, lets go ahead and prompt, but show warning to user
            console.println(InstallCommandLineMessages.from("ERR_DB_POOL_NAME_INVALID", poolNameValue));
            console.printToCommandLine(resp.getMessage());
        } else {
            // No option and no pools gives the same default-pool result as a missing directory.
            if (pools.isEmpty()) {
                return ConfigurationMap.builder().add("db-pool", "default").add("create.pool", "true").build();
            }
        }
        Prompt poolListPrompt = null;
        if (!pools.isEmpty()) {
            poolListPrompt = poolPromptList(pools, configPath, dbOnly, configOnly);
        }
        if (poolListPrompt != null) {
            final TextOrTextSecret promptResult = poolListPrompt.prompt(console);
            String choice = promptResult != null ? promptResult.getText() : null;
            // The answer is upper-cased before its option settings are looked up, matching the
            // upper-case letters that poolPromptList registers.
            SecureConfiguration choiceMap = poolListPrompt.getOptionSettings(choice.toUpperCase());
            // Holds either a pool name from a numbered option or one of the action words set by
            // poolPromptList.
            String poolSelection = choiceMap.get("pool.name");
            if ("create.pool".equals(poolSelection)) {
                return createPool(pools, configPath);
            } else if ("specify.connection".equals(poolSelection)) {
                return ConfigurationMap.builder().add("specify.connection", "true").build();
            } else if ("generate.script".equals(poolSelection)) {
                // Also carries the listed pools, name to shortened connection string, that
                // poolPromptList stored in dbPoolList.
                return ConfigurationMap.builder().add("generate.script", "true").add(dbPoolList).build();
            } else if ("specify.pool".equals(poolSelection)) {
                return specifyPoolName(pools, configPath);
            } else {
                // Any other value is a pool name taken from a numbered option.
                return ConfigurationMap.builder().add("db-pool", poolSelection).build();
            }
        } else {
            log.warning("Error, pool list is null.  The pool list didn't contain any options");
        }
        // Reached only when no prompt was built, e.g. an invalid db-pool option with no existing
        // pools; the empty map means no choice was made.
        return ConfigurationMap.empty();
    }

    /**
     * Create db.pool
     * @return configuration containing the new db-pool name
     * @throws IOException if the maximum number of tries is exceeded
     */
    private SecureConfiguration createPool(Map<String, Boolean> pools, Path configPath) throws IOException {
        String dbPool = "";
        boolean valid = false;
        int tries = 0;
        // Repeats the name prompt until a name passes the checks; tries is incremented after each
        // answer and then compared, so a valid name on attempts one to five leaves the loop, while
        // the sixth attempt increments tries to 6 and throws.
        while (!valid && tries <= MAX_TRIES) {
            TextOrTextSecret promptResult = CREATE_POOL_NAME_PROMPT.prompt(console);
            dbPool = promptResult != null ? promptResult.getText() : null;
            // Syntax and duplicate checks run only for INSTALL and INSTALL_ADB.
            if (installType == InstallType.INSTALL || installType == InstallType.INSTALL_ADB) {
                final Validator.ValidateRespond resp = Validator.isValidDBPool(dbPool);
                valid = resp.isValid();
                if (!valid) {
                    console.printToCommandLine(resp.getMessage());
                }
                // The duplicate check ignores case, so 'Default' is rejected when a pool 'default'
                // exists, even if the syntax check passed.
                if (!pools.isEmpty() && checkPoolExist(pools.keySet(), dbPool)) {
                    // pool name already exists
                    valid = false;
                    console.println(InstallCommandLineMessages.from("ERR_DB_POOL_ALREADY_EXISTS", dbPool));
                }
            }
            tries++;
            if (tries > MAX_TRIES) {
                throw new IOException(InstallCommandLineMessages.getString("ERR_MAX_TRIES_DB_POOL_NAME"));
            }
        }
        return ConfigurationMap.builder().add("db-pool", dbPool).add("create.pool", "true").build();
    }

    /**
     * Allow user to specify an existing pool name
     * @return configuration containing the db-pool name
     * @throws IOException if the maximum number of tries is exceeded
     */
    private SecureConfiguration specifyPoolName(Map<String, Boolean> pools, Path configPath) throws IOException {
        String dbPool = "";
        boolean valid = false;
        int tries = 0;
        // Same attempt limit and counting as createPool.
        while (!valid && tries <= MAX_TRIES) {
            TextOrTextSecret promptResult = SPECIFY_POOL_NAME_PROMPT.prompt(console);
            dbPool = promptResult != null ? promptResult.getText() : null;
            // The answer must be a key of the pools map, found by containsKey rather than by
            // checkPoolExist's case-insensitive scan.
            if (pools.containsKey(dbPool)) {
                valid = true;
            } else {
                console.println(InstallCommandLineMessages.from("ERR_DB_POOL_NOT_FOUND", dbPool));
            }
            tries++;
            if (tries > MAX_TRIES) {
                throw new IOException(InstallCommandLineMessages.getString("ERR_MAX_TRIES_DB_POOL_NAME"));
            }
        }
        return ConfigurationMap.builder().add("db-pool", dbPool).build();

    }

    /**
     * Case-insensitive linear scan; null or empty names in the set are skipped, and a null dbPool
     * matches nothing because equalsIgnoreCase returns false for null.
     */
    private boolean checkPoolExist(Set<String> pools, String dbPool) {
        for (String poolName : pools) {
            if (!NullOrEmpty.nullOrEmpty(poolName) && poolName.equalsIgnoreCase(dbPool)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Create string with error pools
     */
    private String errorPoolMessage(SecureConfiguration errorPools) {
        if (errorPools != null && !errorPools.isEmpty()) {
            // Picks the singular or plural key by entry count, e.g. one failing pool uses
            // PROMPT_ERR_POOL_CONN; a null or empty map yields an empty string.
            String msgKey = errorPools.toMap().size() == 1 ? "PROMPT_ERR_POOL_CONN" : "PROMPT_ERR_POOLS_CONN";
            return msgCommaDelimited(msgKey, errorPools);
        }
        return "";
    }

    private String excludePoolMessage(SecureConfiguration excludePools) {
        if (excludePools != null && !excludePools.isEmpty()) {
            String msgKey = null;
            // Wording follows includeDbPool: under INSTALL_ADB the excluded pools are the
            // non-cloud ones, otherwise the cloud ones; singular or plural by entry count.
            if (excludePools.toMap().size() == 1) {
                msgKey = (installType == InstallType.INSTALL_ADB) ? "PROMPT_EXCLUDE_NON_CLOUD_POOL"
                    : "PROMPT_EXCLUDE_CLOUD_POOL";
            } else {
                msgKey = (installType == InstallType.INSTALL_ADB) ? "PROMPT_EXCLUDE_NON_CLOUD_POOLS"
                    : "PROMPT_EXCLUDE_CLOUD_POOLS";

            }
            return msgCommaDelimited(msgKey, excludePools);
        }
        return "";
    }

    /**
     * Create the conn info portion of the String
     * if the length exceeds a max value, we'll truncate and append ...
     */
    private String getConnectString(String connectString) {
        String connStr = null;
        if (connectString != null) {
            // Keeps display text to 60 characters: a 75-character string becomes its first 57
            // characters plus '...', exactly 60; null becomes an empty string.
            if (connectString.length() > 60) {
                connStr = connectString.substring(0, 57) + "...";
            } else {
                connStr = connectString;
            }
        } else {
            connStr = "";
        }
        return connStr;
    }

    /**
     * Returns a two-element array whose first slot is CLOUD_CONN or REGULAR_CONN and whose second
     * slot is the text shown for the pool.
     */
    private String[] getPoolConnectString2(Path configPath, SecureConfiguration globalSettings, String poolName)
        throws IOException {
        final ConfigurationMap.Builder connMap = ConfigurationMap.builder();

        // get value from /global/settings.xml first
        final Set<String> allConnSettings = Immutables.<String>sets().builder()
            .add(InteractiveConnectionDetails.CONNECTION_SETTINGS)
            .add("db.wallet.zip.path").add("db.wallet.zip.service").build();

        // Only non-empty values are copied, so blank entries in either file do not count as
        // settings.
        for (String key : allConnSettings) {
            String value = globalSettings.get(key);
            if (!NullOrEmpty.nullOrEmpty(value)) {
                connMap.add(key, value);
            }
        }
        // now get the pool specific value
        final SecureConfiguration poolSettings = poolSpecificSettings(configPath, poolName);
        for (String key : allConnSettings) {
            String value = poolSettings.get(key);
            if (!NullOrEmpty.nullOrEmpty(value)) {
                connMap.add(key, value);
            }
        }
        final SecureConfiguration connSettings = connMap.build();
        final String[] connInfo = new String[2];
        if (!connSettings.isEmpty()) {
            try {
                String walletZipPath = connSettings.get("db.wallet.zip.path");
                String walletZipService = connSettings.get("db.wallet.zip.service");
                // Without either wallet key the pool counts as a regular connection, whose display
                // string UserConnect derives from the collected settings.
                if (NullOrEmpty.nullOrEmpty(walletZipPath) && NullOrEmpty.nullOrEmpty(walletZipService)) {
                    connInfo[0] = REGULAR_CONN;
                    // If this throws, the catch leaves both slots null; poolPromptList then sees a
                    // null type, which is excluded under INSTALL_ADB and otherwise lands in the
                    // error list with an empty display string.
                    connInfo[1] = UserConnect.getDBConnectionStringFromInstallerParams(connSettings);
                } else {
                    // Wallet pools display as service, two spaces, then path, with a placeholder
                    // when the service is missing; e.g. service db_low and path /w.zip give
                    // 'db_low  /w.zip'.
                    StringBuilder sb = new StringBuilder();
                    if (!NullOrEmpty.nullOrEmpty(walletZipService)) {
                        sb.append(walletZipService).append("  ");  //add extra spaces between service name and connection
                    } else {
                        sb.append("<Missing Wallet Service>").append("  "); //add extra spaces between service name and connection
                    }
                    if (!NullOrEmpty.nullOrEmpty(walletZipPath)) {
                        sb.append(walletZipPath);
                    }
                    connInfo[0] = CLOUD_CONN;
                    connInfo[1] = sb.toString();
                }
            } catch (Exception e) {
                // connection info is left unset
            }
        } else {
            // No connection settings at all: under INSTALL_ADB this pool is excluded, otherwise
            // its empty string puts it in the error list.
            connInfo[0] = REGULAR_CONN;
            connInfo[1] = ""; //empty
        }
        return connInfo;
    }

    /**
     * Read the global settings from the configuration directory
     */
    private SecureConfiguration globalSpecificSettings(Path configPath) throws IOException {
        // Read once per menu build and passed to getPoolConnectString2 for every pool.
        Path globalFile = configPath.resolve("global").resolve("settings.xml");
        final ConfigurationMap globalConf = ConfigurationMap.read(globalFile);
        return globalConf;
    }

    /**
     * Cloud pools are listed only for INSTALL_ADB and non-cloud pools only for other install
     * types; a null type counts as non-cloud.
     */
    private boolean includeDbPool(String connType) {

        if (installType == InstallType.INSTALL_ADB) {
            if (CLOUD_CONN.equals(connType)) {
                return true;
            } else {
                return false;   // we'll exclude this db.pool from our list
            }
        } else {
            if (CLOUD_CONN.equals(connType)) {
                return false;  // we'll exclude this db.pool from our list
            } else {
                return true;
            }
        }
    }

    /**
     * Format the message with the names as a comma separated list, e.g.
     * <br>
     * one, two, three
     */
    private String msgCommaDelimited(String msgKey, SecureConfiguration names) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        // Keys are joined in the map's own order, e.g. pools a, b and c give 'a, b, c' as the
        // message argument.
        for (String name : names.toMap().keySet()) {
            if (i == 0) {
                sb.append(name);
            } else {
                sb.append(", ").append(name);
            }
            i++;
        }
        return InstallCommandLineMessages.format(msgKey, sb.toString());
    }

    /**
     * Builds the pool menu from the pools map and, as a side effect, stores the listed pools in
     * dbPoolList.
     */
    private Prompt poolPromptList(Map<String, Boolean> pools, Path configPath, boolean dbOnly,
        boolean configOnly) throws IOException {

        // gather global settings
        final SecureConfiguration globals = globalSpecificSettings(configPath);
        final ConfigurationMap.Builder poolMap = ConfigurationMap.builder();
        final ConfigurationMap.Builder excludePoolMap = ConfigurationMap.builder();
        final ConfigurationMap.Builder errPoolMap = ConfigurationMap.builder();

        // The default pool is handled first so it is added to the menu before any other pool; the
        // prompt's default answer is '1'.
        if (pools.containsKey("default")) {
            final String[] poolConn = getPoolConnectString2(configPath, globals, "default");
            final String connType = poolConn[0];
            final String connStr = poolConn[1];
            final String connectString = getConnectString(connStr);
            if (includeDbPool(connType)) {
                // Included pools without a connection string are reported in the header instead of
                // being offered.
                if (NullOrEmpty.nullOrEmpty(connStr)) {
                    errPoolMap.add("default", connStr);
                } else {
                    poolMap.add("default", connectString);
                }
            } else {
                excludePoolMap.add("default", connectString);
            }
        }
        final ConfigurationMap.Builder orderedPoolConfigBuilder = ConfigurationMap.builder();
        // The remaining pools follow in the pools map's iteration order.
        for (String poolName : pools.keySet()) {
            if ("default".equals(poolName)) {
                continue;
            }
            final String[] poolConn = getPoolConnectString2(configPath, globals, poolName);
            final String connType = poolConn[0];
            final String connStr = poolConn[1];
            final String connectString = getConnectString(connStr);
            if (includeDbPool(connType)) {
                if (NullOrEmpty.nullOrEmpty(connStr)) {
                    errPoolMap.add(poolName, connStr);
                } else {
                    orderedPoolConfigBuilder.add(poolName, connectString);
                }
            } else {
                excludePoolMap.add(poolName, connectString);
            }
        }

        final SecureConfiguration orderPoolConfig = orderedPoolConfigBuilder.build();
        // Add the other pools after the root 'default' pool name
        if (!orderPoolConfig.isEmpty()) {
            poolMap.add(orderPoolConfig);
        }
        final SecureConfiguration poolList = poolMap.build();
        // Counts every listed pool, including any beyond the nine shown, and drives both the
        // header wording and which letters are added.
        final int poolSize = poolList.toMap().size();

        final SecureConfiguration excludePools = excludePoolMap.build();
        final String msgExclude = !excludePools.isEmpty() ? excludePoolMessage(excludePools) : null;
        final SecureConfiguration errPools = errPoolMap.build();
        final String msgErrorPool = !errPools.isEmpty() ? errorPoolMessage(errPools) : null;

        final StringBuilder sb = new StringBuilder();
        // With nothing to list, the header holds only the exclusion and error notices, one per
        // line.
        if (poolList.isEmpty()) {
            if (msgExclude != null) {
                sb.append(msgExclude);
            }
            if (msgErrorPool != null) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(msgErrorPool);
            }
        } else {
            String msgHdr = null;
            if (installType == InstallType.INSTALL_ADB) {
                msgHdr = InstallCommandLineMessages.getString("PROMPT_DB_POOL_ADB_SELECT_CREATE");
            } else if (installType == InstallType.INSTALL) {
                // Headers distinguish one pool, up to MAX_POOL_SIZE, or more; e.g. 12 pools with
                // dbOnly format HDR_PROMPT_DBONLY_MULTIPLE_POOL_EXCEEDED with '12' and '9'.
                if (dbOnly) {
                    msgHdr = poolSize == 1 ? InstallCommandLineMessages.getString("HDR_PROMPT_DBONLY_SINGLE_POOL")
                        : (poolSize <= MAX_POOL_SIZE ? InstallCommandLineMessages.getString("HDR_PROMPT_DBONLY_MULTIPLE_POOL")
                        : InstallCommandLineMessages.format("HDR_PROMPT_DBONLY_MULTIPLE_POOL_EXCEEDED",
                        String.valueOf(poolSize), String.valueOf(MAX_POOL_SIZE)));
                } else if (configOnly) {
                    msgHdr = poolSize <= MAX_POOL_SIZE ? InstallCommandLineMessages.getString("HDR_PROMPT_CONFIGONLY")
                        : InstallCommandLineMessages.format("HDR_PROMPT_CONFIGONLY_MULTIPLE_POOL_EXCEEDED",
                        String.valueOf(poolSize), String.valueOf(MAX_POOL_SIZE));
                } else {
                    msgHdr = poolSize == 1 ? InstallCommandLineMessages.getString("HDR_PROMPT_SINGLE_POOL")
                        : (poolSize <= MAX_POOL_SIZE ? InstallCommandLineMessages.getString("HDR_PROMPT_MULTIPLE_POOL")
                        : InstallCommandLineMessages.format("HDR_PROMPT_MULTIPLE_POOL_EXCEEDED",
                        String.valueOf(poolSize), String.valueOf(MAX_POOL_SIZE)));
                }
            } else {
                // All install types other than INSTALL and INSTALL_ADB share one select-or-specify
                // header.
                msgHdr = InstallCommandLineMessages.getString("PROMPT_DB_POOL_SELECT_SPECIFY");
            }
            sb.append(msgHdr);
            if (msgExclude != null) {
                sb.append("\n").append("  ").append(msgExclude);
            }
            if (msgErrorPool != null) {
                sb.append("\n").append("  ").append(msgErrorPool);
            }
        }
        final String fullHdrMsg = sb.toString();
        final Translatable headerMsg = Translatables.notTranslatable(fullHdrMsg);

        // no need to check for length of users db.pool name as that will be too long to fit on the prompt line, besides, the user knows what the name is anyways
        Prompt.Builder promptBldr = Prompt.builder().headingInstruction(headerMsg);
        // Add each pool here
        int poolCount = 1;
        // For INSTALL only the first nine pools get numbered options: poolCount starts at 1 and
        // the loop breaks when it reaches 10, so later pools are reachable only through a
        // specify-pool letter. Other install types list every pool.
        for (String name : poolList.toMap().keySet()) {
            // Only 9 items allowed on the list
            if (installType == InstallType.INSTALL) {
                if (poolCount > 9) {
                    break;
                } else {
                    poolCount++;
                }
            }
            final String connectStr = poolList.get(name);
            // Name left-justified in 12 columns and connection string in 23; longer values are not
            // cut by the format, only by getConnectString's 60-character limit.
            final String formattedLine = String.format("%-12s %-23s", name, connectStr);
            final Translatable line = Translatables.notTranslatable(formattedLine);
            promptBldr = promptBldr.addOption(line, new String[]{POOL_NAME, name});
        }

        // set pool.name to default value anyway, but not always use it even if user selects '1'
        promptBldr = promptBldr.defaultValue("1");

        // Letters by mode: dbOnly offers S (specify connection) for at most one pool, otherwise G,
        // S and, past nine pools, P; configOnly offers S (specify pool) past nine pools, plus C; a
        // plain upgrade offers G for two or more pools, S past nine, plus C. When no pool is
        // listed the default moves from 1 to S or C.
        if (installType == InstallType.INSTALL) { // upgrade
            if (dbOnly) {
                if (poolSize <= 1) {
                    if (poolSize == 0) {
                        promptBldr = promptBldr.defaultValue("S");
                    }
                    promptBldr = promptBldr.addAlphaOption("S", InstallCommandLineMessages.from("OPT_UPGRADE_SPECIFY_DB_CONN"), false, // ignore case
                        new String[]{POOL_NAME, "specify.connection"});

                } else {
                    promptBldr = promptBldr.addAlphaOption("G", InstallCommandLineMessages.from("OPT_UPGRADE_GENERATE"),
                        false, // ignore case
                        new String[]{POOL_NAME, "generate.script"});
                    promptBldr = promptBldr.addAlphaOption("S",
                        InstallCommandLineMessages.from("OPT_UPGRADE_SPECIFY_DB_CONN"), false, // ignore case
                        new String[]{POOL_NAME, "specify.connection"});
                    if (poolSize > MAX_POOL_SIZE) {
                        promptBldr = promptBldr.addAlphaOption("P",
                            InstallCommandLineMessages.from("OPT_UPGRADE_SPECIFY_DB_POOL"), false, // ignore case
                            new String[]{POOL_NAME, "specify.pool"});
                    }
                }
            } else if (configOnly) {
                if (poolSize > MAX_POOL_SIZE) {
                    promptBldr = promptBldr.addAlphaOption("S", InstallCommandLineMessages.from("OPT_UPDATE_SPECIFY_DB_POOL"), false, // ignore case
                        new String[]{POOL_NAME, "specify.pool"});
                }
                promptBldr = promptBldr.addAlphaOption("C", InstallCommandLineMessages.from("OPT_CREATE_DB_POOL"), false, // ignore case
                    new String[]{POOL_NAME, "create.pool"});
                if (poolSize == 0) {
                    promptBldr = promptBldr.defaultValue("C");
                }
            } else {
                if (poolSize > 1) {
                    promptBldr = promptBldr.addAlphaOption("G", InstallCommandLineMessages.from("OPT_UPGRADE_GENERATE"),
                        false, // ignore case
                        new String[]{POOL_NAME, "generate.script"});
                }
                if (poolSize > MAX_POOL_SIZE) {
                    promptBldr = promptBldr.addAlphaOption("S",
                        InstallCommandLineMessages.from("OPT_UPGRADE_SPECIFY_DB_POOL"), false, // ignore case
                        new String[]{POOL_NAME, "specify.pool"});
                }
                promptBldr = promptBldr.addAlphaOption("C", InstallCommandLineMessages.from("OPT_CREATE_DB_POOL"),
                    false, // ignore case
                    new String[]{POOL_NAME, "create.pool"});
                if (poolSize == 0) {
                    promptBldr = promptBldr.defaultValue("C");
                }
            }
        } else if (installType == InstallType.INSTALL_ADB) {
            // Cloud installs may pick a listed pool or create one; C becomes the default when none
            // is listed.
            promptBldr = promptBldr.addAlphaOption("C", InstallCommandLineMessages.from("OPT_CREATE_DB_POOL"), false, // ignore case
                new String[]{POOL_NAME, "create.pool"});
            if (poolSize == 0) {
                promptBldr = promptBldr.defaultValue("C");
            }
        } else if (installType == InstallType.INSTALL_REPAIR || installType == InstallType.UNINSTALL) {
            // Repair and uninstall offer a direct connection instead of creating a pool; S becomes
            // the default when nothing is listed.
            promptBldr = promptBldr.addAlphaOption("S", InstallCommandLineMessages.from("PROMPT_CONN_SPECIFY"), false, // ignore case
                new String[]{POOL_NAME, "specify.connection"});
            if (poolSize == 0) {
                promptBldr = promptBldr.defaultValue("S");
            }
        }
        // Kept for promptDbPool's generate.script branch.
        dbPoolList = poolList;
        return promptBldr.build();

    }

    // Read the pool specific settings from the pool's own pool.xml
    private SecureConfiguration poolSpecificSettings(Path configPath, String poolName) throws IOException {

        // Each pool's own settings live at databases/<poolName>/pool.xml under the configuration
        // directory.
        Path poolFile = configPath.resolve("databases").resolve(poolName).resolve("pool.xml");
        final ConfigurationMap poolConf = ConfigurationMap.read(poolFile);
        return poolConf;
    }

    /**
     * Define the prompt.
     */
    private static final Prompt CREATE_POOL_NAME_PROMPT =
        Prompt.builder().instruction(InstallCommandLineMessages.from("PROMPT_DB_POOL_NAME")).build();

    /**
     * Define the prompt.
     */
    private static final Prompt SPECIFY_POOL_NAME_PROMPT =
        Prompt.builder().instruction(InstallCommandLineMessages.from("PROMPT_EXISTING_DB_POOL_NAME")).build();


    public static Builder builder(CommandConsole console, Log log) throws IOException {
        // Fails early with an IOException when console is null, since every prompt in the class
        // writes to it.
        if (console == null) {
            throw new IOException(InstallCommandLineMessages.get("ERR_CONSOLE_MISSING"));
        }
        return new Builder(console, log);
    }


    /**
     * Collects the optional command-line options and install type; console and log are fixed by
     * builder().
     */
    public static class Builder {

        private SecureConfiguration cmdOptions;
        private final CommandConsole console;
        private InstallType installType;
        private final Log log;

        Builder(CommandConsole console, Log log) {
            this.console = console;
            this.log = log;
        }

        public InteractiveDatabasePools build() {
            // An empty default means promptDbPool never calls get on a null cmdOptions.
            if (cmdOptions == null) {
                cmdOptions = ConfigurationMap.empty();
            }
            return new InteractiveDatabasePools(console, log,
                cmdOptions, installType);
        }

        public InteractiveDatabasePools.Builder cmdOptions(SecureConfiguration cmdOptions) {
            this.cmdOptions = cmdOptions;
            return this;
        }

        public InteractiveDatabasePools.Builder installType(InstallType installType) {
            this.installType = installType;
            return this;
        }

    }

}
