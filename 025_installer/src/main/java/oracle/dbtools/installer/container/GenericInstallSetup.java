/*
 * Decides what a product installer must do with a database by comparing the schema version
 * recorded there with the product version. It returns the input parameters plus an "installer"
 * action. installOrUpgrade picks the path: root connections and older schemas go to verifyUpgrade,
 * a missing schema goes to verifyInstall, an equal version gives "none", and anything else throws
 * an InstallerException. verifyInstall walks the container map, joins per-container install and
 * tablespace descriptions into pipe-separated strings, asks for confirmation in interactive CDB
 * root mode, and merges the tablespace settings gathered by TablespaceSetup. Container and version
 * helpers such as isApplicationContainer come from CdbPdbInfo.
 */
package oracle.dbtools.installer.container;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.install.VersionFormat;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.installer.InstallerMessages;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.installer.config.SetupMessages;
import oracle.dbtools.installer.utils.InstallUtils;
import oracle.dbtools.plugin.api.logging.Log;

public class GenericInstallSetup extends CdbPdbInfo {

    private final CommandConsole console;
    private final Log            log;

    private static final String  CHOICE_CONTINUE = "1";

    public GenericInstallSetup(CommandConsole console, final Log log) {
        this.console = console;
        this.log = log;
    }

    public SecureConfiguration installOrUpgrade(Connection conn,
        SecureConfiguration installParams, Map<String, SecureConfiguration> containers)
            throws InstallerException {
        String prodName = installParams.get("product.name");
        String prodVersion = installParams.get("product.version");
        String schemaVersion = installParams.get("schema.version");
        
        // A root connection skips every version comparison and always takes the upgrade path.
        boolean isRoot = Boolean.parseBoolean(installParams.get("key.isRoot"));
        if(isRoot)
            return verifyUpgrade(conn, installParams, containers);
        // Worked cases: an empty schema.version means install, and "21.4" against product "22.1"
        // is an upgrade when VersionFormat ranks it earlier. An exact string match means nothing
        // to do. Any other pair is an error whose message depends on invalidProductVersion.
        if (isInstall(schemaVersion)) {
            return verifyInstall(conn, installParams, containers);
        } else {
            if (isUpgrade(schemaVersion, prodVersion)) {
                return verifyUpgrade(conn, installParams, containers);
            } else if (schemaVersion.equals((prodVersion))) {
                return ConfigurationMap.builder().add("installer", "none").add(installParams)
                    .build();
            } else if (invalidProductVersion(schemaVersion, prodVersion)) {
                throw new InstallerException(InstallerMessages.format("ERR_GENERIC_MISMATCH_VERSIONS",
                    prodName, prodVersion, schemaVersion));
            } else {
                throw new InstallerException(InstallerMessages.format("ERR_INVALID_VERSION",
                    prodName, prodVersion, schemaVersion));
            }
        }
    }

    // Collects the containers needing an install and the parameters required for it.
    public SecureConfiguration verifyInstall(Connection conn,
        SecureConfiguration installParams, Map<String, SecureConfiguration> containers)
            throws InstallerException {
        // The result starts from installParams, so every returned map carries the caller's
        // settings plus the keys added below.
        ConfigurationMap.Builder conMap = ConfigurationMap.builder().add(installParams);

        boolean isRoot = Boolean.parseBoolean(installParams.get("key.isRoot"));
        if (isRoot) {
            conMap.add("cdb.root", "true");
        }

        StringBuilder installMsg = new StringBuilder();
        StringBuilder conInfo = new StringBuilder();
        StringBuilder conTbs = new StringBuilder();

        List<String> appContainers = new ArrayList<>();
        try {
            String dbName = null;
            // Containers are visited in the map's iteration order, which fixes the order of
            // entries in the joined info strings.
            for (String containerName : containers.keySet()) {
                SecureConfiguration values = containers.get(containerName);
                String conId = values.get("container.id");
                String mode = values.get("container.mode");
                String restricted = values.get("container.restricted");
                String version = values.get("schema.version");
                dbName = null;
                String permDefTbs = values.get("perm.tablespace.default");
                String tempDefTbs = values.get("temp.tablespace.default");
                String sysAuxTbs = values.get("container.def.perm.tbs");

                // Application containers are set aside rather than installed. They are only
                // reported, and if nothing else needs installing they cause an error.
                if(isApplicationContainer(values)) {
                    appContainers.add(containerName);
                } else if (isInstall(version)) {
                    // Separators go only between entries, e.g. two containers give "a|b" with no
                    // trailing "|".
                    if (conInfo.length() > 0) {
                        conInfo.append("|");
                    }
    
                    conInfo.append(formatContainerInfo(containerName, "install", version));
    
                    if (conTbs.length() > 0) {
                        conTbs.append("|");
                    }
    
                    conTbs.append(formatTablespaceInfo(containerName, conId, permDefTbs, tempDefTbs,
                        sysAuxTbs));
                    if(isRoot) {
                        // CDB$ROOT still goes into the container and tablespace strings but gets
                        // no line in the message shown to the user.
                        if (!"CDB$ROOT".equals(containerName)) {
                            installMsg.append(SetupMessages.format("GENERIC_CON_INSTALL",
                                installParams.get("product.abbreviation"),
                                installParams.get("product.version"))).append(" ")
                                .append(getContainerModeMsg(mode, restricted)).append("\n");
                        }
                    } else {
                        // Outside root mode the message is just the container name, and db.name
                        // records it.
                        installMsg.append(containerName);
                        dbName = containerName;
                    }
                }
            }

            if (conInfo.length() > 0 ) {
                boolean install = true;
                if (isRoot && conInfo.length() > 0 ) {
                    console.println(
                        SetupMessages.from("GENERIC_INSTALL_LOCAL", installMsg.toString()));
                    checkAppContainers(appContainers, "install");
                    // Non-interactive runs proceed without asking; only an interactive root
                    // install can be declined, which yields "skip".
                    if (InstallUtils.isInteractiveMode(installParams)) {
                        install = requestToContinue("cdb.install",
                            installParams.get("product.name"));
                    }
                }
                if (install) {
                    if(isRoot) {
                        conMap.add("installer", "cdb.install");
                    } else {
                        conMap.add("installer", "install");
                        conMap.add("db.name", dbName);
                    }

                    // TablespaceSetup receives the joined container info and the full container
                    // map, and its parameters are merged into the result ahead of the container
                    // keys.
                    SecureConfiguration tablespaceMap = TablespaceSetup.builder(console, log)
                        .containersInfo(conInfo.toString()).containers(containers).build()
                        .retrieveTablespaceParameters(conn, installParams);
                    conMap.add(tablespaceMap);

                    conMap.add("containers.info", conInfo.toString());
                    // Clears schema.version in the result, matching the empty versions found on
                    // the containers being installed.
                    conMap.add("schema.version", "");
                    conMap.add("containers.info.tablespaces", conTbs.toString());
                } else {
                    conMap.add("installer", "skip");
                }
            } else {
                // With nothing to install, any application containers are listed and turned into
                // an error; with none, the result is "skip".
                if(appContainers.size()>0) {
                    listAppContainers(appContainers, "install");
                    throw new InstallerException(SetupMessages.format("ERR_GENERIC_APP_CON", installParams.get("product.name")));
                }
                conMap.add("installer", "skip");
            }
            return conMap.build();
        } catch (Exception e) {
            if (e instanceof InstallerException)
                throw (InstallerException) e;
            else
                throw new InstallerException(e);
        }

    }

    protected SecureConfiguration verifyUpgrade(Connection conn,
        SecureConfiguration installParams, Map<String, SecureConfiguration> containers)
            {
        return null;
    }

    /**
     * Missing versions and versions that VersionFormat cannot compare both count as not an
     * upgrade, so installOrUpgrade falls through to its equality and error checks.
     */
    @Override
    protected boolean isUpgrade(String schemaVersion, String prodVersion) {
        // validate db version and application version
        if (NullOrEmpty.nullOrEmpty(schemaVersion) || NullOrEmpty.nullOrEmpty(prodVersion))
            return false;

        try {
            if (VersionFormat.isEarlierVersion(schemaVersion, prodVersion))
                return true;
            else
                return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A null or empty schema.version marks a fresh install.
     */
    private boolean isInstall(String schemaVersion) {
        if (NullOrEmpty.nullOrEmpty(schemaVersion))
            return true;
        else
            return false;

    }

    /**
     * A comparison that throws counts as invalid, so unparseable versions get the mismatch error
     * rather than the generic invalid-version one.
     */
    private boolean invalidProductVersion(String schemaVersion, String prodVersion) {
        try {
            return isInvalidProductVersion(schemaVersion, prodVersion);
        } catch (Exception e) {
            return true;
        }

    }

    /**
     * Only "cdb.install" and "cdb.upgrade" have prompts, and any other type throws. The answer is
     * yes only when its text equals CHOICE_CONTINUE; a null result or any other choice means no. A
     * console IOException becomes an InstallerException.
     */
    private boolean requestToContinue(String installType, String prodName) throws InstallerException {
        Prompt continuePrompt = null;
        if("cdb.install".equals(installType))
            continuePrompt = Prompt.builder()
                .headingInstruction(
                    InstallCommandLineMessages.from("GENERIC_PROMPT_CON_INSTALL", prodName))
                .addOption(InstallCommandLineMessages.from("PROMPT_CON_INSTALL_YES"))
                .addOption(InstallCommandLineMessages.from("PROMPT_CON_INSTALL_NO")).build();
        else if("cdb.upgrade".equals(installType))
            continuePrompt = Prompt.builder()
                .headingInstruction(
                    InstallCommandLineMessages.from("GENERIC_PROMPT_CON_UPGRADE", prodName))
                .addOption(InstallCommandLineMessages.from("PROMPT_CON_UPGRADE_YES"))
                .addOption(InstallCommandLineMessages.from("PROMPT_CON_UPGRADE_NO")).build();
        else
            throw new InstallerException(
                "The installtype is invalid to check for CDB$ROOT.");

        TextOrTextSecret promptResult;
        try {
            promptResult = continuePrompt.prompt(console);
        } catch (IOException e) {
            throw new InstallerException(e);
        }
        String choice = promptResult != null ? promptResult.getText() : null;
        if (CHOICE_CONTINUE.equals(choice)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Joins names with commas, e.g. ["A", "B"] gives "A,B" under the plural message key. A single
     * name uses the singular key, and an empty list prints nothing. A console IOException is
     * ignored.
     */
    private void listAppContainers(List<String> appCons, String processType) {
        //print the information
        if(appCons.size()==0) {
            return;
        }
        
        StringBuilder appConNames = new StringBuilder();
        
        for(int i= 0; i<appCons.size(); i++) {
            if (i==0)
                appConNames.append(appCons.get(i));
            else
                appConNames.append(",").append(appCons.get(i));
        }
        
        String key = appCons.size()==1 ? "PDB_APP_CON_NAME" : "PDBS_APP_CON_NAMES";
        try {
            console.println(SetupMessages.from(key, appConNames.toString()));
        } catch (IOException e) {
        }
    }

    /**
     * Rejects a null console here; the public constructor has no such check.
     */
    public static Builder builder(CommandConsole console, final Log log) throws InstallerException {
        if(console==null)
            throw new InstallerException(InstallCommandLineMessages.get("ERR_CONSOLE_MISSING"));
        
        return new Builder(console, log);
    }

    /**
     * Builder for GenericInstallSetup
     */
    public static class Builder {
        private final CommandConsole console;
        private final Log log;

        Builder(CommandConsole console, final Log log) {
            this.console = console;
            this.log = log;
        }

        public GenericInstallSetup build() {
            return new GenericInstallSetup(console, log);
        }
    }
}
