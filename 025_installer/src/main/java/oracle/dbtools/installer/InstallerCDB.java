/*
 * Runs installer work across the containers of an Oracle multitenant database over one JDBC
 * connection. processCDB parses the requested container list, opens the connection and a log
 * stream, checks whether the database is clustered, and hands off to an install, upgrade,
 * uninstall, repair or migrate routine; a password change can follow. Each routine orders
 * container names with CDB$ROOT first and PDB$SEED second. For every container, setContainer opens
 * it read write when needed and switches the session into it, the work runs through inherited
 * calls, and resetContainer then restores the open mode and the lockdown state that setContainer
 * returned. Each container's open mode and restricted flag come from v$containers, which
 * getContainersInfo reads once per routine.
 */
package oracle.dbtools.installer;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Clock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextImpl;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.jdbc.OracleConnection;

/**
 * Constructor arguments go unchanged to InstallerBase, whose shared installerLog every routine
 * here writes to.
 */
public class InstallerCDB extends InstallerBase {
    /**
     * Name of the root container, matched against keys of the parsed container list and against
     * names read from v$containers.
     */
    public static final String CDB_ROOT = "CDB$ROOT";
    /**
     * Rows come back in con_id order; getContainersInfo keys them by name and keeps that order in
     * a LinkedHashMap.
     */
    private static final String CONTAINERS_INFO_SQL = "select con_id, name, open_mode, restricted from v$containers order by con_id"; //$NON-NLS-1$
    /**
     * Open-mode values from v$containers for which setContainer first opens the PDB read write and
     * resetContainer later puts it back.
     */
    private static final String MOUNTED = "MOUNTED"; //$NON-NLS-1$
    private static final String READ_ONLY = "READ ONLY"; //$NON-NLS-1$
    /**
     * Keyword appended to ALTER PLUGGABLE DATABASE ... OPEN so that the container opens in
     * restricted mode.
     */
    private static final String RESTRICTED = "RESTRICTED"; //$NON-NLS-1$
    private static final String PDB_SEED = "PDB$SEED"; //$NON-NLS-1$
    
    /**
     * Positions within the three-element arrays from getContainersInfo: container id, open mode,
     * restricted flag. The loops read mode and restricted as info[1] and info[2], which match
     * these positions.
     */
    private static final int CON_ID_NDX = 0;
    private static final int CON_MODE_NDX = 1;
    private static final int CON_RESTRICTED_NDX = 2;

    /**
     * Positions within the two-element arrays from getContainersTablespaces: the default
     * tablespace, then the temporary tablespace.
     */
    private static final int DEFAULT_TBS_NDX = 0;
    private static final int TEMP_TBS_NDX = 1;
    /**
     * Position of the schema version in the two-element arrays from getContainersToProcess, where
     * index 0 holds the process type.
     */
    private static final int VERSION_NDX = 1;
    
    /**
     * Package-private, so callers outside the package go through builder(...).
     */
    InstallerCDB(Log log, String processType, String logFolder, boolean skipDisableLockdown) throws Exception {
        super(log, processType, logFolder, skipDisableLockdown);
    }

    /**
     * Reads the process type from the "installer" key and the container list from
     * "containers.info", then runs the matching routine. It logs and returns early if the type is
     * missing, or if there are no containers and no password change is requested. Any exception is
     * logged at severe level and rethrown.
     */
    public void processCDB(SecureConfiguration params) throws Exception {
        String processType = params.get("installer"); //$NON-NLS-1$

        if(NullOrEmpty.nullOrEmpty(processType)) {
            installerLog.log().severe("Installer Error - The CDB processing type is null."); //$NON-NLS-1$
            return;
        }

        // Parsed into name -> [processType, schemaVersion]; for example "PDB1^install^null" gives
        // PDB1 -> [install, ""].
        Map<String, String[]> containers = getContainersToProcess(params.get("containers.info")); //$NON-NLS-1$
        
        // A password change on its own still goes ahead with an empty container list.
        if(NullOrEmpty.nullOrEmpty(containers) && !isChangePassword(params)) {
            installerLog.log().fine("Container Info is empty.  Nothing to process."); //$NON-NLS-1$
            return;
        }

        try {
            // Both resources close at the end of this block, so the buffered log is flushed and
            // the connection released before checkLogForWarnings runs.
            try(
                    Connection conn = getConnection(params);
                    BufferedOutputStream bos = installerLog.getLogFile() != null ? installerLog.outputToFile(installerLog.getLogFile()) : installerLog.outputToConsole();
                    ) {
                // Queried once and passed to every routine, so that each ALTER PLUGGABLE DATABASE
                // they issue also targets all instances when cluster_database is on.
                boolean isRAC = checkRACEnabled(conn);
                installerLog.logHeader(bos, processType, params.get("schema.version"), params.get("db.product"), params.get("db.version")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                // An unknown type falls to default and does nothing here, but a requested password
                // change below still runs.
                switch(processType) {
                case "cdb.install"  : cdbInstall(params, conn, containers, bos, isRAC); break; //$NON-NLS-1$
                case "cdb.upgrade"  : cdbUpgrade(params, conn, containers, bos, isRAC); break; //$NON-NLS-1$
                case "cdb.uninstall": cdbUninstall(params, conn, containers, bos, isRAC); break; //$NON-NLS-1$
                case "cdb.validate" : cdbRepair(params, conn, containers, bos, isRAC); break; //$NON-NLS-1$
                case "cdb.migrate" : cdbToPDBMigrate(params, conn, containers, bos, isRAC); break;
                default: break;
                }

                // Runs after any container work; cdbChangePassword switches to CDB$ROOT first,
                // because setContainer leaves the session in whichever container was set last.
                if(isChangePassword(params)) {
                    cdbChangePassword(params, conn, bos);
                }
                
                // Install commands and the log path are recorded only when output goes to a file,
                // not when it goes to the console.
                if(installerLog.getLogFile() != null) {
                    installerLog.addInstallCommands(bos, params);
                    installerLog.log(InstallerMessages.format("LOG_FILE_CREATED", installerLog.getLogFile().getAbsolutePath())); //$NON-NLS-1$
                 }
            }
            installerLog.checkLogForWarnings();
        } catch(Exception e) {
            installerLog.log().severe(e.getMessage());
            throw e;
        }
    }
    
    /**
     * Installs into each requested container and applies any gateway configuration. CDB$ROOT must
     * be in the list, otherwise this throws before touching the database. The parameter overrides
     * are built once and shared by every container.
     */
    private void cdbInstall(SecureConfiguration params, Connection conn, Map<String, String[]> containers, BufferedOutputStream bos, boolean isRAC) throws Exception {
        if(!containers.containsKey(CDB_ROOT)) {
            throw new Exception(InstallerMessages.getString("ERROR_MISSING_CDBROOT")); //$NON-NLS-1$
        }

        // Start time, handed to completedProcess once all containers are done.
        long installTime = Clock.systemDefaultZone().millis();

        // Only the exact lowercase string "true" counts here; cdbUninstall and cdbRepair parse the
        // same key with Boolean.valueOf, which ignores case.
        boolean islocalProxyUser = "true".equals(params.get("local.proxy.user")); //$NON-NLS-1$ //$NON-NLS-2$
        
        ConfigurationMap.Builder paramBld = ConfigurationMap.builder();
        paramBld.add(params);  // copy over params that can be overwritten
        
        // A local proxy user gets both flags set to FALSE, and further down the root is skipped
        // for the install itself; otherwise both flags are TRUE.
        if(islocalProxyUser)
        {
            paramBld.add("cdb.install", "false".toUpperCase()); //$NON-NLS-1$ //$NON-NLS-2$
            paramBld.add("use.oraclescript.param", "false".toUpperCase()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else
        {
            paramBld.add("cdb.install", "true".toUpperCase()); //$NON-NLS-1$ //$NON-NLS-2$
            paramBld.add("use.oraclescript.param", "true".toUpperCase()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        SecureConfiguration paramMap = paramBld.build();

        String dbVersion = paramMap.get("db.version"); //$NON-NLS-1$
        Map<String, String[]> containersInfo = getContainersInfo(conn);
        
        // Gateway entries may name containers that are missing from the install list, and
        // orderContainerNames appends those so they receive gateway work only.
        Map<String, String[]> gatewayInfo = getGatwayInfo(paramMap.get("gateway.info")); //$NON-NLS-1$
        // Order is CDB$ROOT first, PDB$SEED second, the other listed containers next, and
        // gateway-only names last.
        List<String> conNamesList = orderContainerNames(containers, gatewayInfo);

        for(String conName : conNamesList) {
            // Looks up the live open mode (index 1) and restricted flag (index 2); every processed
            // name is expected to appear in v$containers.
            String[] info = containersInfo.get(conName);
            String mode = info[1];
            String restricted = info[2];
            String processType = null;
            String gatewayConfigType = null;
            String gatewayUser = null;
            
            // A null entry means the name came only from the gateway list, so processType stays
            // null and the install step is skipped.
            String[] values = containers.get(conName);
            if(values != null) {
                processType = values[0];
            }

            String[] gateway = gatewayInfo.get(conName);
            if(gateway != null) {
                gatewayConfigType = gateway[0];
                gatewayUser = gateway[1];
            }

            installerLog.log().fine("cdbInstall, conName=" + conName + " processType=" + processType + " mode= " + mode + " restricted= " + restricted + " gatewayUser=" + gatewayUser + " gatewayConfigType=" + gatewayConfigType + " isRAC =" + isRAC ); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$

            // Opens the container if needed and switches into it. The returned lockdown map goes
            // back to resetContainer in the finally block, so the container is restored even when
            // install or gateway work throws.
            SecureConfiguration lockdownMap = setContainer(conn, conName, mode, restricted, dbVersion, isRAC);
            try {
                if(processType != null) {
                    // The root install passes true as the fourth argument and every PDB passes
                    // false; a local proxy user never installs into the root.
                    if(CDB_ROOT.equals(conName)) {
                        if(!islocalProxyUser)
                            install(paramMap, conn, conName, true, bos);
                    } else {
                        install(paramMap, conn, conName, false, bos);
                    }
                }  

                if(gatewayConfigType != null) {
                    // Gateway parameters are built from the overridden paramMap; gateway types
                    // other than configure.gateway and remove.gateway are ignored.
                    SecureConfiguration gatewayMap = getPlSqlConfigureParams(paramMap, gatewayUser, gatewayConfigType);

                    if("configure.gateway".equals(gatewayConfigType)) { //$NON-NLS-1$
                        configurePlSqlGateway(conn, conName, gatewayMap, bos, params.get("db.version")); //$NON-NLS-1$
                    } else if("remove.gateway".equals(gatewayConfigType)) { //$NON-NLS-1$
                        removeConfiguredPlSqlGateway(conn, conName, gatewayMap, bos, params.get("db.version")); //$NON-NLS-1$
                    }  
                }  
            } finally {
                resetContainer(conn, conName, mode, restricted, lockdownMap, isRAC);
            }
        }

        completedProcess(bos, "cdb.install", params.get("product.version"), installTime, "CLI_CON_INSTALL_COMPLETED"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * Upgrades or installs each container according to its entry's process type, then applies
     * gateway changes. Unlike cdbInstall, the overrides are rebuilt inside the loop, because
     * use.oraclescript.param differs between upgrade and install containers.
     */
    private void cdbUpgrade(SecureConfiguration params, Connection conn, Map<String, String[]> containers, BufferedOutputStream bos, boolean isRAC) throws Exception {
        long upgradeTime = Clock.systemDefaultZone().millis();

        boolean islocalProxyUser = "true".equals(params.get("local.proxy.user")); //$NON-NLS-1$ //$NON-NLS-2$
        String dbVersion = params.get("db.version"); //$NON-NLS-1$
        Map<String, String[]> containersInfo = getContainersInfo(conn);
        
        // When only PDBs are listed, a placeholder CDB$ROOT entry is added to the caller's own
        // map, so the root is also upgraded, and first. The placeholder copies the schema version
        // of whichever entry iteration returns first; for example {PDB1 -> [install, S]} gains
        // CDB$ROOT -> [upgrade, S].
        if(!containers.isEmpty() && !containers.containsKey(CDB_ROOT)) {
            String[] info = containers.entrySet().iterator().next().getValue();  // get any one
            String[] conInfo = new String[2];
            conInfo[0] = "upgrade";
            conInfo[1] = info[1];
            containers.put(CDB_ROOT, conInfo);  // add placeholder for CDB$ROOT
        }
        
        Map<String, String[]> gatewayInfo = getGatwayInfo(params.get("gateway.info")); //$NON-NLS-1$
        List<String> conNamesList = orderContainerNames(containers, gatewayInfo);
        for(String conName : conNamesList) {
            String[] info = containersInfo.get(conName);
            String mode = info[1];
            String restricted = info[2];
            String processType = null;
            String schemaVer = null;
            // values holds [processType, schemaVer]; for a gateway-only container both stay null.
            String[] values = containers.get(conName);
            if(values != null) {
                processType = values[0];
                schemaVer = values[1];
            }
            String[] gateway = gatewayInfo.get(conName);

            String gatewayConfigType = gateway != null ? gateway[0] : null;
            String gatewayUser = gateway != null ? gateway[1] : null;

            installerLog.log().fine("cdbUpgrade, conName=" + conName + " schemaVer=" + schemaVer + " processType=" + processType + " mode= " + mode + " restricted= " + restricted + " gatewayUser=" + gatewayUser + " gatewayConfigType=" + gatewayConfigType ); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

            SecureConfiguration lockdownMap = setContainer(conn, conName, mode, restricted, dbVersion, isRAC);
            try {
                // A fresh builder for each container, so that one container's
                // use.oraclescript.param value does not carry into the next.
                ConfigurationMap.Builder paramBldr = ConfigurationMap.builder();
                paramBldr.add(params);  
                if(islocalProxyUser)
                    paramBldr.add("cdb.install", "false".toUpperCase()); //$NON-NLS-1$ //$NON-NLS-2$
                else
                    paramBldr.add("cdb.install", "true".toUpperCase()); //$NON-NLS-1$ //$NON-NLS-2$
                    
                SecureConfiguration paramMap = null;
                if(processType != null) {
                    // An upgrade always builds with use.oraclescript.param FALSE and passes true
                    // as upgrade's fifth argument; a local proxy user skips the root.
                    if("upgrade".equals(processType)) {
                        if((!islocalProxyUser || !CDB_ROOT.equals(conName)))
                        {
                            paramBldr.add("use.oraclescript.param", "false".toUpperCase()); //$NON-NLS-1$ //$NON-NLS-2$
                            paramMap = paramBldr.build();
                            upgrade(paramMap, conn, schemaVer, conName, true, bos);
                        }
                    } else if("install".equals(processType)) {
                        if((!islocalProxyUser || !CDB_ROOT.equals(conName))) {

                            if(islocalProxyUser)
                                paramBldr.add("use.oraclescript.param", "false".toUpperCase()); //$NON-NLS-1$ //$NON-NLS-2$
                            else
                                paramBldr.add("use.oraclescript.param", "true".toUpperCase()); //$NON-NLS-1$ //$NON-NLS-2$

                            paramMap = paramBldr.build();
                            install(paramMap, conn, conName, false, bos);
                        }
                    } else {
                        paramMap = paramBldr.build();
                    }
                }

                if(gatewayConfigType != null) {
                    SecureConfiguration gatewayMap = getPlSqlConfigureParams(paramMap, gatewayUser, gatewayConfigType);

                    if("configure.gateway".equals(gatewayConfigType)) { //$NON-NLS-1$
                        configurePlSqlGateway(conn, conName, gatewayMap, bos, params.get("db.version")); //$NON-NLS-1$
                    } else if("remove.gateway".equals(gatewayConfigType)) { //$NON-NLS-1$
                        removeConfiguredPlSqlGateway(conn, conName, gatewayMap, bos, params.get("db.version")); //$NON-NLS-1$
                    }  
                }
            } finally {
                resetContainer(conn, conName, mode, restricted, lockdownMap, isRAC);
            }
        }

        completedProcess(bos, "cdb.upgrade", params.get("product.version"), upgradeTime, "CLI_CON_UPGRADE_COMPLETED"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * Uninstalls from every listed container in root, seed, then remaining order, using one
     * parameter set for all of them. For a local proxy user CDB$ROOT is still opened and reset,
     * but the uninstall call itself is skipped there.
     */
    private void cdbUninstall(SecureConfiguration params, Connection conn, Map<String, String[]> containers, BufferedOutputStream bos, boolean isRAC) throws Exception {
        long uninstallTime = Clock.systemDefaultZone().millis();

        String dbVersion = params.get("db.version"); //$NON-NLS-1$
        Map<String, String[]> containersInfo = getContainersInfo(conn);
        // Gateway entries play no part in uninstall, so the single-argument overload is used.
        List<String> conNamesList = orderContainerNames(containers);
        
        ConfigurationMap.Builder paramBldr = ConfigurationMap.builder();
        paramBldr.add(params);
        // Boolean.valueOf treats "true" in any casing as true, and null or any other value as
        // false.
        boolean islocalProxyUser = Boolean.valueOf(params.get("local.proxy.user")); //$NON-NLS-1$
        if(islocalProxyUser)
        {
            paramBldr.add("cdb.install", "false".toUpperCase()); //$NON-NLS-1$ //$NON-NLS-2$
            paramBldr.add("use.oraclescript.param", "false".toUpperCase()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else
        {
            paramBldr.add("cdb.install", "true".toUpperCase()); //$NON-NLS-1$ //$NON-NLS-2$
            paramBldr.add("use.oraclescript.param", "true".toUpperCase()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        SecureConfiguration uninstallParams = paramBldr.build();
        for(String conName : conNamesList) {
            String[] info = containersInfo.get(conName);
            String mode = info[1];
            String restricted = info[2];
            // Switches into the container and, for a PDB, collects the lockdown map that
            // resetContainer needs in the finally block.
            SecureConfiguration lockdownMap = setContainer(conn, conName, mode, restricted, dbVersion, isRAC);

            try {
                if(!islocalProxyUser || !CDB_ROOT.equals(conName))
                    uninstall(uninstallParams, conn, conName, bos);
            } finally {
                resetContainer(conn, conName, mode, restricted, lockdownMap, isRAC);
            }
        }

        completedProcess(bos, "cdb.uninstall", params.get("product.version"), uninstallTime, "CLI_CON_UNINSTALL_COMPLETED"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * Runs repair in every listed container. PDB$SEED must be in the list unless the caller is a
     * local proxy user or pdb.exclude names the seed, and this check runs before any container is
     * touched.
     */
    private void cdbRepair(SecureConfiguration params, Connection conn, Map<String, String[]> containers, BufferedOutputStream bos, boolean isRAC) throws Exception {

        // These values go into the builder ahead of params: use.oraclescript.param is FALSE, and
        // cdb.install follows the proxy-user flag.
        Map<String, TextOrTextSecret> overrideParams = new HashMap<>();
        overrideParams.put("use.oraclescript.param", new TextImpl("false".toUpperCase())); //$NON-NLS-1$ //$NON-NLS-2$
        boolean islocalProxyUser = Boolean.valueOf(params.get("local.proxy.user")); //$NON-NLS-1$
        if(islocalProxyUser)
        {
            overrideParams.put("cdb.install", new TextImpl("false".toUpperCase())); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else
        {
            overrideParams.put("cdb.install", new TextImpl("true".toUpperCase())); //$NON-NLS-1$ //$NON-NLS-2$
        }
        SecureConfiguration repairParams = ConfigurationMap.builder()
                .add(overrideParams)
                .add(params)
                .build();
        
        boolean excludePdbSeed = false;
        String excludePDBStr = repairParams.get("pdb.exclude"); //$NON-NLS-1$
        // The check is a case-insensitive substring test; for example "pdb$seed,PDB2" uppercases
        // to a string containing PDB$SEED, so excludePdbSeed becomes true.
        if(!NullOrEmpty.nullOrEmpty(excludePDBStr) && excludePDBStr.toUpperCase().contains(PDB_SEED)) {
            excludePdbSeed = true;
        }

        if(!islocalProxyUser && !excludePdbSeed && !containers.containsKey(PDB_SEED)) {
            throw new Exception(InstallerMessages.getString("ERROR_MISSING_PDBSEED")); //$NON-NLS-1$
        }
        
        long validateTime = Clock.systemDefaultZone().millis();

        String dbVersion = params.get("db.version"); //$NON-NLS-1$
        Map<String, String[]> containersInfo = getContainersInfo(conn);
        List<String> conNamesList = orderContainerNames(containers);
        for(String conName : conNamesList) {
            String[] info = containersInfo.get(conName);
            String mode = info[1];
            String restricted = info[2];
            
            // TODO - is schemaVer required?
            String[] values = containers.get(conName);
            // Version taken from getContainersToProcess, where a literal "null" in the input has
            // already become an empty string.
            String schemaVer = values[1];

            SecureConfiguration lockdownMap = setContainer(conn, conName, mode, restricted, dbVersion, isRAC);
            try {
                // Every container gets the same repair parameter set.
                repair(repairParams, conn, schemaVer, conName, bos);
            } finally {
                resetContainer(conn, conName, mode, restricted, lockdownMap, isRAC);
            }
        }

        completedProcess(bos, "cdb.validate", params.get("product.version"), validateTime, "CLI_CON_REPAIR_COMPLETED"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
    
    /**
     * Password changes run from the root, whichever containers the selected routine processed
     * before.
     */
    private void cdbChangePassword(SecureConfiguration params, Connection conn, BufferedOutputStream bos) throws Exception {
        setContainerToRoot(conn);
        changePassword(params, conn, CDB_ROOT, bos);
    }
    
    /**
     * Moves each container through a state machine in two passes over the same ordered list, with
     * the states kept in containersNextState. Pass one upgrades and exports; pass two uninstalls,
     * reinstalls and imports. A PDB that starts at upgrade goes upgrade, export.snapshot,
     * uninstall, install, import.snapshot. CDB$ROOT stops after uninstall, and PDB$SEED stops
     * after install.
     */
    private void cdbToPDBMigrate(SecureConfiguration installerParams, Connection conn, Map<String, String[]> containers, BufferedOutputStream bos, boolean isRAC) throws Exception {
        long processTime = Clock.systemDefaultZone().millis();
        
        // Mutable copy in insertion order. Both passes overwrite keys in it and build a new
        // SecureConfiguration from it before each call, so values set for one container remain for
        // later ones unless overwritten.
        Map<String, TextOrTextSecret> params = new LinkedHashMap<>();
        params.putAll(installerParams.toMap());
        
        String dbVersion = params.containsKey("db.version") ? params.get("db.version").getText() : null; //$NON-NLS-1$ //$NON-NLS-2$
        
        String containerSchemaTbls = params.containsKey("container.schema.tablespaces") ? params.get("container.schema.tablespaces").getText() : null; //$NON-NLS-1$ //$NON-NLS-2$
        // Default and temporary tablespace names per PDB, used for the export and for the
        // reinstall.
        Map<String, String[]> containersTbs = getContainersTablespaces(containerSchemaTbls);

        Map<String, String[]> containersInfo = getContainersInfo(conn);
        List<String> conNamesList = orderContainerNames(containers);
        Map<String, TextOrTextSecret> containersNextState = new HashMap<>();
        
        //upgrade and export
        for(String conName : conNamesList) {
            String[] info = containersInfo.get(conName);
            String mode = info[1];
            String restricted = info[2];
            
            String[] values = containers.get(conName);
            String schemaVer = values[1];
            String nextState = values[0];
            // The state starts as the requested type, so a container that pass one skips, such as
            // one requested as uninstall, is still handled in pass two.
            containersNextState.put(conName, new TextImpl(nextState));
            
            // Pass one touches only upgrade containers and export.snapshot PDBs; the root and the
            // seed are never exported.
            if( "upgrade".equals(nextState) || //$NON-NLS-1$
                    ("export.snapshot".equals(nextState) && !CDB_ROOT.equals(conName) && !PDB_SEED.equals(conName)) ) //$NON-NLS-1$
            {
                SecureConfiguration lockdownMap = setContainer(conn, conName, mode, restricted, dbVersion, isRAC);
                try {
                    if(nextState.equals("upgrade")) { //$NON-NLS-1$
                        // Upgrade runs with use.oraclescript.param TRUE, and that value stays in
                        // params until pass two sets it again.
                        params.put("use.oraclescript.param", new TextImpl("true".toUpperCase())); //$NON-NLS-1$ //$NON-NLS-2$
                        SecureConfiguration paramsSecureConfig = ConfigurationMap.builder().add(params).build();
                        upgrade(paramsSecureConfig, conn, schemaVer, conName, true, bos);
                        
                        //make next step uninstall for CDB$ROOT and PDB$SEED
                        if(!CDB_ROOT.equals(conName) && !PDB_SEED.equals(conName)) {
                            //move to export step for the other PDBs
                            containersNextState.put(conName, new TextImpl("export.snapshot")); //$NON-NLS-1$
                        } else {
                            containersNextState.put(conName, new TextImpl("uninstall")); //$NON-NLS-1$
                        }
                    }
                     
                    // Reached for every PDB in this block, whether it was just upgraded or was
                    // requested as export.snapshot; the tablespace names are read from
                    // containersTbs by position.
                    if(!CDB_ROOT.equals(conName) && !PDB_SEED.equals(conName)) {
                        //CDB$ROOT and PDB$SEED do not need to be exported
                        String[] tbs = containersTbs.get(conName);
                        params.put("schema.tablespace.default", new TextImpl(tbs[DEFAULT_TBS_NDX])); //$NON-NLS-1$
                        params.put("schema.tablespace.temp", new TextImpl(tbs[TEMP_TBS_NDX])); //$NON-NLS-1$
                        SecureConfiguration paramsSecureConfig = ConfigurationMap.builder().add(params).build();
                        // The export uses the tablespaces just placed in params, and the state
                        // then jumps to uninstall, so pass two never repeats the export.
                        exportOrImportMetadata(paramsSecureConfig, conn, conName, "export.snapshot", bos); //$NON-NLS-1$
                        //only export then uninstall
                        containersNextState.put(conName, new TextImpl("uninstall")); //$NON-NLS-1$
                     }
                } finally { 
                    resetContainer(conn, conName, mode, restricted, lockdownMap, isRAC);
                }    
            }
        }
        
        //uninstall, install and import
        params.put("exclude.user.public", new TextImpl("true".toUpperCase())); //$NON-NLS-1$ //$NON-NLS-2$
        // Together with exclude.user.public above, these fixed values apply to every container in
        // pass two.
        params.put("cdb.install", new TextImpl("false".toUpperCase())); //$NON-NLS-1$ //$NON-NLS-2$
        params.put("user.public.password", new TextImpl("none")); //$NON-NLS-1$ //$NON-NLS-2$
        params.put("user.tablespace.default", new TextImpl("-DEFAULT")); //$NON-NLS-1$ //$NON-NLS-2$
        params.put("user.tablespace.temp", new TextImpl("-DEFAULT")); //$NON-NLS-1$ //$NON-NLS-2$
        
        for(String conName : conNamesList) {            
            String[] info = containersInfo.get(conName);
            String mode = info[1];
            String restricted = info[2];
            
            // Pass one gave every name in conNamesList a state, so the null branch only guards.
            String nextState = containersNextState.containsKey(conName) ? containersNextState.get(conName).getText() : null;
            
            // The root qualifies only through uninstall; install also admits the seed; import
            // admits PDBs only.
            if( "uninstall".equals(nextState) || //$NON-NLS-1$
                    ("install".equals(nextState) && !CDB_ROOT.equals(conName)) || //$NON-NLS-1$
                    ("import.snapshot".equals(nextState) && !CDB_ROOT.equals(conName) && !PDB_SEED.equals(conName)) ) //$NON-NLS-1$
            {
                SecureConfiguration lockdownMap = setContainer(conn, conName, mode, restricted, dbVersion, isRAC);
                try {
                    //remove ORDS data and install in the PDB. CDB$ROOT only has uninstall
                    if("uninstall".equals(nextState)) { //$NON-NLS-1$
                        // Uninstall runs with use.oraclescript.param TRUE, and the new state
                        // install lets the step below reinstall within this same iteration.
                        params.put("use.oraclescript.param", new TextImpl("true".toUpperCase())); //$NON-NLS-1$ //$NON-NLS-2$
                        SecureConfiguration paramsSecureConfig = ConfigurationMap.builder().add(params).build();
                        // Uses the pass-two settings above, including cdb.install FALSE.
                        uninstall(paramsSecureConfig, conn, conName, bos);
                        containersNextState.put(conName, new TextImpl("install")); //$NON-NLS-1$
                    }
                   
                    // Install and import both run with FALSE, so the value is set before either
                    // one.
                    params.put("use.oraclescript.param", new TextImpl("false".toUpperCase())); //$NON-NLS-1$ //$NON-NLS-2$
                    // Reads the updated state rather than nextState, so a container that was just
                    // uninstalled is reinstalled now.
                    if(!CDB_ROOT.equals(conName) && "install".equals(containersNextState.get(conName).getText())) { //$NON-NLS-1$
                        //CDB$ROOT does not need install
                        String[] tbs = containersTbs.get(conName);
                        // A PDB with no tablespace entry stops the migration here with an
                        // exception.
                        if(tbs == null) throw new Exception("Cannot get the ORDS schema tablespaces for default and temporary"); //$NON-NLS-1$
                        params.put("schema.tablespace.default", new TextImpl(tbs[DEFAULT_TBS_NDX])); //$NON-NLS-1$
                        params.put("schema.tablespace.temp", new TextImpl(tbs[TEMP_TBS_NDX])); //$NON-NLS-1$
                        SecureConfiguration paramsSecureConfig = ConfigurationMap.builder().add(params).build();
                        // Passes false as install's fourth argument, as for every non-root install
                        // in this file.
                        install(paramsSecureConfig, conn, conName, false, bos);
                        // The seed is reinstalled but never imported, so its state stays install.
                        if(!PDB_SEED.equals(conName)) {
                            containersNextState.put(conName, new TextImpl("import.snapshot"));  //$NON-NLS-1$
                        }
                    }

                    if(!CDB_ROOT.equals(conName) && !PDB_SEED.equals(conName)  && "import.snapshot".equals(containersNextState.get(conName).getText())) { //$NON-NLS-1$
                        SecureConfiguration paramsSecureConfig = ConfigurationMap.builder().add(params).build();
                        // Reached in the same iteration as the reinstall, once the state has
                        // become import.snapshot, or directly for a PDB requested as
                        // import.snapshot.
                        exportOrImportMetadata(paramsSecureConfig, conn, conName, "import.snapshot", bos); //$NON-NLS-1$
                    }
                } catch (Throwable e) {
                    // Make sure the pdb is in the expected mode before throwing the exception.
                    if(mode.equals(READ_ONLY) || mode.equals(MOUNTED) || !CDB_ROOT.equals(conName)) {
                       // Restores the container before the exception propagates, under the same
                       // condition as the normal path below.
                       resetContainer(conn, conName, mode, restricted, lockdownMap, isRAC);
                    }

                    throw e;
                } 
                
                // The reset runs here and in the catch instead of in a finally. It is left out
                // only for CDB$ROOT in a mode other than READ ONLY or MOUNTED, where
                // resetContainer would issue no DDL and make no lockdown call anyway.
                if(mode.equals(READ_ONLY) || mode.equals(MOUNTED) || !CDB_ROOT.equals(conName)) {
                    resetContainer(conn, conName, mode, restricted, lockdownMap, isRAC);
                }
            }
        }
        
        // Migration works on its own map, so the product version is read from that map with a
        // presence check.
        String productVersion = params.containsKey("product.version") ? params.get("product.version").getText() : null; //$NON-NLS-1$ //$NON-NLS-2$
        completedProcess(bos, "cdb.migrate", productVersion, processTime, "CLI_CON_MIGRATE_COMPLETED");
    }
    
    //containersStr: "<container>^<default tablespace>^<temp tablespace>|..."
    private Map<String, String[]> getContainersTablespaces(String containersStr) throws Exception {
        // Parses the tablespace list into name -> [default, temp] in input order; for example
        // "PDB1^USERS^TEMP|PDB2^DATA^TEMP2" gives PDB1 -> [USERS, TEMP] and PDB2 -> [DATA, TEMP2].
        // Each entry needs at least three fields, or the indexing throws. A repeated name keeps
        // its first position but takes the later values, and null or empty input gives an empty
        // map.
        Map<String, String[]> containers = new LinkedHashMap<>();
         
        installerLog.log().fine("containersStr: " + containersStr);  //$NON-NLS-1$
        if(!NullOrEmpty.nullOrEmpty(containersStr)) {
            //these are special regular expression characters that have to match
            final String conSeparator = "\\^"; //$NON-NLS-1$
            final String conDelimiter = "\\|"; //$NON-NLS-1$
            
            String[] containerLst = containersStr.split(conDelimiter);
            for(String container : containerLst) {
                String[] info = container.split(conSeparator);
                String name = info[0];
                String[] conInfo = new String[2];
                conInfo[0] = info[1];   //default
                conInfo[1] = info[2];   //temp
                containers.put(name, conInfo);
            }
        }
        installerLog.log().fine("Total containers: " + containers.size());  //$NON-NLS-1$
        return containers;
    }
    
    /**
     * Makes conName the session container. A container that is READ ONLY or MOUNTED is first
     * force-opened read write from the root, in restricted mode when it was mounted or flagged
     * restricted. For any PDB this returns the result of checkDisablePdbLockDown, which
     * resetContainer needs later; CDB$ROOT gets an empty map.
     */
    private SecureConfiguration setContainer(Connection conn, String conName, String mode, String restrictedColumn, String dbVersion, boolean isRAC) throws Exception {
        try(Statement alterStmt = ((OracleConnection)conn).createStatement()) {
            if(mode.equals(READ_ONLY) || mode.equals(MOUNTED)) {
                alterStmt.executeUpdate("alter session set container = CDB$ROOT");  //$NON-NLS-1$
                if(conName.equals(PDB_SEED))
                {
                    // _ORACLE_SCRIPT is set TRUE around the seed's open, and set back to FALSE
                    // after switching into the seed further down.
                    alterStmt.executeUpdate("alter session set \"_ORACLE_SCRIPT\" = TRUE");  //$NON-NLS-1$
                }
                StringBuilder ddl = new StringBuilder();
                String restricted = ""; //$NON-NLS-1$
                // && binds tighter than ||, so MOUNTED alone forces RESTRICTED; otherwise the
                // restricted column must equal YES, in any case.
                if(mode.equals(MOUNTED) || !NullOrEmpty.nullOrEmpty(restrictedColumn) && restrictedColumn.equalsIgnoreCase("YES")) { //$NON-NLS-1$
                    restricted = RESTRICTED;
                }

                // For example, a mounted PDB1 on a cluster gives: alter pluggable database "PDB1"
                // open read write RESTRICTED force instances=all.
                ddl.append("alter pluggable database ").append("\"").append(conName).append("\"").append(" open read write ").append(restricted).append(" force"); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
                if(isRAC) {
                    ddl.append(" instances=all");
                }
                installerLog.log().fine("setContainer, ddl=" + ddl.toString()); //$NON-NLS-1$
                alterStmt.executeUpdate(ddl.toString()); 
            }

            // Runs for every container, whether or not it was opened above; the name is a quoted
            // identifier, so it must match the stored case exactly.
            alterStmt.executeUpdate("alter session set container = \"" + conName + "\"");  //$NON-NLS-1$ //$NON-NLS-2$
            if(!CDB_ROOT.equals(conName)) {
                if(conName.equals(PDB_SEED))
                {
                    alterStmt.executeUpdate("alter session set \"_ORACLE_SCRIPT\" = FALSE");  //$NON-NLS-1$
                }
                //TODO: Examine how to handle lockdown for Pluggin.
                return checkDisablePdbLockDown(conn, conName, dbVersion);
            } 
        }
        return ConfigurationMap.empty();
    }

    /**
     * Switches the session to the root without changing any container's open mode.
     */
    private void setContainerToRoot(Connection conn) throws Exception {
        try(Statement alterStmt = ((OracleConnection)conn).createStatement()) {
            alterStmt.executeUpdate("alter session set container = CDB$ROOT");  //$NON-NLS-1$
        }
    }
    
    /**
     * Undoes setContainer. READ ONLY containers are force-reopened read only, keeping RESTRICTED
     * only when the flag is exactly "YES"; MOUNTED PDBs have lockdown re-enabled first, while they
     * are still open, and are then force-closed. For other PDBs the finally block re-enables
     * lockdown even if the DDL fails, and the root never gets a lockdown call.
     */
    private void resetContainer(Connection conn, String conName, String mode, String restricted, SecureConfiguration lockdownMap, boolean isRAC) throws Exception {
        try {
            if(mode.equals(READ_ONLY) || mode.equals(MOUNTED)) {
                StringBuilder ddl = new StringBuilder();
                
                try(Statement alterStmt = ((OracleConnection)conn).createStatement()) {
                    if(mode.equals(READ_ONLY)) {
                        // For example, a read-only restricted PDB1 gives: alter pluggable database
                        // "PDB1" open READ ONLY RESTRICTED force, with instances=all appended on a
                        // cluster.
                        ddl.append("alter pluggable database ").append("\"").append(conName).append("\"").append(" open ").append(mode); //$NON-NLS-1$ //$NON-NLS-2$
                        if(!NullOrEmpty.nullOrEmpty(restricted) && restricted.equals("YES")) { //$NON-NLS-1$
                            ddl.append(' ').append(RESTRICTED);
                        }
                        ddl.append(" force"); //$NON-NLS-1$
                    } else if(mode.equals(MOUNTED)) {
                        if(!CDB_ROOT.equals(conName)) {
                            checkEnablePdbLockDown(conn, conName, lockdownMap);
                        }
                        ddl.append("alter pluggable database ").append("\"").append(conName).append("\"").append(" close force"); //$NON-NLS-1$ //$NON-NLS-2$
                    } 
                    if(isRAC) {
                        ddl.append(" instances=all");
                    }
                    installerLog.log().fine("resetContainer, ddl=" + ddl.toString()); //$NON-NLS-1$
                    // The seed needs _ORACLE_SCRIPT TRUE for its ALTER, and the inner finally sets
                    // it back to FALSE even when the ALTER throws.
                    if(PDB_SEED.equals(conName))
                        alterStmt.executeUpdate("alter session set \"_ORACLE_SCRIPT\" = TRUE");  //$NON-NLS-1$
                    
                    try
                    {
                        alterStmt.executeUpdate(ddl.toString());
                    }
                    finally {
                        if(PDB_SEED.equals(conName))
                            alterStmt.executeUpdate("alter session set \"_ORACLE_SCRIPT\" = FALSE");  //$NON-NLS-1$
                    }
                }
            }
        } finally {
            // MOUNTED containers already had their lockdown call before the close above, so they
            // are left out here to avoid a second call.
            if(!mode.equals(MOUNTED) && !CDB_ROOT.equals(conName)) {
                checkEnablePdbLockDown(conn, conName, lockdownMap);
            }
        }
    }
    
    /**
     * Returns names with CDB$ROOT first, PDB$SEED second, then the rest in map order. For example,
     * keys PDB2, PDB$SEED, CDB$ROOT, PDB1 give CDB$ROOT, PDB$SEED, PDB2, PDB1. Only names present
     * in the map appear.
     */
    private List<String> orderContainerNames(Map<String, String[]> containers) {
        List<String> conNames = new ArrayList<>();
        if(containers.containsKey(CDB_ROOT)) {
            conNames.add(CDB_ROOT);
        }
        if(containers.containsKey(PDB_SEED)) {
            conNames.add(PDB_SEED);
        }
        for(String n : containers.keySet()) {
            if(!n.equals(CDB_ROOT) && !n.equals(PDB_SEED)) {
                conNames.add(n);
            }
        }
        
        return conNames;
    }
    
    /**
     * Same ordering, then appends gateway-only names not already listed, in gateway map order; the
     * contains check keeps each name to one entry.
     */
    private List<String> orderContainerNames(Map<String, String[]> containers, Map<String, String[]> gatewayInfo) {
        List<String> conNames = new ArrayList<>();
        if(containers.containsKey(CDB_ROOT)) {
            conNames.add(CDB_ROOT);
        }
        if(containers.containsKey(PDB_SEED)) {
            conNames.add(PDB_SEED);
        }
        for(String n : containers.keySet()) {
            if(!n.equals(CDB_ROOT) && !n.equals(PDB_SEED)) {
                conNames.add(n);
            }
        }

        for(String name: gatewayInfo.keySet()) {
            if(!conNames.contains(name)) {
                conNames.add(name);
            }
        }

        return conNames;
    }
 
    //containersStr:  "CDB$ROOT^upgrade^19.100.0.0|PDB1^install^null"
    private Map<String, String[]> getContainersToProcess(String containersStr) throws Exception {
        Map<String, String[]> containers = new LinkedHashMap<>();
         
        installerLog.log().fine("containersStr: " + containersStr);  //$NON-NLS-1$
        if(!NullOrEmpty.nullOrEmpty(containersStr)) {
            //these are special regular expression characters that have to match
            final String conSeparator = "\\^"; //$NON-NLS-1$
            final String conDelimiter = "\\|"; //$NON-NLS-1$
            
            String[] containerLst = containersStr.split(conDelimiter);
            for(String container : containerLst) {
                String[] info = container.split(conSeparator);
                String name = info[0];
                String[] conInfo = new String[2];
                conInfo[0] = info[1];
                if(!info[2].equals("null"))
                    conInfo[1] = info[2];
                else
                    conInfo[1]= "";
                installerLog.log().fine(" name = " + name + " conInfo[PROCESS_NDX] =" + conInfo[0]+ " conInfo[VERSION_NDX] ="   + conInfo[1]); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  
                containers.put(name, conInfo);
            }
        }
        installerLog.log().fine("Total containers: " + containers.size());  //$NON-NLS-1$
        return containers;
    }
    
    /**
     * Reads the id, open mode and restricted flag of every container, keyed by name in con_id
     * order; an empty result gives an empty map.
     */
    private Map<String, String[]> getContainersInfo(Connection conn) throws Exception {
        Map<String, String []> containers = new LinkedHashMap<>();
        try(PreparedStatement stmt = conn.prepareStatement(CONTAINERS_INFO_SQL);
            ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                String[] info = new String[3];
                info[CON_ID_NDX] = rs.getString("con_id");  //$NON-NLS-1$
                info[CON_MODE_NDX] = rs.getString("open_mode");  //$NON-NLS-1$
                info[CON_RESTRICTED_NDX] = rs.getString("restricted");  //$NON-NLS-1$
                String name = rs.getString("name");  //$NON-NLS-1$
                containers.put(name, info);
            }
        }
        return containers;
    }

    //returns true if cluster_database is true on system otherwise returns false
    private boolean checkRACEnabled(Connection conn) throws Exception {
        // Reads cluster_database from v$parameter. Only a value that trims and uppercases to TRUE
        // counts, so " true " is enabled, while a missing row or a null value is not.
        boolean enabled = false;
        try(Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery("select value from v$parameter where lower(name)='cluster_database'")) { //$NON-NLS-1$
            if (rs.next()) {
                String value = rs.getString(1);
                if(!NullOrEmpty.nullOrEmpty(value) && value.trim().toUpperCase().equals("true".toUpperCase())) { //$NON-NLS-1$
                    enabled = true;
                }
            }  
        }
        return enabled;
    }
    
    /**
     * Starts a Builder; the log folder is optional and stays null unless logFolder is called.
     */
    public static Builder builder(Log log, String processType, boolean skipDisableLockdown) throws IOException {
        return new Builder(log, processType, skipDisableLockdown);
    }
    
    /**
     * Collects the constructor arguments so callers outside the package can create an
     * InstallerCDB; each build call makes a new instance from the current fields.
     */
    public static class Builder {
        private final Log log;
        private final String processType;
        private final boolean skipDisableLockdown;
        private String logFolder;

        Builder(Log log, String processType, boolean skipDisableLockdown) {
            this.log = log;
            this.processType = processType;
            this.skipDisableLockdown = skipDisableLockdown;
        }

        public InstallerCDB build() throws Exception {
                return new InstallerCDB(log, processType, logFolder, skipDisableLockdown);
            }
        
        public Builder logFolder(String folder) {
            this.logFolder = folder;
            return this;
        }
        
    }
}
