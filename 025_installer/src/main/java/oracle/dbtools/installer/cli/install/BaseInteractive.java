/*
 * Shared helpers for the interactive install flows. They resolve the config and log folders,
 * choose connection defaults, and assemble schema parameters. `getSchemaParameters` merges the
 * database connection map with product details, a fixed schema name, a generated-password marker
 * and PDB options. It then hands the result to the setup class that matches the install type.
 * Folder resolution and PDB options come from the inherited `getFolder` and `pdbOptions`, and the
 * results are returned as configuration maps for the callers to merge.
 */
package oracle.dbtools.installer.cli.install;

import java.io.IOException;

import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.install.InstallConstants;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.installer.api.InstallType;
import oracle.dbtools.installer.cli.BaseCLI;
import oracle.dbtools.installer.container.AdbSetup;
import oracle.dbtools.installer.container.InstallUpgradeSetup;
import oracle.dbtools.installer.container.RepairSetup;
import oracle.dbtools.installer.container.UninstallSetup;
import oracle.dbtools.plugin.api.logging.Log;

public abstract class BaseInteractive extends BaseCLI {

    /**
     * The `createFolder` flag decides whether `getFolder` may create the directory. Install and
     * repair pass false and ADB passes true. The resolved entries sit under the key "config".
     */
    protected SecureConfiguration configLocationOption(Log log, SecureConfiguration cmdOptions, boolean createFolder) throws IOException {
        String configLoc = cmdOptions.get("config");
        SecureConfiguration configMap = getFolder(log, configLoc, "config", createFolder);
        return ConfigurationMap.builder().add(configMap).build();
    }

    /**
     * A command-line option wins whenever its key is present, even with an empty value. For
     * example, an option mapped to "" returns "" and the saved setting is ignored. The saved
     * setting is read only when the option key is absent. The result is null when neither exists
     * or `conf` is null.
     */
    protected String getConnectionDefaultValue(SecureConfiguration cmdOptions, SecureConfiguration conf, String optionKey, String settingKey) {
        String defaultValue = null;
        if (cmdOptions.toMap().containsKey(optionKey)) {
            defaultValue = cmdOptions.get(optionKey);
        } else {
            if (conf != null) {
                defaultValue = conf.get(settingKey);
            }
        }
        return defaultValue;
    }

    protected SecureConfiguration getSchemaParameters(CommandConsole console, Log log, SecureConfiguration cmdOptions, InstallType installType, SecureConfiguration dbConnMap) throws Exception {
        // The schema password is made from the encrypted-password indicator and the
        // generate-password constant, so no real password is held in this map.
        TextSecret schemaSecret = SecretsUtil.appendToTextSecret(SecretsUtil.ENCRYPTED_PASSWORD_INDICATOR, InstallConstants.GENERATE_PASSWORD);
        ConfigurationMap.Builder connMap = ConfigurationMap.builder()
                .add(dbConnMap)
                .add("product.name", Version.INSTANCE.getProductName())
                .add("product.abbreviation", Version.INSTANCE.getProductAbbreviation())
                .add("product.version", Version.INSTANCE.getVersion())
                // For interactive mode, use the default name for schema
                .add("schema.name", "ORDS_METADATA")
                .add("ords.schema.password", schemaSecret)
                // Use upper case for exclude user public value
                .add("exclude.user.public", "false".toUpperCase())
                .add("install.mode", "install.interactive");


        // PDB options are added after the connection map and the fixed product and schema entries.
        SecureConfiguration pdbMap = pdbOptions(cmdOptions);
        connMap.add(pdbMap);

        // `INSTALL_ADB` calls `adbParameters` with false. Any type without a case, such as an
        // upgrade, falls through to the empty map below rather than throwing.
        switch (installType) {
        case INSTALL:

            return InstallUpgradeSetup.builder(console, log).build().autoInstallSchemaParameters(connMap.build());
        case INSTALL_ADB:
            return AdbSetup.builder(console, log).build().adbParameters(connMap.build(), false);
        case INSTALL_REPAIR:
            return RepairSetup.builder(console, log).build().repairParameters(connMap.build());
        case UNINSTALL:
            return UninstallSetup.builder(console, log).build().uninstallParameters(connMap.build());
        default:
            break;
        }

        return ConfigurationMap.empty();
    }

    /**
     * The log-folder option is optional. When it is missing or empty, nothing is resolved and no
     * folder is created. When it is given, `getFolder` may create the folder and stores it under
     * "log.folder".
     */
    protected SecureConfiguration logFolderOption(Log log, SecureConfiguration cmdOptions) throws IOException {
        String logFolder = cmdOptions.get("log-folder");

        // do nothing if no folder was provided
        if (NullOrEmpty.nullOrEmpty(logFolder)) {
            return ConfigurationMap.empty();
        }

        SecureConfiguration logFolderMap = getFolder(log, logFolder, "log.folder", true);
        return ConfigurationMap.builder().add(logFolderMap).build();
    }
}
