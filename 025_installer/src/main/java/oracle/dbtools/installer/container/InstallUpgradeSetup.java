/*
 * Works out, from what a privileged database connection can see, whether the product schema must
 * be installed, upgraded, migrated from a non-CDB layout into a CDB, have its PL/SQL gateway user
 * reconfigured, or be left alone. It returns that decision as a merged SecureConfiguration whose
 * "installer" key names the action. The public entry points pick an inherited auto-install path
 * when connection details are present and the inherited admin path otherwise; the overridden
 * getParameters hook delegates to privUserInstallOrUpgrade. That method routes to migration,
 * CDB/PDB or non-CDB handling. Each of these gathers per-container status maps and passes them to
 * verifyInstall, verifyUpgrade or verifyMigrateCDB. Those methods walk every container, build
 * pipe-separated work descriptors, print a summary and may prompt the user before setting the
 * action.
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
import oracle.dbtools.common.TextImpl;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.Translatables;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.installer.cli.install.InteractiveConnectionDetails;
import oracle.dbtools.installer.config.SetupMessages;
import oracle.dbtools.installer.utils.InstallUtils;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Database queries, container discovery and version comparisons (getDbinfo,
 * getContainersToProcess, containersORDSVersion, isInstall, isUpgrade, isInvalidProductVersion and
 * similar) come from CdbPdbInfo and are called here without qualification. Instances can only be
 * created through the nested Builder, because the constructor is private.
 */
public class InstallUpgradeSetup extends CdbPdbInfo {
    /**
     * Console used both to print container summaries and to show the continue prompts in
     * requestToContinue.
     */
    private final CommandConsole console;
    /**
     * Logger that receives fine-level traces of every decision input, plus warnings when a gateway
     * user cannot be configured.
     */
    private final Log log;
    /**
     * Prompt answer that means "go ahead". Each prompt built in requestToContinue adds its YES
     * option before its NO option, and any other text, or no answer, is treated as declining.
     */
    private static final String CHOICE_CONTINUE = "1";

    /**
     * Only reachable through Builder.build(), so console and log are fixed for the object's
     * lifetime.
     */
    private InstallUpgradeSetup(CommandConsole console, Log log) {
        this.console = console;
        this.log = log;
    }

    /**
     * Get installation or upgrade parameters.
     * 
     * @param installParams object holding all the install and upgrade parameters
     * @return SecureConfiguration object holding the schema info and installation/upgrade parameters
     * @throws Exception 
     */
    public SecureConfiguration installUpgradeParameters(SecureConfiguration installParams) throws Exception {
        // Traces the incoming parameters before any branch is taken, which helps when a run ends
        // in an exception further down.
        InstallUtils.lookValues(log, installParams, "installUpgradeParameters installParams:");
        // Boolean.parseBoolean yields false for a missing key or for any text other than "true" in
        // any letter case, so the classic path is the default.
        boolean bequeathConnect = Boolean.parseBoolean(installParams.get("bequeath-connect"));
        // A bequeath connect can only use the auto-install path. If neither a tools connection nor
        // host plus service name or SID is present, it fails instead of falling back to the
        // classic path.
        if (bequeathConnect) {
            //auto install path
            if (doAutoInstall(installParams)) {
                return autoInstallGetParameters(console, log, installParams);
            }
            throw new InstallerException(InstallCommandLineMessages.get("ERR_BEQUEATH_CONN_INVALID"));
        }
        //classic path
        return adminGetParameters(console, installParams, null, false, false /*installOnly*/);
    }

    /**
     * Same auto-install test as installUpgradeParameters, but with no bequeath requirement, and
     * the classic fallback is called with installOnly=true.
     */
    public SecureConfiguration autoInstallSchemaParameters(SecureConfiguration installParams) throws Exception {
        InstallUtils.lookValues(log, installParams, "autoInstallSchemaParameters installParams:");
        // The auto-install path is chosen whenever doAutoInstall finds a tools connection, or a
        // host together with a service name or SID.
        if (doAutoInstall(installParams)) {
            return autoInstallGetParameters(console, log, installParams);
        }
        //classic path
        return adminGetParameters(console, installParams, null, false, true /*installOnly*/);
    }

    /**
     * Hook called by the inherited parameter-gathering flow once it holds a connection; all the
     * work is delegated to privUserInstallOrUpgrade.
     */
    @Override
    protected SecureConfiguration getParameters(Connection conn, SecureConfiguration installParams) throws Exception {
        return privUserInstallOrUpgrade(conn, installParams);
    }

    /**
     * Get the install or upgrade parameters for non container, CDB root container, or PDB
     * container.
     * 
     * @param conn      the connection passed to the installer
     * @return Map containing the keys for the installer and the values set in this
     *         class.
     * @throws Exception
     */
    public SecureConfiguration privUserInstallOrUpgrade(final Connection conn, SecureConfiguration installParams)
            throws Exception {
        // dbInfo supplies the version, the CDB and root flags and the session user that every
        // later branch reads.
        SecureConfiguration dbInfo = getDbinfo(conn, installParams);
        // Only the numeric release from getDBVersion is compared. For example, 10 is rejected and
        // 11 or later continues.
        int dbVersion = getDBVersion(dbInfo);
        //Check for Oracle DB Version.
        if (dbVersion < 11) {
            throw new InstallerException(SetupMessages.getString("ERR_INVALID_DB_RELEASE"));
        }
        // Missing or non-"true" values count as false, so a database that does not report these
        // flags is handled as a non-CDB.
        boolean isCDB = Boolean.parseBoolean(dbInfo.get("key.isCDB"));
        boolean isRoot = Boolean.parseBoolean(dbInfo.get("key.isRoot"));
        SecureConfiguration schemaInfoMap = null;
        // isRoot is tested first, so the migration check, which can write cdb.common.schema and
        // installer entries into the map it receives, only runs at the CDB root. Migration takes
        // priority over the normal CDB path, and a non-root container of a CDB still takes the CDB
        // path.
        if (isRoot && isCDBMigrateRequired(conn, installParams.toMap())) {
            schemaInfoMap = processCDBMigrate(conn, installParams, dbInfo);
        } else if (isCDB) {
            schemaInfoMap = getCdbPdbProcessingType(conn, installParams, dbInfo);
        } else {
            schemaInfoMap = getNonCdbProcessingType(conn, installParams, dbInfo);
        }

        return schemaInfoMap;
    }

    /**
     * Returns true if there is a database tools connection or a hostname and a sid or service name.
     *
     * @param installParams
     * @return
     */
    private boolean doAutoInstall(SecureConfiguration installParams) {
        // A configured tools connection is sufficient on its own; host and service details are not
        // examined in that case.
        if (installParams.get("db.databaseToolsConnection") != null) {
            return true;
        }
        InstallUtils.lookValues(log, installParams, "autoInstallSchemaParameters installParams:");
        // Host, service name and SID are taken from the extracted connection map rather than read
        // directly from installParams.
        SecureConfiguration connParams = InteractiveConnectionDetails.extractHostPortServicename(installParams);
        String host = connParams.get("db.hostname");
        String serviceName = connParams.get("db.servicename");
        String sid = connParams.get("db.sid");
        // A host alone is not enough. For example, host "dbhost" with neither a service name nor a
        // SID returns false, while adding either one returns true.
        if ((host != null) && (serviceName != null || (sid != null))) {
            return true;
        }
        return false;
    }

    /**
     * Get the information for user connected to a Container Database (CDB).
     * 
     * @param conn the connection passed to the installer
     * @param installParams configuration map holding the parameter values from the
     *            caller
     * @param dbInfo         the database information
     * @return Parameters information needed for installation
     * @throws Exception
     */
    private SecureConfiguration getCdbPdbProcessingType(Connection conn, SecureConfiguration installParams,
            SecureConfiguration dbInfo) throws Exception {
        SecureConfiguration schemaParams = null;
        // Outer result builder. It collects users.type and, at the root, cdb.db.domain, and then
        // the chosen schemaParams are layered on top before building.
        ConfigurationMap.Builder schemaInfoMap = ConfigurationMap.builder();
        // The "cdb.upgrade" processing type selects which containers are examined. An empty result
        // leads to the skip branch below rather than an exception.
        Map<String, SecureConfiguration> containerInfoMap = getContainersToProcess(conn, installParams,
                "cdb.upgrade");
        if (!NullOrEmpty.nullOrEmpty(containerInfoMap)) {
            boolean isRoot = Boolean.parseBoolean(dbInfo.get("key.isRoot"));
            String sessionUser = dbInfo.get("container.sessionUser");

            // Only the two PDB open options are forwarded to the status query, and their values
            // come straight from the caller's parameters.
            SecureConfiguration pdbOptions = ConfigurationMap.builder()
                    .add("pdb.open.asneeded", installParams.get("pdb.open.asneeded"))
                    .add("pdb.open.readwrite", installParams.get("pdb.open.readwrite"))
                    .build();
            String runtimeUser = getRuntimeUser(installParams);
            // Each entry maps a container name to its status map (install type, schema version,
            // APEX details, gateway user, error message) as read through this connection.
            Map<String, SecureConfiguration> containers = containersORDSVersion(conn, containerInfoMap, pdbOptions,
                    sessionUser, runtimeUser);
            
            String usePdbName = installParams.get("use.pdbname");
            log.fine("usePdbName=" + usePdbName + " isRoot=" + isRoot);
            // At the root, with no use.pdbname requested, the CDB$ROOT entry drives the decision;
            // otherwise the first entry in the map's iteration order is used.
            SecureConfiguration conValues = (NullOrEmpty.nullOrEmpty(usePdbName) && isRoot ? containers.get("CDB$ROOT")
                    : containers.entrySet().iterator().next().getValue());

            String ordsStatus = conValues.get("container.install.type");
            String schemaVersion = conValues.get("container.schema.version");
            String productVersion = installParams.get("product.version");
            String dbDomain = conValues.get("cdb.db.domain");
            log.fine("getCdbPdbProcessingType(), isRoot= " + isRoot + " ordsStatus=" + ordsStatus + " schemaVersion="
                    + schemaVersion + " productVersion=" + productVersion + " dbDomain=" + dbDomain);
            // users.type always records the chosen container's install type, even when a later
            // branch throws.
            schemaInfoMap.add("users.type", ordsStatus);
            if (isRoot) {
                // The database domain is only recorded when connected to the root container.
                schemaInfoMap.add("cdb.db.domain", dbDomain);
            }
            // The order of the tests matters. A root that already has common users, or a run
            // asking for local proxy users, always goes through verifyUpgrade, even when the
            // versions match, so every PDB is still inspected. After that come install, upgrade, a
            // version mismatch error, the "nothing to install" gateway check, and finally the
            // container's own error.
            if (isRoot && "COMMON_USER".equals(ordsStatus)) {
                schemaParams = verifyUpgrade(conn, installParams, containers, isRoot);
            } else if ("true".equals(installParams.get("local.proxy.user"))){
                schemaParams = verifyUpgrade(conn, installParams, containers, isRoot);
            }
            else if (isInstall(schemaVersion, ordsStatus)) {
                schemaParams = verifyInstall(conn, installParams, containers, isRoot);
            } else if (isUpgrade(schemaVersion, productVersion)) {
                schemaParams = verifyUpgrade(conn, installParams, containers, isRoot);
            } else if (isInvalidProductVersion(schemaVersion, productVersion)) {
                // Reached when the schema version is not acceptable for this product version, for
                // example a schema newer than the product. The message shows the product version
                // first, then the schema version.
                throw new InstallerException(
                        SetupMessages.format("ERR_MISMATCH_VERSIONS", new Object[] { productVersion, schemaVersion }));
            } else if (NullOrEmpty.nullOrEmpty(conValues.get("container.error.msg"))) {
                ConfigurationMap.Builder schemaMap = ConfigurationMap.builder()
                        .add("schema.version", schemaVersion)
                        .add("db.name", conValues.get("key.conName"))
                        .add("db.version", conValues.get("container.db.version"))
                        .add("db.product", conValues.get("container.db.product"))
                        .add("apex.release", conValues.get("container.apex.release"))
                        .add("user.name.apex.publicuser",
                                conValues.get("container.apex.user.public"));

                // Passing true makes the gateway result carry an "installer" value of
                // configure.gateway, remove.gateway or none.
                SecureConfiguration gatewayConfigureMap = checkGatewayConfigureType(installParams, conValues, true);
                // With no gateway result, the action is forced to "none" and combined with the
                // caller's parameters.
                if ((gatewayConfigureMap == null) || gatewayConfigureMap.isEmpty()) {
                    SecureConfiguration oMap = ConfigurationMap.builder()
                            .add("installer", "none").add(installParams).build();
                    schemaMap.add(oMap);
                } else if (!"none".equals(gatewayConfigureMap.get("installer"))) {
                    schemaMap.add(gatewayConfigureMap)
                            .add(installParams);
                } else if ("disabled"
                        .equals(gatewayConfigureMap.get("plsql.gateway.mode"))
                        && "APEX_PUBLIC_USER".equals(installParams.get("gateway.user"))) {
                    SecureConfiguration updateInstallParams = ConfigurationMap.builder().add(installParams)
                            .add(gatewayConfigureMap).build();
                   
                    schemaMap.add(updateInstallParams);
                } else {
                    schemaMap.add(installParams).add(gatewayConfigureMap);
                }
                schemaParams = schemaMap.build();
            } else {
                // A container-level error that none of the version tests matched is raised as is.
                throw new InstallerException(conValues.get("container.error.msg"));
            }

        } else {
            // With no containers to process, the problem is logged at severe level and the run is
            // marked "skip" rather than failing.
            log.severe(InstallCommandLineMessages.getString("ERR_CON_LIST_EMPTY_INSTALL"));
            schemaParams = ConfigurationMap.builder().add(installParams).add("installer", "skip")
                    .build();
        }
        // Combines the users.type and domain entries with whichever branch result was produced.
        schemaInfoMap.add(schemaParams);

        return schemaInfoMap.build();
    }

    /**
     * Determine with the database to migrate to CDB/PDB from non-CDB.
     * 
     * Locate the item cdb.common.schema to indicate whether this is a migration be the same schema name in the CDB$ROOT or a
     * separate commonuser schema.
     * 
     * @param conn
     * @param installParams
     * @return
     * @throws Exception
     */
    private boolean isCDBMigrateRequired(Connection conn, Map<String, TextOrTextSecret> installParams) throws Exception {
        // db.version must already be present in the parameters; without it the migration decision
        // cannot be made and an installer error is raised.
        TextOrTextSecret dbVer = installParams.get("db.version");
        String dbVersion = null;
        if (dbVer == null) {
            throw new InstallerException(SetupMessages.get("ERR_GET_DB_VERSION"));
        } else {
            dbVersion = dbVer.getText();
            // Any 12.1.0.1.x release, such as "12.1.0.1.0", is never migrated; it is instead
            // marked to use common schema objects. "12.2.0.1.0" continues to the root status
            // check.
            if (dbVersion.startsWith("12.1.0.1.")) {
                installParams.put("cdb.common.schema", new TextImpl("true"));
                return false;
            }
        }

        //Get root install status.
        String rootInstall = getRootInstallInfo(conn, installParams);
        if (rootInstall.equals("NONE")) {
            return false;
        }
        if (rootInstall.equals("COMMON_USER")) {
            return false;
        }
        if (rootInstall.equals("commonUser.commonSchema")) {
            // A missing key gives a null version, and that null is passed to the mismatch test
            // unchanged.
            String schemaVersion = installParams.containsKey("schema.version")
                    ? installParams.get("schema.version").getText()
                    : null;
            String productVersion = installParams.containsKey("product.version")
                    ? installParams.get("product.version").getText()
                    : null;

            if (isInvalidProductVersion(schemaVersion, productVersion)) {
                // The "skip" marker is written into the map before throwing, so a caller holding
                // that map can see that the run was abandoned.
                installParams.put("installer", new TextImpl("skip"));
                throw new InstallerException(SetupMessages.format("ERR_MISMATCH_VERSIONS",
                        new Object[] { productVersion, schemaVersion }));
            }
            // In silent mode only an informational line is logged; no prompt is shown at this
            // stage, since the prompt comes later in verifyMigrateCDB.
            boolean isSilentMode = InstallUtils.isSilentMode(installParams);
            if (isSilentMode) {
                log.info(SetupMessages.getString("INFO_MIGRATE_COMMON_SCHEMA2"));
            }
            // false here means migrating to a separate common user schema rather than keeping
            // common schema objects.
            installParams.put("cdb.common.schema", new TextImpl("false"));
            return true;
        } else if (rootInstall.equals("UNKNOWN")) {
            installParams.put("installer", new TextImpl("skip"));
            throw new InstallerException(SetupMessages.getString("ERR_ROOT_INSTALL"));
        } else {
            return false;
        }
    }

    /**
     * Get the information for user connected to a Non Container Database.
     * 
     * @param conn            the connection passed to the installer
     * @param installParams configuration map holding the parameter values from the
     *            caller
     * @param dbInfo
     * @return Parameters information needed for installation
     * @throws Exception
     */
    private SecureConfiguration getNonCdbProcessingType(Connection conn, SecureConfiguration installParams,
            SecureConfiguration dbInfo) throws Exception {
        SecureConfiguration schemaParams = null;
        ConfigurationMap.Builder schemaInfoMap = ConfigurationMap.builder();
        // getNonCdbInfo supplies the single non-CDB container, which containersORDSVersion then
        // enriches with its schema status.
        Map<String, SecureConfiguration> nonCDBInfo = getNonCdbInfo();
        String sessionUser = dbInfo.get("container.sessionUser");
        SecureConfiguration pdbOptions = ConfigurationMap.builder()
                .add("pdb.open.asneeded", installParams.get("pdb.open.asneeded"))
                .add("pdb.open.readwrite", installParams.get("pdb.open.readwrite"))
                .build();
        String runtimeUser = getRuntimeUser(installParams);
        Map<String, SecureConfiguration> nonCDBMap = containersORDSVersion(conn, nonCDBInfo, pdbOptions, sessionUser, runtimeUser);
        // A non-CDB has only one entry, so the first value is the database itself.
        SecureConfiguration conValues = nonCDBMap.entrySet().iterator().next().getValue();
        String ordsStatus = conValues.get("container.install.type");
        String schemaVersion = conValues.get("container.schema.version");
        String productVersion = installParams.get("product.version");

        // Same decision order as the CDB path, minus the common-user and local-proxy shortcut:
        // install, then upgrade, then version mismatch, then the gateway-only check, then the
        // container error.
        if (isInstall(schemaVersion, ordsStatus)) {
            schemaParams = verifyInstall(conn, installParams, nonCDBMap, false);
        } else if (isUpgrade(schemaVersion, productVersion)) {
            schemaParams = verifyUpgrade(conn, installParams, nonCDBMap, false);
        } else if (isInvalidProductVersion(schemaVersion, productVersion)) {
            throw new InstallerException(
                    SetupMessages.format("ERR_MISMATCH_VERSIONS", new Object[] { productVersion, schemaVersion }));
        } else if (NullOrEmpty.nullOrEmpty(conValues.get("container.error.msg"))) {
            // Nothing to install or upgrade, so the same database and APEX details as the CDB path
            // are collected for the no-op result.
            log.fine("getNonCdbProcessingType - Processing Type - No install/upgrade.");
            ConfigurationMap.Builder schemaMap = ConfigurationMap.builder()
                    .add("schema.version", schemaVersion)
                    .add("db.name", conValues.get("key.conName"))
                    .add("db.version", conValues.get("container.db.version"))
                    .add("db.product", conValues.get("container.db.product"))
                    .add("apex.release", conValues.get("container.apex.release"))
                    .add("user.name.apex.publicuser",
                            conValues.get("container.apex.user.public"));
            SecureConfiguration gatewayConfigureTypeMap = checkGatewayConfigureType(installParams, conValues, true);
            if ((gatewayConfigureTypeMap == null) || gatewayConfigureTypeMap.isEmpty()) {
                // No gateway result at all, so the action is "none".
                schemaMap.add(installParams).add("installer", "none");
            } else if ("disabled"
                    .equals(gatewayConfigureTypeMap.get("plsql.gateway.mode"))
                    && "APEX_PUBLIC_USER".equals(installParams.get("gateway.user"))) {
                SecureConfiguration updateInstallParams = ConfigurationMap.builder().add(installParams)
                        .add(gatewayConfigureTypeMap).build();
                schemaMap.add(updateInstallParams);
            } else {
                schemaMap.add(installParams).add(gatewayConfigureTypeMap);
            }

            schemaParams = schemaMap.build();
        } else {
            throw new InstallerException(conValues.get("container.error.msg"));
        }

        schemaInfoMap.add(schemaParams);
        return schemaInfoMap.build();
    }

    /**
     * If the install type is proxied or no installtype specified looks for the APEX_PUBLIC_USER
     * as the user with proxied privileges (existing proxied user). If that does not exist and the 
     * options are to configure APEX_PUBLIC_USER, then will configure APEX_PUBLIC_USER.
     *
     * @param installParams
     * @param conValues
     * @param includeInstallType
     * @return installMap
     */
    private SecureConfiguration checkGatewayConfigureType(SecureConfiguration installParams,
            SecureConfiguration conValues, boolean includeInstallType) {
        // Builds a small map with "plsql.gateway.mode", "gateway.user", "installer" and
        // "proxied.gateway.user" entries. Only entries that some branch sets are added, apart from
        // installer and proxied.gateway.user.
        ConfigurationMap.Builder gatewayMap = ConfigurationMap.builder();

        // The container's current proxied user and runtime user are compared against what the
        // caller asked for, to decide whether anything must change.
        String proxiedGatewayUser = conValues.get("container.gateway.user");
        String dbRuntimeUser = conValues.get("container.runtime.user");
        String gatewayUser = installParams.get("gateway.user");
        String gatewayUserMode = installParams.get("plsql.gateway.mode");
        String runtimeUser = installParams.get("runtime.user");

        log.fine("checkGatewayConfigureType(), gatewayUser=" + gatewayUser + " gatewayUserMode=" + gatewayUserMode
                + " proxiedGatewayUser=" + proxiedGatewayUser + " dbRuntimeUser=" + dbRuntimeUser + " runtimeUser="
                + runtimeUser + " databaseUser=" + installParams.get("db.username"));

        String installType = null;
        // When a mode is given it drives the decision; otherwise the only automatic action is APEX
        // gateway configuration requested through gateway.configure.apex.
        if (!NullOrEmpty.nullOrEmpty(gatewayUserMode)) {
            // Lower-casing makes "Proxied", "DIRECT" and similar spellings equivalent. An
            // unrecognised mode reaches the default branch and yields "none".
            switch(gatewayUserMode.toLowerCase()) {
            case "proxied":
                if (!NullOrEmpty.nullOrEmpty(gatewayUser)) {
                    // This comparison is case-sensitive. When the requested user already is the
                    // proxied user, nothing changes and the action stays "none".
                    if (!gatewayUser.equals(proxiedGatewayUser)) {
                        // APEX_PUBLIC_USER is matched in any letter case and can only be proxied
                        // when the container has APEX installed and reports an APEX public user.
                        if ("APEX_PUBLIC_USER".equals(gatewayUser.toUpperCase())) {
                            String apexRelease = conValues.get("container.apex.release");
                            if (NullOrEmpty.nullOrEmpty(apexRelease)) {
                                // Instead of failing, APEX_PUBLIC_USER is downgraded to disabled
                                // mode with a warning that names the user and the container.
                                gatewayMap.add("plsql.gateway.mode", "disabled");
                                // The container name is only read when status values exist;
                                // otherwise an empty name goes into the warning.
                                String conName = !conValues.isEmpty() ? conValues.get("key.conName") : "";
                                log.warning(InstallCommandLineMessages.format("APEX_MISSING_NO_CONFIGURE", gatewayUser, conName));
                            } else {
                                String apexPublicUser = conValues.get("container.apex.user.public");
                                if (NullOrEmpty.nullOrEmpty(apexPublicUser)) {
                                    gatewayMap.add("plsql.gateway.mode", "disabled");
                                    log.warning(InstallCommandLineMessages.format("APEX_PUBLIC_USER_MISSING_NO_CONFIGURE",
                                            gatewayUser));
                                } else {
                                    installType = "configure.gateway";
                                }
                            }
                        } else {
                            // Any other named user is configured as the proxied gateway user
                            // without APEX checks.
                            installType = "configure.gateway";
                        }
                    } else {
                        break;
                    }
                } else {
                    // Proxied mode without a gateway user is a hard error, and the message names
                    // the mode.
                    throw new InstallerException(
                            InstallCommandLineMessages.format("ERR_GATEWAY_USER_MISSING", "proxied"));
                }
                break;
            case "direct":
                // Direct mode also needs a named gateway user. Any existing proxied user is then
                // removed. For example, mode "Direct" with container proxied user APEX_PUBLIC_USER
                // gives installer "remove.gateway".
                if (!NullOrEmpty.nullOrEmpty(gatewayUser)) {
                    if (!NullOrEmpty.nullOrEmpty(proxiedGatewayUser)) {
                        installType = "remove.gateway";
                    }
                } else {
                    throw new InstallerException(
                            InstallCommandLineMessages.format("ERR_GATEWAY_USER_MISSING", "direct"));
                }
                break;
            case "disabled":
                // Disabled mode only needs work when a proxied user exists, which is then removed.
                if (!NullOrEmpty.nullOrEmpty(proxiedGatewayUser)) {
                    installType = "remove.gateway";
                }
                break;
            default:
                break;
            }
        } else {
            //apex is being installed with gateway configuration turned on.
            String configureApex = installParams.get("gateway.configure.apex");
            // With no mode given, gateway setup only happens when the caller asked for APEX
            // gateway configuration with exactly "true".
            if ("true".equals(configureApex)) {
                // Already proxied through APEX_PUBLIC_USER, with the database runtime user equal
                // to the requested runtime user, so only the mode value is reported and no install
                // action is chosen.
                if ("APEX_PUBLIC_USER".equals(proxiedGatewayUser) && !NullOrEmpty.nullOrEmpty(dbRuntimeUser)
                        && dbRuntimeUser.equals(runtimeUser)) {
                    log.fine("The database proxied user APEX_PUBLIC_USER and the runtime user already exist.  No changes.");
                    if (NullOrEmpty.nullOrEmpty(gatewayUserMode)) {
                        gatewayMap.add("plsql.gateway.mode", "proxied");
                    }
                } else {
                    String apexRelease = conValues.get("container.apex.release");
                    if (!NullOrEmpty.nullOrEmpty(apexRelease)) {
                        String apexPublicUser = conValues.get("container.apex.user.public");
                        // Auto-configuration only happens when APEX reports its public user
                        // literally as APEX_PUBLIC_USER; the user and the proxied mode are then
                        // set for the caller.
                        if ("APEX_PUBLIC_USER".equals(apexPublicUser)) {
                            gatewayMap.add("gateway.user", "APEX_PUBLIC_USER");
                            gatewayMap.add("plsql.gateway.mode", "proxied");
                            installType = "configure.gateway";
                        }
                    }
                }
            }
        }
        // Every path that did not choose an action ends with "none", so callers can compare
        // against that string.
        if (installType == null) {
            installType = "none";
        }
        // Every caller in this class passes true, so the map always states an installer action.
        if (includeInstallType) {
            gatewayMap.add("installer", installType);
        }
        // The container's existing proxied user is always included, so verifyInstall and
        // verifyUpgrade can name it in remove.gateway descriptors.
        gatewayMap.add("proxied.gateway.user", proxiedGatewayUser);
        return gatewayMap.build();
    }

    /**
     * Get the information for CDB/PDB Migration.
     * 
     * @param conn            the connection passed to the installer
     * @param installParams installParams the parameter values from the caller
     * @param dbInfo
     * @return Parameters information needed for installation
     * @throws Exception
     */
    private SecureConfiguration processCDBMigrate(Connection conn, SecureConfiguration installParams,
            SecureConfiguration dbInfo) throws Exception {
        boolean isRoot = Boolean.parseBoolean(dbInfo.get("key.isRoot"));
        String sessionUser = dbInfo.get("container.sessionUser");
        //We need to login as SYS AS SYSDBA and select CDB$ROOT to Migrate.
        if (sessionUser.equals("SYS") && isRoot) {
            log.fine("Processing for CDB/PDB Migration. Login as SYS and container is Root");
            ConfigurationMap.Builder tmpConInfoMap = ConfigurationMap.builder();
            // The copied parameters used for container discovery must have pdb.open.asneeded set
            // to "true", so closed PDBs are opened for migration.
            String origPdbOpenAsNeeded = installParams.get("pdb.open.asneeded");

            //Leave the open.asneeded set, if it was set to true or not specified.
            if (NullOrEmpty.nullOrEmpty(origPdbOpenAsNeeded)) {
                // When the option is unset, it is added as "true". For example, an absent value
                // becomes "true" and the other keys are copied unchanged.
                tmpConInfoMap.add(installParams).add("pdb.open.asneeded", "true");
            } else if ("false".equals(origPdbOpenAsNeeded)) { //Remove setting to false and change to true.
                // An explicit "false" is dropped by copying every other key one by one, and "true"
                // is added afterwards, so the copy never contains the original false value.
                for (String key : installParams.toMap().keySet()) {
                    if ("pdb.open.asneeded".equals(key)) {
                        continue;
                    }
                    String value = installParams.get(key);
                    tmpConInfoMap.add(key, value);
                }
                tmpConInfoMap.add("pdb.open.asneeded", "true");
            } else if ("true".equals(origPdbOpenAsNeeded)) {
                tmpConInfoMap.add(installParams);
            }
            // The "cdb.migrate" processing type selects which containers take part in migration.
            Map<String, SecureConfiguration> containerInfoMap = getContainersToProcess(conn, tmpConInfoMap.build(),
                    "cdb.migrate");
            SecureConfiguration schemaParams = null;

            ConfigurationMap.Builder schemaInfoMap = ConfigurationMap.builder();
            if (!NullOrEmpty.nullOrEmpty(containerInfoMap)) {
                String runtimeUser = getRuntimeUser(installParams);
                // The status query also always opens PDBs as needed here, whatever the caller
                // passed.
                SecureConfiguration pdbOptions = ConfigurationMap.builder().add("pdb.open.asneeded", "true")
                        .build();
                Map<String, SecureConfiguration> containers = containersORDSVersion(conn, containerInfoMap, pdbOptions,
                        sessionUser, runtimeUser);
                // Containers were found but none returned status, which is treated as an error
                // rather than a skip.
                if (NullOrEmpty.nullOrEmpty(containers)) {
                    throw new InstallerException(
                            SetupMessages.format(SetupMessages.getString("ERR_MIGRATE_CONTAINER_LIST_EMPTY")));
                }
                // The migration decision is taken from CDB$ROOT's status only; the other
                // containers are examined in verifyMigrateCDB.
                SecureConfiguration conValues = containers.get("CDB$ROOT");
                String ordsStatus = conValues.get("container.install.type");
                String schemaVersion = conValues.get("container.schema.version");
                String productVersion = installParams.get("product.version");
                // If the root would need a fresh install, there is no existing schema to migrate,
                // so the run stops with an error.
                if (isInstall(schemaVersion, ordsStatus)) {
                    throw new InstallerException(SetupMessages.format(SetupMessages.getString("ERR_CANNOT_MIGRATE_CDB_MISSING") ));
                } else if (isInvalidProductVersion(schemaVersion, productVersion)) {
                    throw new InstallerException(SetupMessages.format("ERR_MISMATCH_VERSIONS",
                            new Object[] { productVersion, schemaVersion }));
                } else {
                    schemaParams = verifyMigrateCDB(conn, installParams, containers, isRoot);
                }
            } else {
                // With no containers to migrate, the problem is logged and the run is marked
                // "skip".
                log.severe(SetupMessages.getString("ERR_CONTAINER_LIST_EMPTY"));
                schemaParams = ConfigurationMap.builder().add(installParams).add("installer", "skip")
                        .build();
            }
            schemaInfoMap.add(schemaParams);
            return schemaInfoMap.build();
        } else {
            throw new InstallerException("CDB/PDB Migration requires user to login as SYS AS SYSDBA");
        }
    }

    /**
     * Initial container information to process CDB$ROOT, PDB$SEED and all other
     * install containers.
     * 
     * @param conn            the connection passed to the installer
     * @param installParams configuration map holding the parameter values from the
     *            caller
     * @param containers      list of containers to process for installation or
     *            upgrading
     * @param isRoot
     * @return Parameters information needed for installation
     * @throws Exception
     */
    private SecureConfiguration verifyInstall(Connection conn, SecureConfiguration installParams,
            Map<String, SecureConfiguration> containers, boolean isRoot) throws Exception {
        // The result starts as a copy of the caller's parameters; later adds layer install keys on
        // top.
        ConfigurationMap.Builder conMap = ConfigurationMap.builder().add(installParams);
        boolean isCommonSchema = false;
        // At the root, any 12.1.0.1.x release installs common schema objects. That flag changes
        // both the per-container message and the summary heading.
        if (isRoot) {
            conMap.add("cdb.root", "true");
            String fullDbVersion = installParams.get("db.version");
            if (fullDbVersion != null && fullDbVersion.startsWith("12.1.0.1.")) {
                conMap.add("cdb.common.schema", "true");
                isCommonSchema = true;
            }
        }
        // With local proxy users, CDB$ROOT gets no per-container install message, and the summary
        // heading below explains that case instead.
        boolean isLocalProxyUser = "true".equals(installParams.get("local.proxy.user"));
        // errMsg collects blocking problems; installMsg the text shown to the user; conInfo and
        // conTbs pipe-separated per-container install and tablespace descriptors; gatewayInfo
        // pipe-separated gateway changes.
        StringBuilder errMsg = new StringBuilder();
        StringBuilder installMsg = new StringBuilder();
        StringBuilder conInfo = new StringBuilder();
        StringBuilder conTbs = new StringBuilder();
        StringBuilder gatewayInfo = new StringBuilder();
        StringBuilder gatewayApexInfo = new StringBuilder();
        StringBuilder gatewayProxiedInfo = new StringBuilder();
        List<String> appContainers = new ArrayList<String>();
        // These hold values from the last container visited when the loop ends, and that is what
        // the PDB check and the users.type entry later use.
        String dbType = null;
        String dbName = null;
        String apexRelease = null;
        String apexPubUser = null;
        String installStatus = null;
        // Iteration follows the map's key order, which fixes the order of entries inside the
        // descriptor strings and the messages.
        for (String containerName : containers.keySet()) {
            SecureConfiguration values = containers.get(containerName);
            String conId = values.get("container.id");
            String version = values.get("container.schema.version");
            String mode = values.get("container.mode");
            String restricted = values.get("container.restricted");
            String conErrorMsg = values.get("container.error.msg");
            dbType = values.get("container.db.type");
            // Reset for each container, so after the loop dbName holds a name only if the last
            // container visited was a non-root install target.
            dbName = null;
            installStatus = values.get("container.install.type");
            String permDefTbs = values.get("perm.tablespace.default");
            String tempDefTbs = values.get("temp.tablespace.default");
            String sysAuxTbs = values.get("container.def.perm.tbs");

            log.fine("verifyInstall, containerName = " + containerName + " conId: " + conId + " version = " + version
                    + " mode = " + mode + " restricted = " + restricted + " installStatus = " + installStatus
                    + " conErrorMsg = " + conErrorMsg + " dbType = " + dbType + " apexRelease="
                    + values.get("container.apex.release") + " apexPubUser="
                    + values.get("container.apex.user.public") + " proxiedUser="
                    + values.get("container.gateway.user"));

            // A container error takes priority over every other test for that container, and any
            // error later makes the whole run skip.
            if (!NullOrEmpty.nullOrEmpty(conErrorMsg)) {
                errMsg.append(conErrorMsg).append("\n");
            } else if (isApplicationContainer(values)) {
                appContainers.add(containerName);
            } else if (isInstall(version, installStatus)) {
                // The "|" separator is added only between entries. For example, two install
                // targets produce "info1|info2".
                if (conInfo.length() > 0) {
                    conInfo.append("|");
                }
                conInfo.append(formatContainerInfo(containerName, "install", version));
                if (conTbs.length() > 0) {
                    conTbs.append("|");
                }
                conTbs.append(formatTablespaceInfo(containerName, conId, permDefTbs, tempDefTbs, sysAuxTbs));
                if (isRoot) {
                    // For local proxy users, CDB$ROOT's message is left out of the list; the
                    // CDB_INSTALL_LOCAL_USERS heading describes it instead.
                    if (isLocalProxyUser && "CDB$ROOT".equals(containerName)) {
                        //See below for output message for this container.
                    } else {
                        installMsg.append(getContainerInstallMsg(containerName, installParams.get("product.version"), !isCommonSchema)).append(" ")
                                .append(getContainerModeMsg(mode, restricted)).append("\n");
                    }
                } else {
                    // When not at the root, only the bare container name is recorded, and it is
                    // used in the log line if the root already holds the schema.
                    installMsg.append(containerName);
                    dbName = containerName;
                }
            } else if (isOrdsInstalled(version, installStatus)) {
                // An existing schema in a container being installed counts as an error, which
                // makes the whole install skip and prints the list.
                errMsg.append(SetupMessages.format("CON_PDB_MSG", containerName,
                    SetupMessages.format("CON_ORDS_EXISTS", version))).append("\n");
            }

            //The gateway user is only configured in containers other than CDB$ROOT.
            if (!"CDB$ROOT".equals(containerName)) {
                SecureConfiguration gatewayConfigureMap = checkGatewayConfigureType(installParams, values, true);
                if ((gatewayConfigureMap == null) || gatewayConfigureMap.isEmpty()) {
                    //nothing to do
                } else if (!"none".equals(gatewayConfigureMap.get("installer"))) {
                    // A pending configure or remove becomes one descriptor. The user comes from
                    // the gateway map, or from the caller for configure, or is the existing
                    // proxied user for remove; the mode is lower-cased.
                    String gwConfigType = gatewayConfigureMap.get("installer");
                    String gwUser = null;
                    String gwMode = null;
                    if ("configure.gateway".equals(gwConfigType)) {
                        gwUser = (gatewayConfigureMap.get("gateway.user") != null)?gatewayConfigureMap.get("gateway.user"):installParams.get("gateway.user");
                    } else {
                        gwUser = gatewayConfigureMap.get("proxied.gateway.user");
                    }
                    gwMode = (gatewayConfigureMap.get("plsql.gateway.mode") != null)?gatewayConfigureMap.get("plsql.gateway.mode"):installParams.get("plsql.gateway.mode");
                    if (gwMode != null) {
                        gwMode = gwMode.toLowerCase();
                    }
                    if (gatewayInfo.length() > 0) {
                        gatewayInfo.append("|");
                    }
                    gatewayInfo.append(formatContainerInfo(containerName, gwConfigType, gwUser, gwMode));

                    if (isRoot) {
                        // At the root the user sees a configure or remove message per container;
                        // elsewhere only the container name is appended.
                        String msgKey = ("configure.gateway".equals(gwConfigType)) ? "CON_CONFIGURE" : "CON_REMOVE_CONFIGURED_USER";
                        installMsg.append(getContainerConfigureMsg(containerName, gwUser, installParams.get("product.version"), msgKey))
                                .append(" ").append(getContainerModeMsg(mode, restricted)).append("\n");
                    } else {
                        installMsg.append(containerName);
                        //Configure the mode if set for non_root processing
                        if ("proxied".equals(gatewayConfigureMap.get("plsql.gateway.mode"))
                                && "APEX_PUBLIC_USER".equals(gatewayConfigureMap.get("gateway.user"))) {
                            // Building a snapshot is how presence is checked, so a mode the caller
                            // already gave is not overwritten with "proxied".
                            if (!conMap.build().containsKey("plsql.gateway.mode")) {
                                conMap.add("plsql.gateway.mode", "proxied");
                            }
                        }
                    }
                } else if ("disabled".equals(gatewayConfigureMap.get("plsql.gateway.mode"))
                        && "APEX_PUBLIC_USER".equals(installParams.get("gateway.user"))) {
                    // The existing mode is removed first so that "disabled" replaces any value the
                    // caller supplied.
                    conMap.remove("plsql.gateway.mode");
                    conMap.add("plsql.gateway.mode", "disabled");
                } else {
                    // With no gateway action, the container's existing proxied user is carried
                    // forward for later configuration steps.
                    String proxiedUser = values.get("container.gateway.user");
                    if (proxiedUser != null) {
                        conMap.add("proxied.gateway.user", proxiedUser);
                    }
                }
            }
            // The first container reporting both an APEX release and a public user supplies the
            // values; later containers do not replace them.
            if ((apexRelease == null) && !NullOrEmpty.nullOrEmpty(values.get("container.apex.release"))
                    && (apexPubUser == null)
                    && !NullOrEmpty.nullOrEmpty(values.get("container.apex.user.public"))) {
                apexRelease = values.get("container.apex.release");
                apexPubUser = values.get("container.apex.user.public");
            }
        }
        // Any collected error prints the whole list and returns with "skip" before any prompt or
        // tablespace work.
        if (errMsg.length() > 0) {
            conMap.add("installer", "skip");
            this.console.println(SetupMessages.from("ERR_CDB_INSTALL_PDB_EXISTS", errMsg.toString()));
            return conMap.build();
        }
        // Only schema installs or gateway changes count as work; when neither exists, the final
        // else branch decides the result.
        if ((conInfo.length()) > 0 || (gatewayInfo.length() > 0) || (gatewayApexInfo.length() > 0)
                || (gatewayProxiedInfo.length() > 0)) {
            log.fine("conInfo :" + conInfo.toString() + "\nconTbs :" + conTbs.toString() + "\ngatewayInfo :"
                    + gatewayInfo.toString() + "\ngatewayApexInfo :" + gatewayApexInfo.toString()
                    + "\ngatewayProxiedInfo :" + gatewayProxiedInfo.toString() + "\n");
            // Uses dbType from the last container visited. For a non-root PDB, if the check
            // reports that the schema must not be installed here, the run is marked skip with an
            // informational log.
            if (!isRoot && dbType.equals("PDB")) {
                try {
                    boolean doInstall = allowToProcessORDSInPDB(conn, dbName, installParams.get("product.version"), "install");
                    if (!doInstall) {
                        conMap.add("installer", "skip");
                        log.info(SetupMessages.format("ERR_ROOT_CONTAINS_ORDS", new Object[] { installMsg.toString() }));
                        return conMap.build();
                    }
                } catch (Exception e) {
                    log.fine(SetupMessages.format("ERR_CHECK_ORDS_CDBROOT", new Object[] { e.getLocalizedMessage() }));
                }
            }
            boolean install = true;
            // At the root, a summary is printed whenever schema or gateway work exists; the
            // heading depends on local proxy users or common schema objects.
            if (isRoot && ((conInfo.length()) > 0 || (gatewayInfo.length() > 0))) {
                String msgKey = null;
                if (isLocalProxyUser) {
                    msgKey = "CDB_INSTALL_LOCAL_USERS";
                } else {
                    msgKey = (isCommonSchema) ? "CDB_INSTALL_COMMON_OBJS" : "CDB_INSTALL_COMMON_USERS";
                }
                this.console.println(SetupMessages.from(msgKey, installMsg.toString()));
                checkAppContainers(appContainers, "install");
                // Only interactive runs are asked to confirm; non-interactive runs proceed with
                // install still true.
                if (InstallUtils.isInteractiveMode(installParams)) {
                    install = requestToContinue("cdb.install");
                }
            }
            if (install) {
                // The REST services flag defaults to "true" only when the caller did not supply
                // it.
                if (!installParams.containsKey("rest.services.ords.add")) {
                    conMap.add("rest.services.ords.add", "true");
                }
                // The root gets a CDB-wide install covering all listed containers; otherwise a
                // single install naming the target in db.name.
                if (isRoot) {
                    conMap.add("installer", "cdb.install");
                } else {
                    conMap.add("installer", "install");
                    conMap.add("db.name", dbName);
                }
                //Retrieve the tablespace information to install.
                SecureConfiguration tablespaceMap = TablespaceSetup.builder(this.console, this.log)
                        .containersInfo(conInfo.toString()).containers(containers).build()
                        .retrieveTablespaceParameters(conn, installParams);
                conMap.add(tablespaceMap);
                conMap.add("containers.info", conInfo.toString());
                // An empty schema version marks a fresh install rather than an upgrade from a
                // known version.
                conMap.add("schema.version", "");
                // users.type records the install type of the last container visited.
                conMap.add("users.type", installStatus);
                conMap.add("apex.release", apexRelease);
                conMap.add("user.name.apex.publicuser", apexPubUser);
                conMap.add("gateway.info", gatewayInfo.toString());
                conMap.add("containers.info.tablespaces", conTbs.toString());
            } else {
                conMap.add("installer", "skip");
            }
        } else {
            // With only application containers and no other work, they are listed and an error
            // points to the documentation rather than silently skipping.
            if (appContainers.size() > 0) {
                checkAppContainers(appContainers, "install");
                throw new InstallerException(SetupMessages.get("APP_CON_DOC_INSTALL_UPGRADE"));
            }
            conMap.add("installer", "skip");
        }
        return conMap.build();
    }

    /**
     * Get the upgrade parameters for non container, CDB root container, or pdb
     * container
     * 
     * @param conn            the connection passed to the installer
     * @param installParams configuration map holding the parameter values from the
     *            caller
     * @param containers      list of containers to process for installation or
     *            upgrading
     * @param isRoot
     * @return Parameters information needed for upgrade
     * @throws Exception
     */
    private final SecureConfiguration verifyUpgrade(Connection conn, SecureConfiguration installParams,
            Map<String, SecureConfiguration> containers, boolean isRoot) throws Exception {
        // errMsg collects blocking problems and upgradeMsg the text shown to the user; conInfo and
        // gatewayInfo hold pipe-separated install/upgrade and gateway descriptors.
        StringBuilder errMsg = new StringBuilder(), upgradeMsg = new StringBuilder();
        StringBuilder conInfo = new StringBuilder();
        StringBuilder gatewayInfo = new StringBuilder();
        List<String> appContainers = new ArrayList<String>();
        ConfigurationMap.Builder conMap = ConfigurationMap.builder().add(installParams);

        if (isRoot) {
            conMap.add("cdb.root", "true");
        }
        String productVersion = installParams.get("product.version");
        String schemaVersion = null;
        String installStatus = null;
        String dbType = null;
        String dbName = null;
        String apexRelease = null;
        String apexPubUser = null;
        // pdbInstallCount counts PDBs needing a fresh install while connected to the root;
        // upgradeCount counts schema upgrades plus gateway changes. Together they choose the
        // prompt wording.
        int pdbInstallCount = 0, upgradeCount = 0;

        for (String containerName : containers.keySet()) {
            SecureConfiguration values = containers.get(containerName);
            String mode = values.get("container.mode");
            String restricted = values.get("container.restricted");
            String conErrorMsg = values.get("container.error.msg");
            // Error messages are wrapped with the root or PDB template, depending on the
            // container.
            String conKey = containerName.equals("CDB$ROOT") ? "CON_ROOT_MSG" : "CON_PDB_MSG";
            schemaVersion = values.get("container.schema.version");
            installStatus = values.get("container.install.type");
            dbType = values.get("container.db.type");
            // Unlike verifyInstall, every container sets dbName, so it ends as the last container
            // visited.
            dbName = containerName;
            log.fine("verifyUpgrade - containerName = " + containerName + " version = "
                    + values.get("container.schema.version") + " mode = " + mode + " restricted = "
                    + restricted + " installStatus = " + installStatus + " conErrorMsg = " + conErrorMsg + " dbType = "
                    + dbType + " apexRelease=" + values.get("container.apex.release") + " apexPubUser="
                    + values.get("container.apex.user.public") + " proxiedUser="
                    + values.get("container.gateway.user"));
            if (!NullOrEmpty.nullOrEmpty(conErrorMsg)) {
                errMsg.append(conErrorMsg).append("\n");
            } else if (isApplicationContainer(values)) {
                appContainers.add(containerName);
            } else if ("CDB$ROOT".equals(containerName)
                    && ("COMMON_USER".equals(installStatus)
                    || "true".equals(installParams.get("local.proxy.user")))) {
                //nothing to do.
            } else if (isInstall(schemaVersion, installStatus)) {
                if (conInfo.length() > 0) {
                    conInfo.append("|");
                }
                conInfo.append(formatContainerInfo(containerName, "install", schemaVersion));
                // Only PDBs seen from the root are counted and described; a non-root install
                // target only adds its descriptor.
                if (isRoot && dbType.equals("PDB")) {
                    pdbInstallCount++;
                    upgradeMsg.append(getContainerInstallMsg(containerName, productVersion, false))
                            .append(getContainerModeMsg(mode, restricted)).append("\n");
                }
            } else if (isUpgrade(schemaVersion, productVersion)) {
                if (conInfo.length() > 0) {
                    conInfo.append("|");
                }
                conInfo.append(formatContainerInfo(containerName, "upgrade", schemaVersion));
                // Each upgrade is counted, so a single upgrade turns the prompt into an upgrade
                // prompt.
                upgradeCount++;
                if (isRoot) {
                    // Root runs list each container with its old and new version and its mode;
                    // non-root runs record only the name.
                    upgradeMsg.append(getContainerUpgradeMsg(containerName, productVersion, schemaVersion)).append(" ")
                            .append(getContainerModeMsg(mode, restricted)).append("\n");
                } else {
                    upgradeMsg.append(containerName);
                }
            } else if (isInvalidProductVersion(schemaVersion, productVersion)) {
                // A schema newer than the product, or otherwise incompatible, is recorded per
                // container and later raised as one exception.
                errMsg.append(SetupMessages.format(conKey, containerName,
                        SetupMessages.format("ERR_PDB_MISMATCH_VERSION",
                                new Object[] { productVersion, schemaVersion })))
                        .append("\n");
            }
            //The gateway user is only configured in containers other than CDB$ROOT.
            if (!"CDB$ROOT".equals(containerName)) {
                SecureConfiguration gatewayConfigureMap = checkGatewayConfigureType(installParams, values, true);
                if ((gatewayConfigureMap == null) || gatewayConfigureMap.isEmpty()) {
                    //nothing to do
                } else if (!"none".equals(gatewayConfigureMap.get("installer"))) {
                    String gwConfigType = gatewayConfigureMap.get("installer");
                    String gwUser = null;
                    String gwMode = null;
                    if ("configure.gateway".equals(gwConfigType)) {
                        gwUser = (gatewayConfigureMap.get("gateway.user") != null)?gatewayConfigureMap.get("gateway.user"):installParams.get("gateway.user");
                    } else {
                        gwUser = gatewayConfigureMap.get("proxied.gateway.user");
                    }
                    gwMode = (gatewayConfigureMap.get("plsql.gateway.mode") != null)?gatewayConfigureMap.get("plsql.gateway.mode"):installParams.get("plsql.gateway.mode");
                    if (gwMode != null) {
                        gwMode = gwMode.toLowerCase();
                    }
                    if (gatewayInfo.length() > 0) {
                        gatewayInfo.append("|");
                    }
                    gatewayInfo.append(formatContainerInfo(containerName, gwConfigType, gwUser, gwMode));
                    // A gateway change counts as upgrade work even when the schema version is
                    // already current.
                    upgradeCount++;
                    if (isRoot) {
                        String msgKey = ("configure.gateway".equals(gwConfigType)) ? "CON_CONFIGURE" : "CON_REMOVE_CONFIGURED_USER";
                        upgradeMsg.append(getContainerConfigureMsg(containerName, gwUser, productVersion, msgKey)).append(" ")
                                .append(getContainerModeMsg(mode, restricted)).append("\n");
                    } else {
                        upgradeMsg.append(containerName);
                        //Configure the mode if set for non_root processing
                        if ("proxied".equalsIgnoreCase(gatewayConfigureMap.get("plsql.gateway.mode"))
                                && "APEX_PUBLIC_USER".equals(gatewayConfigureMap.get("gateway.user"))) {
                            if (!conMap.build().containsKey("plsql.gateway.mode")) {
                                conMap.add("plsql.gateway.mode", "proxied");
                            }
                        }
                    }
                } else if ("disabled".equalsIgnoreCase(gatewayConfigureMap.get("plsql.gateway.mode"))
                        && "APEX_PUBLIC_USER".equals(installParams.get("gateway.user"))) {
                    // The caller's mode is replaced with "disabled" when APEX_PUBLIC_USER cannot
                    // be proxied in this container.
                    conMap.remove("plsql.gateway.mode");
                    conMap.add("plsql.gateway.mode", "disabled");
                } else {
                    String proxiedUser = values.get("container.gateway.user");
                    if (proxiedUser != null) {
                        conMap.add("proxied.gateway.user", proxiedUser);
                    }
                    // Unlike verifyInstall, the no-action branch also copies any gateway mode into
                    // the result.
                    String gwMode = gatewayConfigureMap.get("plsql.gateway.mode");
                    if (gwMode != null) {
                        conMap.add("plsql.gateway.mode", gwMode);
                    }
                }
            }
            if ((apexRelease == null) && !NullOrEmpty.nullOrEmpty(values.get("container.apex.release"))
                    && (apexPubUser == null)
                    && !NullOrEmpty.nullOrEmpty(values.get("container.apex.user.public"))) {
                apexRelease = values.get("container.apex.release");
                apexPubUser = values.get("container.apex.user.public");
            }
        }
        // Unlike verifyInstall, errors stop the upgrade with an exception that lists every failing
        // container.
        if (errMsg.length() > 0) {
            conMap.add("installer", "skip");
            throw new InstallerException(errMsg.toString());
        }
        // With no work, the schema is reported as current for the product version and the action
        // is "none"; application containers are listed first.
        if ((conInfo.length() <= 0) && (gatewayInfo.length() <= 0)) {
            if (appContainers.size() > 0) {
                checkAppContainers(appContainers, "upgrade");
            }
            this.console.println(SetupMessages.from("VERIFY_SCHEMA_COMPLETED", installParams.get("product.version")));
            conMap.add("installer", "none");
        } else {
            log.fine("verifyUpgrade - conInfo :" + conInfo.toString());

            // For a non-root PDB, upgrade is refused and marked skip when the check reports the
            // root already holds the schema; a failing check only logs and continues.
            if (!isRoot && dbType.equals("PDB")) {
                try {
                    boolean doUpgrade = allowToProcessORDSInPDB(conn, dbName, installParams.get("product.version"),
                            "upgrade");
                    if (!doUpgrade) {
                        conMap.add("installer", "skip");
                        log.info(SetupMessages.format("ERR_UPGRADE_ROOT_CONTAINS_ORDS", new Object[] { upgradeMsg.toString() }));
                        return conMap.build();
                    }
                } catch (Exception e) {
                    log.fine(SetupMessages.format("ERR_CHECK_ORDS_CDBROOT", new Object[] { e.getLocalizedMessage() }));
                }
            }
            boolean upgrade = true;
            if (isRoot) {
                // At the root, the summary is always printed, but confirmation is only requested
                // in interactive mode.
                this.console.println(SetupMessages.from("CDB_UPGRADE_COMMON_OBJS", upgradeMsg.toString()));
                checkAppContainers(appContainers, "upgrade");
                if (InstallUtils.isInteractiveMode(installParams)) {
                    String installType = null;
                    // The prompt wording follows the counts. For example, pdbInstallCount 2 and
                    // upgradeCount 0 shows the install prompt, and any upgrade shows the upgrade
                    // prompt.
                    if ((pdbInstallCount > 0) && (upgradeCount == 0)) {
                        installType = "cdb.install";
                    } else {
                        installType = "cdb.upgrade";
                    }
                    upgrade = requestToContinue(installType);
                }
            }
            if (upgrade) {
                if (isRoot) {
                    // A CDB-wide upgrade uses an empty schema version, since containers may be at
                    // different versions; a single-container upgrade records its version and name.
                    conMap.add("installer", "cdb.upgrade");
                    conMap.add("schema.version", "");
                } else {
                    conMap.add("installer", "upgrade");
                    conMap.add("schema.version", schemaVersion);
                    conMap.add("db.name", dbName);
                }
                //Retrieve the tablespace information for containers being installed.
                if ((pdbInstallCount > 0) && !TablespaceSetup.useDbDefaultTablespaces(installParams)) {
                    SecureConfiguration tabMap = TablespaceSetup.builder(this.console, this.log)
                            .containersInfo(conInfo.toString()).containers(containers).build()
                            .retrieveTablespaceParameters(conn,
                                    installParams);
                    conMap.add(tabMap);
                }

                conMap.add("containers.info", conInfo.toString());
                conMap.add("gateway.info", gatewayInfo.toString());
                // users.type and the APEX details come from the last container visited and the
                // first container with APEX, as in verifyInstall.
                conMap.add("users.type", installStatus);
                conMap.add("apex.release", apexRelease);
                conMap.add("user.name.apex.publicuser", apexPubUser);
            } else {
                conMap.add("installer", "skip");
            }
        }
        return conMap.build();
    }

    /**
     * Verify information and determine the containers to migrate
     * 
     * @param conn            the connection passed to the installer
     * @param installParams configuration map holding the parameter values from the
     *            caller
     * @param containers      list of containers to process for installation or
     *            upgrading
     * @param isRoot
     * @return Parameters information needed for migration
     * @throws Exception
     */
    private SecureConfiguration verifyMigrateCDB(Connection conn, SecureConfiguration installParams,
            Map<String, SecureConfiguration> containers, boolean isRoot) throws Exception {
        // errMsg collects blocking problems and migrateMsg the user-facing text; conInfo and
        // conTbs hold pipe-separated action and tablespace descriptors.
        StringBuilder errMsg = new StringBuilder(), migrateMsg = new StringBuilder();
        StringBuilder conInfo = new StringBuilder();
        StringBuilder conTbs = new StringBuilder();
        String productVersion = installParams.get("product.version");
        String schemaVersion = null;
        String installStatus = null;
        ConfigurationMap.Builder conMap = ConfigurationMap.builder().add(installParams);
        for (String containerName : containers.keySet()) {
            SecureConfiguration values = containers.get(containerName);
            String mode = values.get("container.mode");
            String restricted = values.get("container.restricted");
            String conErrorMsg = values.get("container.error.msg");
            String conKey = containerName.equals("CDB$ROOT") ? "CON_ROOT_MSG" : "CON_PDB_MSG";
            // The container's schema default and temporary tablespaces are recorded per container,
            // so the migration can recreate the schema in the same tablespaces.
            String schemaDefTbs = values.get("container.tablespace.schema.default");
            String schemaTempTbs = values.get("container.tablespace.schema.temporary");
            schemaVersion = values.get("container.schema.version");
            installStatus = values.get("container.install.type");
            // The order matters: container error first, then the sameVersionJuilianDay match, then
            // install, upgrade and version mismatch.
            if (!NullOrEmpty.nullOrEmpty(conErrorMsg)) {
                errMsg.append(conErrorMsg).append("\n");
            } else if (sameVersionJuilianDay(productVersion, schemaVersion)) {
                if (conInfo.length() > 0) {
                    conInfo.append("|");
                }
                // Ordinary PDBs get "export.snapshot" while CDB$ROOT and PDB$SEED get "uninstall",
                // all carrying the current schema version.
                if ((!containerName.equals("CDB$ROOT")) && (!containerName.equals("PDB$SEED"))) {
                    conInfo.append(formatContainerInfo(containerName, "export.snapshot", schemaVersion));
                } else {
                    conInfo.append(formatContainerInfo(containerName, "uninstall", schemaVersion));
                }
                if (conTbs.length() > 0) {
                    conTbs.append("|");
                }
                // The three-argument formatContainerInfo builds the tablespace descriptor from the
                // name and the two tablespaces.
                conTbs.append(formatContainerInfo(containerName, schemaDefTbs, schemaTempTbs));
                migrateMsg.append(getContainerMsg("CON_MIGRATE_CDB", containerName, productVersion)).append(" ")
                        .append(getContainerModeMsg(mode, restricted)).append("\n");
            } else if (isInstall(schemaVersion, installStatus)) {
                if (conInfo.length() > 0) {
                    conInfo.append("|");
                }
                conInfo.append(formatContainerInfo(containerName, "install", schemaVersion));
                if (conTbs.length() > 0) {
                    conTbs.append("|");
                }
                conTbs.append(formatContainerInfo(containerName, schemaDefTbs, schemaTempTbs));
                // The root is always described with the migration message, even when it needs a
                // fresh install or an upgrade.
                if (containerName.equals("CDB$ROOT")) {
                    migrateMsg.append(getContainerMsg("CON_MIGRATE_CDB", containerName, productVersion)).append(" ")
                            .append(getContainerModeMsg(mode, restricted)).append("\n");
                } else {
                    migrateMsg.append(getContainerInstallMsg(containerName, productVersion, false))
                            .append(getContainerModeMsg(mode, restricted)).append("\n");
                }
            } else if (isUpgrade(schemaVersion, productVersion)) {
                if (conInfo.length() > 0) {
                    conInfo.append("|");
                }
                conInfo.append(formatContainerInfo(containerName, "upgrade", schemaVersion));
                if (conTbs.length() > 0) {
                    conTbs.append("|");
                }
                conTbs.append(formatContainerInfo(containerName, schemaDefTbs, schemaTempTbs));
                if (containerName.equals("CDB$ROOT")) {
                    migrateMsg.append(getContainerMsg("CON_MIGRATE_CDB", containerName, productVersion)).append(" ")
                            .append(getContainerModeMsg(mode, restricted)).append("\n");
                } else {
                    // Other containers being upgraded show the combined upgrade-and-migrate
                    // message with old and new versions.
                    migrateMsg
                            .append(getContainerUpgradeMigrateMsg(containerName, productVersion, schemaVersion))
                            .append(" ").append(getContainerModeMsg(mode, restricted)).append("\n");
                }
            } else if (isInvalidProductVersion(schemaVersion, productVersion)) {
                errMsg.append(SetupMessages.format(conKey, containerName, SetupMessages.format(
                        "ERR_PDB_MISMATCH_VERSION", new Object[] { productVersion, schemaVersion }))).append("\n");
            }
        }
        
        if (errMsg.length() > 0) {
            // All container problems are reported together, wrapped in the same message key
            // verifyInstall uses.
            throw new InstallerException(SetupMessages.format("ERR_CDB_INSTALL_PDB_EXISTS", errMsg.toString()));
        }
        if (conInfo.length() > 0) {
            log.fine("conInfo :" + conInfo.toString());
            boolean migrate = true;
            // The formatted text is printed without translation, and the user is prompted whatever
            // the interactive setting.
            if (isRoot) {
                String msg = SetupMessages.format("CDB_UPGRADE_COMMON_OBJS", migrateMsg.toString());
                this.console.println(Translatables.notTranslatable(msg));

                migrate = requestToContinue("cdb.migrate");
            }
            // Declining is not a skip: the run fails, stating that migration is required for this
            // product version.
            if (!migrate) {
                throw new InstallerException(SetupMessages.format("ERR_MIGRATE_REQUIRED",
                        new Object[] { installParams.get("product.version") }));
            }
            conMap.add("containers.info", conInfo.toString());
            conMap.add("container.schema.tablespaces", conTbs.toString());
            // The "cdb.migrate" action and the empty schema version are only set at the root; a
            // non-root caller gets the descriptors without an action.
            if (isRoot) {
                conMap.add("installer", "cdb.migrate");
                conMap.add("schema.version", "");
            }
        } else if (!isRoot) {
            conMap.add("installer", "skip");
        }
        return conMap.build();
    }

    /**
     * Return true if ORDS schema is installed.
     * 
     * @param version - ORDS version
     * @param installStatus - install type
     * @return
     */
    private boolean isOrdsInstalled(String version, String installStatus) {
        // COMMON_USER counts as installed even without a version; the other three statuses need a
        // non-empty version. For example, ("", "localUser.localSchema") gives false.
        return (installStatus.equals("COMMON_USER") ? true
                : (!NullOrEmpty.nullOrEmpty(version)) && ((installStatus.equals("commonUser.commonSchema"))
                        || (installStatus.equals("commonUser.localSchema"))
                        || (installStatus.equals("localUser.localSchema"))));
    }

    /**
     * Container Message for Install
     * 
     * @param name : container name
     * @param prodVer : new ORDS version
     * @param isCdbCommonUsersOption : boolean value to determine if an option to create common users schema exists.
     * @return String containing the message for the installation
     */
    private String getContainerInstallMsg(String name, String prodVer, boolean isCdbCommonUsersOption) {
        // For example, a PDB wraps the CON_INSTALL text for the product version in CON_PDB_MSG.
        // CDB$ROOT uses CON_ROOT_MSG and, when the common users option applies, the common users
        // text instead.
        String conKeyMsg = "CON_PDB_MSG";
        String msg = SetupMessages.format("CON_INSTALL", new Object[] { prodVer });
        if (name.equals("CDB$ROOT")) {
            conKeyMsg = "CON_ROOT_MSG";
            if (isCdbCommonUsersOption) {
                msg = SetupMessages.getString("CON_CREATE_COMMON_USERS");
            }
        }
        return SetupMessages.format(conKeyMsg, new Object[] { name, msg });
    }

    /**
     * Container configure message.
     * @param name - the container name
     * @param gatewayUser - the user name of the configured or proxied user.
     * @param prodVer - the new product version
     * @param msgKey - the value to get the message.
     * @return string - containing the container information
     */
    private String getContainerConfigureMsg(String name, String gatewayUser, String prodVer, String msgKey) {
        String conKeyMsg = "CON_PDB_MSG";
                
        // The caller's message key (configure or remove) is formatted with the gateway user first
        // and the product version second.
        String msg = SetupMessages.format(msgKey, new Object[] { gatewayUser, prodVer });
        if (name.equals("CDB$ROOT")) {
            conKeyMsg = "CON_ROOT_MSG";
        }
        return SetupMessages.format(conKeyMsg, new Object[] { name, msg });
    }

    /**
     * Container Message for Upgrade
     * 
     * @param name : container name
     * @param prodVer : new ORDS version
     * @return String containing the message for the upgrade
     */
    private String getContainerUpgradeMsg(String name, String prodVer, String schemaVer) {
        String conKeyMsg = "CON_PDB_MSG";
        // The inner message gets the current schema version first and the new product version
        // second.
        String msg = SetupMessages.format("CON_UPGRADE", new Object[] { schemaVer, prodVer });
        if (name.equals("CDB$ROOT")) {
            conKeyMsg = "CON_ROOT_MSG";
        }
        return SetupMessages.format(conKeyMsg, new Object[] { name, msg });
    }

    /**
     * Container Message for migration from non-CDB to CDB/PDB.
     * 
     * @param name : container name
     * @param prodVer : new ORDS version
     * @param schemaVer : current ORDS schema version
     * @return String containing the message for the migration of non-cdb to pdb
     */
    private String getContainerUpgradeMigrateMsg(String name, String prodVer, String schemaVer) {
        String conKeyMsg = "CON_PDB_MSG";
        // Same argument order as the upgrade message, but with the migration wording.
        String msg = SetupMessages.format("CON_UPG_MIGRATE_CDB", new Object[] { schemaVer, prodVer });
        if (name.equals("CDB$ROOT")) {
            conKeyMsg = "CON_ROOT_MSG";
        }
        return SetupMessages.format(conKeyMsg, new Object[] { name, msg });
    }

    /**
     * Checking with user if they want to continue with this process.
     * 
     * @param installType
     * @return
     * @throws Exception
     */
    private boolean requestToContinue(String installType) throws Exception {
        // Only "cdb.install", "cdb.upgrade" and "cdb.migrate" build a prompt, and those are the
        // only values passed by the verify methods.
        Prompt continuePrompt = null;
        if ("cdb.install".equals(installType)) {
            continuePrompt = Prompt.builder()
                    .headingInstruction(InstallCommandLineMessages.from("PROMPT_CON_INSTALL"))
                    .addOption(InstallCommandLineMessages.from("PROMPT_CON_INSTALL_YES"))
                    .addOption(InstallCommandLineMessages.from("PROMPT_CON_INSTALL_NO"))
                    .build();
        } else if ("cdb.upgrade".equals(installType)) {
            continuePrompt = Prompt.builder()
                    .headingInstruction(InstallCommandLineMessages.from("PROMPT_CON_UPGRADE"))
                    .addOption(InstallCommandLineMessages.from("PROMPT_CON_UPGRADE_YES"))
                    .addOption(InstallCommandLineMessages.from("PROMPT_CON_UPGRADE_NO"))
                    .build();
        } else if ("cdb.migrate".equals(installType)) {
            continuePrompt = Prompt.builder()
                    .headingInstruction(InstallCommandLineMessages.from("PROMPT_CON_MIGRATE"))
                    .addOption(InstallCommandLineMessages.from("PROMPT_CON_MIGRATE_YES"))
                    .addOption(InstallCommandLineMessages.from("PROMPT_CON_MIGRATE_NO"))
                    .build();
        }
        TextOrTextSecret promptResult = continuePrompt.prompt(console);
        // A null prompt result is treated as declining.
        String choice = (promptResult != null) ? promptResult.getText() : null;
        if (CHOICE_CONTINUE.equals(choice)) {
            return true;
        }
        return false;
    }

    /**
     * Obtain a builder for this class to be set up before it is instantiated/used
     * 
     * @param console
     * @return A builder for this class
     * @throws IOException
     */
    public static Builder builder(CommandConsole console, final Log log) throws IOException {
        // Each call returns a new builder bound to the given console and log.
        return new Builder(console, log);
    }

    /**
     * Carries the console and log until build(); each build() call creates a separate
     * InstallUpgradeSetup sharing them.
     */
    public static class Builder {
        private final CommandConsole console;
        private final Log log;

        /**
         * Package-private, so outside code must go through InstallUpgradeSetup.builder.
         */
        Builder(CommandConsole console, final Log log) {
            this.console = console;
            this.log = log;
        }

        public InstallUpgradeSetup build() {
            return new InstallUpgradeSetup(console, log);
        }
    }
}
