/*
 * Drives the shared interactive sequence for install, repair and uninstall, collecting every
 * answer into one configuration map. `installPrompts` shows a title and then asks for the config
 * location without creating it. When `showDBPools` is set, it offers a database pool and reads
 * that pool's saved settings. It then gets the admin connection by prompting or from those saved
 * settings, and prompts for the admin user. The subclass's `getSchemaInfo` turns the gathered
 * parameters into schema settings, and the log folder is added last. Any failure leaves the method
 * as an `InstallerException`.
 */
package oracle.dbtools.installer.cli.install;

import java.io.IOException;

import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.installer.api.InstallType;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.plugin.api.logging.Log;

/**
 *  Common interactive prompting for install, repair and uninstall.
 */
public abstract class GenericInteractive extends BaseInteractive {

    private final SecureConfiguration cmdOptions;
    private final CommandConsole console;
    private final InstallType installType;
    private final Log log;
    private final boolean showDBPools;

    public GenericInteractive(CommandConsole console, Log log, SecureConfiguration cmdOptions, InstallType installType, boolean showDBPools) {
        this.console = console;
        this.log = log;
        this.cmdOptions = cmdOptions;
        this.installType = installType;
        this.showDBPools = showDBPools;
    }

    public SecureConfiguration installPrompts() throws InstallerException {
        try {
            showTitle();

            // Holds the map returned to the caller. Admin connection and user answers are not
            // added here directly.
            ConfigurationMap.Builder installMap = ConfigurationMap.builder();

            // Remains null unless a pool's saved configuration is loaded. A null value forces the
            // connection prompt below.
            SecureConfiguration conf = null;

            // Prompt for config location without creating the folder
            SecureConfiguration configLocMap = configLocationOption(log, cmdOptions, false);

            SecureConfiguration dbPoolMap = null;
            boolean specifyConnOnly = false;
            // Returns true when the pool answer contains the "specify.connection" key, meaning the
            // user chose to enter a connection instead of using a saved pool.
            if (showDBPools) {
                dbPoolMap = InteractiveDatabasePools.builder(console, log).cmdOptions(cmdOptions).installType(installType).build()
                        .promptDbPool(configLocMap.get("config"), true, false);
                specifyConnOnly = dbPoolMap.containsKey("specify.connection");
            } else {
                dbPoolMap = ConfigurationMap.empty();
                // Without the pool prompt the flow is always connection-only, so `conf` stays null
                // and the connection details are prompted.
                specifyConnOnly = true;
            }
            if (specifyConnOnly) {
                log.fine("Chose to specify the connection only");
            } else {
                // Saved settings are read only when the config folder already existed. A new
                // folder has no pool files, so `conf` stays null.
                if ("folder.exists".equals(configLocMap.get("folder.status"))) {
                    String configLoc = configLocMap.get("config");
                    String dbPool = dbPoolMap.get("db-pool");
                    conf = getConfiguration(log, configLoc, dbPool);
                }
            }
            installMap.add(configLocMap);
            installMap.add(dbPoolMap);

            // Admin connection details
            SecureConfiguration adminConnInfoMap = null;
            // The connection is prompted when only a connection was requested or no saved
            // configuration was found. Otherwise it is taken from the saved configuration with no
            // prompt.
            if (specifyConnOnly || conf == null) {
                adminConnInfoMap = InteractiveConnectionDetails
                        .builder(console, log).cmdOptions(cmdOptions)
                        .configuration(conf)
                        .installType(installType)
                        .build().connectionDetails();
            } else {
                adminConnInfoMap = InteractiveConnectionDetails.getConnectionInfo(conf);
            }
            // Prompt for adminUser
            SecureConfiguration adminUserMap = InteractiveUserDetails
                    .builder(console, log).cmdOptions(cmdOptions)
                    .installType(installType)
                    .build()
                    .promptAdminUser(adminConnInfoMap, false);

            SecureConfiguration pdbOpts = pdbOptions(cmdOptions);

            // Admin connection, admin user, PDB options and command-line options are merged in
            // that order. They reach the result only through what `getSchemaInfo` returns from
            // them.
            SecureConfiguration installParams = ConfigurationMap.builder().add(adminConnInfoMap).add(adminUserMap).add(pdbOpts).add(cmdOptions).build();

            SecureConfiguration schemaParams = getSchemaInfo(console, log, installType, installParams);
            installMap.add(schemaParams);

            SecureConfiguration logFolderMap = logFolderOption(log, cmdOptions);
            installMap.add(logFolderMap);

            return installMap.build();

        } catch (Exception e) {
            // An `InstallerException` is rethrown as is so it is not wrapped twice. Any other
            // exception, including I/O errors from the prompts, is wrapped.
            if (e instanceof InstallerException) {
                throw (InstallerException) e;
            } else {
                throw new InstallerException(e);
            }
        }
    }

    /**
     * Subclass hook that turns the merged connection, user and option parameters into schema
     * settings. Its result is added to the returned map.
     */
    protected abstract SecureConfiguration getSchemaInfo(CommandConsole console, Log log, InstallType installType, SecureConfiguration installParams);

    private void showTitle() throws IOException {
        String titleKey = null;

        // Repair and uninstall get their own titles. `INSTALL_ADB` and any other type fall back to
        // the install title.
        if (installType == InstallType.INSTALL) {
            titleKey = "PROMPT_INSTALL_TITLE";
        } else if (installType == InstallType.INSTALL_REPAIR) {
            titleKey = "PROMPT_REPAIR_TITLE";
        } else if (installType == InstallType.UNINSTALL) {
            titleKey = "PROMPT_UNINSTALL_TITLE";
        } else {
            titleKey = "PROMPT_INSTALL_TITLE";
        }

        // The product name is read from the command-line options, so it is whatever the caller put
        // under "product.name".
        String prodName = cmdOptions.get("product.name");

        console.println(InstallCommandLineMessages.from(titleKey, prodName));
    }

    // T is the concrete builder type returned by the setters
    public static abstract class Builder<T extends Builder, C> {
        protected final CommandConsole console;
        protected final Log log;
        protected SecureConfiguration cmdOptions;
        protected InstallType installType;
        protected boolean showDBPools;

        protected Builder(CommandConsole console, Log log) {
            this.console = console;
            this.log = log;
        }

        public T cmdOptions(SecureConfiguration cmdOptions) {
            this.cmdOptions = cmdOptions;
            return (T) this;
        }

        public T installType(InstallType installType) {
            this.installType = installType;
            return (T) this;
        }
        public T showDBPools(boolean showDBPools) {
            this.showDBPools = showDBPools;
            return (T) this;
        }


    }

}
