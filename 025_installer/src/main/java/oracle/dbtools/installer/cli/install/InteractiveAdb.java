/*
 * Runs the interactive setup for an Autonomous Database install, in a fixed order of prompts whose
 * answers feed later steps. It asks for a config folder (creating folders as needed) and a
 * database pool, then loads that pool's saved settings when the folder already existed. Next it
 * asks for a wallet zip and TNS service, the admin user, and the runtime and gateway users with
 * their passwords. Those answers are merged into schema parameters. The runtime and gateway
 * accounts and the validation function are then checked against those parameters, and a
 * database-domain service-name suffix is added when found. The log folder is asked for last unless
 * the installer step is skipped.
 */
package oracle.dbtools.installer.cli.install;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.core.jdbc.tns.TNSNames;
import oracle.dbtools.core.jdbc.wallet.OracleWalletArchive;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.installer.api.InstallType;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.plugin.api.logging.Log;

public class InteractiveAdb extends BaseInteractive {

    private final SecureConfiguration cmdOptions;
    private final SecureConfiguration conf;
    private final CommandConsole console;
    private final InstallType installType;
    private final Log log;
    /**
     * Caps the wallet zip prompt at five failed answers before giving up.
     */
    private static final int MAX_TRIES = 5;

    public InteractiveAdb(CommandConsole console, Log log, SecureConfiguration cmdOptions, SecureConfiguration conf, InstallType installType) {
        this.console = console;
        this.log = log;
        this.cmdOptions = cmdOptions;
        this.conf = conf;
        this.installType = installType;
    }

    public SecureConfiguration adbPrompts() throws Exception {
        displayAdbTitle();

        ConfigurationMap.Builder adbConfigBuilder = ConfigurationMap.builder();
        
        // This local variable hides the builder-supplied configuration. Defaults in this flow come
        // only from the pool settings loaded below.
        SecureConfiguration conf = null;

        // Prompt for config folder, create folders (except last one if necessary)
        boolean createFolder = true;
        SecureConfiguration locConfig = configLocationOption(log, cmdOptions, createFolder);
        String configLoc = locConfig.get("config");
        if (NullOrEmpty.nullOrEmpty(configLoc)) {
            // An empty config location stops the flow, because the pool prompt and saved settings
            // both depend on it.
            throw new InstallerException(InstallCommandLineMessages.getString("ERR_CONFIG_FOLDER_INVALID")); //$NON-NLS-1$
        }

        // Prompt for db pool
        SecureConfiguration dbPoolConfig = InteractiveDatabasePools.builder(console, log).cmdOptions(cmdOptions).installType(installType).build().promptDbPool(configLoc, false, false);
        // Saved pool settings are read only when the folder existed before prompting. A newly
        // created folder leaves `conf` null and defaults come from options or built-in values.
        if ("folder.exists".equals(locConfig.get("folder.status"))) {
            String dbPool = dbPoolConfig.get("db-pool");
            conf = getConfiguration(log, configLoc, dbPool);
            
        }

        // Prompt for ADB admin user info
        InteractiveUserDetails userInfo = InteractiveUserDetails.builder(console, log).cmdOptions(cmdOptions).configuration(conf).installType(installType).build();
        // The wallet is asked for before the admin user. Its path and service map is the input to
        // `promptAdminUser`, which is called with true for ADB.
        SecureConfiguration walletInfoConfig = promptWalletZipInfo(conf);
        SecureConfiguration adminUserConfig = userInfo.promptAdminUser(walletInfoConfig, true);


        // Prompt for runtime user
        SecureConfiguration runtimeUserConfig = promptAdbDatabaseUser(conf, adminUserConfig, "db.username");

        // Prompt for gateway user
        SecureConfiguration gatewayUserConfig = promptAdbDatabaseUser(conf, adminUserConfig, "gateway.user");

        ConfigurationMap.Builder infoBldr = ConfigurationMap.builder()
                .add(locConfig)
                .add(dbPoolConfig)
                .add(walletInfoConfig)
                .add(adminUserConfig)
                .add(runtimeUserConfig)
                .add(gatewayUserConfig);

        // Prompt for Schema parameters
        SecureConfiguration schemaParams = getSchemaParameters(console, log, cmdOptions, installType, infoBldr.build());
        adbConfigBuilder.add(schemaParams);

        // Verify the Database account availability
        SecureConfiguration verifiedRuntimeUserConfig = verifyAdbDatabaseUser(log, schemaParams, "db.username");
       // Add the config
        adbConfigBuilder.add(verifiedRuntimeUserConfig);

        // Verify the Database account availability
        SecureConfiguration verifiedGatewayUserConfig = verifyAdbDatabaseUser(log, schemaParams, "gateway.user");
       // Add the config
        adbConfigBuilder.add(verifiedGatewayUserConfig);

        // Validation function
        SecureConfiguration validationFunc = checkValidationFunction(log, schemaParams);
        adbConfigBuilder.add(validationFunc);

        // A suffix is added only when one was found, so an empty result leaves the map unchanged.
        SecureConfiguration dbServiceNameSuffixConfig = checkDbDomain(schemaParams);
        if (!dbServiceNameSuffixConfig.isEmpty()) {
            adbConfigBuilder.add(dbServiceNameSuffixConfig);
        }
        // No log folder prompt when the installer is skipped
        if ("skip".equals(schemaParams.get("installer"))) {
            return adbConfigBuilder.build();
        }

        // Prompt for log folder
        SecureConfiguration logFolderConfig = logFolderOption(log, cmdOptions);
        adbConfigBuilder.add(logFolderConfig);
        
        return adbConfigBuilder.build();
    }

    /**
     * Chooses a default user name in this order. First comes the matching command-line option when
     * it passes `validCustManagedOrdsUser`. For the runtime user only, the saved "db.username"
     * comes next when it is valid. Last comes a built-in name. For example, an invalid db-user
     * option skips the saved value and the default becomes ORDS_PUBLIC_USER2. The answer is stored
     * upper-cased under `userType`. Its password is then prompted or generated.
     */
    protected SecureConfiguration promptAdbDatabaseUser(SecureConfiguration conf, SecureConfiguration dbConfigMap, String userType) throws Exception {
        String defaultUsername = null;

        // Check command line argument
        String userOption = "db.username".equals(userType) ? "db-user" :
            "gateway.user".equals(userType) ? "gateway-user"
                    : "";
        String userOptionVal = cmdOptions.get(userOption);
        if (NullOrEmpty.nullOrEmpty(userOptionVal)) {
            if ("db.username".equals(userType) && conf != null) {
                String confRuntimeUser = conf.get("db.username");
                if (!NullOrEmpty.nullOrEmpty(confRuntimeUser) && validCustManagedOrdsUser(confRuntimeUser)) {
                    defaultUsername = confRuntimeUser;
                }
            }
        } else {
            if (validCustManagedOrdsUser(userOptionVal)) {
                defaultUsername = userOptionVal;
            }
        }

        if (NullOrEmpty.nullOrEmpty(defaultUsername)) {
            // The gateway user has no built-in default, so its prompt starts empty when no valid
            // option was given.
            defaultUsername = "db.username".equals(userType) ? "ORDS_PUBLIC_USER2"
                    : "gateway.user".equals(userType) ? null // Gateway is empty
                            : null;
        }

        ConfigurationMap.Builder userConfigBuilder = ConfigurationMap.builder();

        // Prompt for the user name
        String promptId = "db.username".equals(userType) ? "PROMPT_RUNTIME_USER" : "PROMPT_GATEWAY_USER";
        Prompt userPrompt = Prompt.builder().instruction(InstallCommandLineMessages.from(promptId)).build();
        TextOrTextSecret promptResult = userPrompt.prompt(console, defaultUsername);
        String username = promptResult != null ? promptResult.getText() : null;
        userConfigBuilder.add(userType, username.toUpperCase());

        // Only the text "true", in any letter case, turns on the password prompt. Any other value,
        // or an absent option, generates an encrypted password instead.
        boolean isPromptPassword = Boolean.valueOf(cmdOptions.get("prompt-password"));
        String passwordType = "db.username".equals(userType) ? "db.password"
                : "gateway.user".equals(userType) ? "gateway.password"
                        : null;
        if (isPromptPassword) {
            // The password length limit depends on the "db.release.year" value in the admin user
            // map.
            int maxPasswordLen = getMaxPasswordLength(dbConfigMap.get("db.release.year"));
            // The prompt shows the user name as typed, while the stored name is upper-cased.
            Prompt passswordPrompt = Prompt.builder().instruction(InstallCommandLineMessages.from("PROMPT_DB_PASSWORD", username), Prompt.Type.PASSWORD).build();

            TextOrTextSecret passwordPromptResult = passswordPrompt.prompt(console, maxPasswordLen);
            TextSecret encryptedPassword = passwordPromptResult != null ? passwordPromptResult.getSecret() : null;
            userConfigBuilder.add(passwordType, encryptedPassword);
        } else {
            TextSecret encryptedPassword = generateEncryptPassword(username);
            userConfigBuilder.add(passwordType, encryptedPassword);
        }

        return userConfigBuilder.build();
    }

    private SecureConfiguration promptWalletZipInfo(SecureConfiguration conf) throws Exception {
        // The wallet option takes priority over the saved "db.wallet.zip.path", which is read only
        // when the option is empty and saved settings exist.
        String defaultWalletZipPath = cmdOptions.get("wallet"); // Grab it from cli or conf
        if (NullOrEmpty.nullOrEmpty(defaultWalletZipPath)) {
            if (conf != null) {
                defaultWalletZipPath = conf.get("db.wallet.zip.path");
            }
        }
        // make sure the given wallet.zip path is valid and readable
        if (!NullOrEmpty.nullOrEmpty(defaultWalletZipPath)) {
            Path defaultPath = Paths.get(defaultWalletZipPath);
            if (!Files.exists(defaultPath) || !Files.isReadable(defaultPath)) {
                defaultWalletZipPath = null;
            }
        }
        // get wallet zip path
        Path walletZipPath = getWalletZipPath(defaultWalletZipPath);

        // get TNS names for the given wallet.zip
        TNSNames tnsNames = null;
        // Reads the TNS entries from the wallet archive. The stream is closed before the entries
        // are checked.
        try (InputStream content = Files.inputStream(walletZipPath);) {
            OracleWalletArchive walletArchive = OracleWalletArchive.read(content);
            tnsNames = walletArchive.getTNSNames();
        }

        // check TNS names are present in the given wallet.zip file
        String tnsService = null;
        // A wallet with no TNS entries cannot supply a service, so the flow stops with the wallet
        // path in the message.
        if (tnsNames == null || tnsNames.isEmpty()) {
            throw new IOException(InstallCommandLineMessages.format("ERR_WALLET_ZIP_TNS_ENTRIES_MISSING", walletZipPath.toString()));
        }

        // Prompt for DB service
        Prompt tnsAliasListPrompt = InteractiveTnsConn.builder(console, log).cmdOptions(cmdOptions).installType(installType).build().promptTnsAliasList(tnsNames,
                "db.wallet.zip.service");
        if (tnsAliasListPrompt != null) {
            // The default answer "1" selects the first alias in the list. The chosen alias's
            // settings supply the service under "db.wallet.zip.service".
            TextOrTextSecret promptResult = tnsAliasListPrompt.prompt(console, "1");
            String choice = promptResult != null ? promptResult.getText() : null;
            SecureConfiguration choiceConfig = tnsAliasListPrompt.getOptionSettings(choice);
            tnsService = choiceConfig.get("db.wallet.zip.service");

            SecureConfiguration walletZipConfig = ConfigurationMap.builder()
                    .add("db.wallet.zip.path", walletZipPath.toString())
                    .add("db.wallet.zip.service", tnsService)
                    .build();

            return walletZipConfig;
        } else {
            throw new IOException(InstallCommandLineMessages.getString("ERR_WALLET_TNS_ENTRIES_NULL"));
        }
    }

    /**
     * Loops until a readable file is given. An empty answer or a missing file uses up one of five
     * tries. An existing but unreadable file fails at once. Trace: `tries` starts at 1 and each
     * failure adds one, so the fifth failure makes it 6 and ends the loop with the max-tries
     * error.
     */
    private Path getWalletZipPath(String defaultValue) throws IOException {
        Path walletZipPath = null;
        boolean valid = false;
        int tries = 1;
        while (!valid && tries <= MAX_TRIES) {
            TextOrTextSecret promptResult = DB_WALLET_ZIP_PROMPT.prompt(console, defaultValue);
            String walletZip = promptResult != null ? promptResult.getText() : null;
            if (NullOrEmpty.nullOrEmpty(walletZip)) {
                tries++;
                console.println(InstallCommandLineMessages.from("ERR_WALLET_ZIP_MISSING"));
                continue;
            }

            // The path is normalized and made absolute, so the stored wallet path does not depend
            // on the working directory.
            walletZipPath = Paths.get(walletZip).normalize().toAbsolutePath();
            if (!Files.exists(walletZipPath)) {
                tries++;
                console.println(InstallCommandLineMessages.from("INFO_FILE_NOT_EXIST", walletZipPath.toString()));
                continue;
            }
            if (!Files.isReadable(walletZipPath)) {
                throw new IOException(InstallCommandLineMessages.format("ERR_WALLET_ZIP_UNREADABLE", walletZipPath.toString()));
            }
            valid = true;
        }
        if (!valid && tries > MAX_TRIES) {
            throw new IOException(InstallCommandLineMessages.getString("ERR_MAX_TRIES_WALLET_ZIP"));
        }
        return walletZipPath;
    }

    /**
     * Built once and reused for every wallet attempt and instance. Its only parameter is the
     * localized instruction.
     */
    private static final Prompt DB_WALLET_ZIP_PROMPT = Prompt.builder()
            .instruction(InstallCommandLineMessages.from("PROMPT_WALLET_ZIP")).build();

    private void displayAdbTitle() throws IOException {
        console.println(InstallCommandLineMessages.from("PROMPT_ADB_TITLE", Version.INSTANCE.getProductName()));
    }

    /**
     * A null console fails here with a localized IOException, so every builder and prompt has a
     * console to write to.
     */
    public static Builder builder(CommandConsole console, Log log) throws IOException {
        if (console == null) {
            throw new IOException(InstallCommandLineMessages.get("ERR_CONSOLE_MISSING"));
        }
        return new Builder(console, log);
    }

    public static class Builder {

        private SecureConfiguration cmdOptions;
        private SecureConfiguration conf;

        private InstallType installType;
        private final CommandConsole console;
        private final Log log;

        Builder(CommandConsole console, Log log) {
            this.console = console;
            this.log = log;
        }

        /**
         * Missing command-line options become an empty map. Configuration and install type are
         * passed as set, possibly null.
         */
        public InteractiveAdb build() {
            if (cmdOptions == null) {
                cmdOptions = ConfigurationMap.empty();
            }
            return new InteractiveAdb(console, log, cmdOptions, conf, installType);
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
