/*
 * Runs the database-side processes of the installer: install, upgrade, APEX REST migration, PL/SQL
 * gateway configure and remove, uninstall, validate/repair, password change, metadata
 * export/import and ADB user setup. Each process gets the ordered team list for its process key
 * from TeamOrder. It loads each team's Scripts through ScriptXML and runs them with an
 * InstallerRunner on the given connection, writing output to the shared log stream. It then logs a
 * completion message with the elapsed time through completedProcess. Upgrade instead walks version
 * folders between the schema version and the product version. The inherited clResources and
 * installerLog are shared by every method.
 */
package oracle.dbtools.installer;

import static oracle.dbtools.common.install.VersionFormat.isEarlierVersion;
import static oracle.dbtools.common.util.NullOrEmpty.nullOrEmpty;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Clock;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Most processes turn any failure into an IOException for the caller. Migration and gateway
 * configure/remove only log a warning, so their failures never stop the surrounding work.
 */
public class InstallerBase extends InstallerCommonBase {
    /**
     * Index of the gateway user within the three-element arrays returned by getGatwayInfo.
     */
    protected static final int GATEWAY_USER_NDX = 1;
    /**
     * Index of the gateway mode within the getGatwayInfo arrays.
     */
    protected static final int GATEWAY_MODE_NDX = 2;
    /**
     * Index of the configure type within the getGatwayInfo arrays. It comes from the second field
     * of each container entry.
     */
    protected static final int PROCESS_NDX = 0;
    /**
     * Team name that is still processed when install is limited to the common user.
     */
    private final static String CORE = "core";

    /**
     * @param log Main log file
     * @param processType Process type
     * @param logFldr Log folder name
     * @param skipDisableLockdown Signifies if account lockdown should be disabled
     * @throws IOException IOException
     */
    public InstallerBase(Log log, String processType, String logFldr, boolean skipDisableLockdown) throws IOException {
        // Builds the InstallerLog from the main log, folder and process type, and hands it with
        // the lockdown flag to the common base constructor.
        super(skipDisableLockdown,
            InstallerLog.builder(log).logFolder(logFldr).processType(processType).build());
    }

    /**
     * @param params Installer parameters
     * @param conn Database connection
     * @param conName Container name of target
     * @param installCommonUserOnly True if only the core team scripts are to be run
     * @param bos Log file BufferedOutputStream
     * @throws IOException IOException
     */
    protected void install(SecureConfiguration params, Connection conn, String conName, boolean installCommonUserOnly,
            BufferedOutputStream bos) throws IOException {
        // The container name is part of the start message, so each container's install can be told
        // apart in the main log.
        log(InstallerMessages.format("CON_INSTALL", params.get("product.name"), 
            params.get("product.version"), conName));

        // A null or empty team order for "install" aborts with ERRORTEAMFOLDER before any script
        // runs or the timer starts.
        List<String> teams = TeamOrder.getTeamOrderList(clResources, "install");
        if (!nullOrEmpty(teams)) {
            // The start time is taken once for the whole team loop plus migration, so the
            // completion message reports their combined duration.
            long installTime = Clock.systemDefaultZone().millis();
            try {
                for (String team : teams) {
                    // With installCommonUserOnly set, every team except "core" is skipped
                    // entirely. Its scripts are never even loaded.
                    if(installCommonUserOnly && !CORE.equals(team)) {
                        continue;
                    }
                    // The same flag is passed to the script loader, so the core team's own script
                    // set can also be narrowed.
                    Scripts scripts = ScriptXML.getInstallScripts(clResources, team, params, installCommonUserOnly);
                    // A team with no scripts aborts the whole install with ERRORSCRIPTINFO naming
                    // the team's folder. Teams after it are not run.
                    if (scripts != null && !nullOrEmpty(scripts.getScripts())) { 
    
                        installerLog.logSubHeader(bos, conName, params.get("db.version"), team);
                        // Only install scripts and the upgrade initial scripts are given sys.user
                        // as administrator user; every other run uses the runner defaults.
                        InstallerRunner.builder(installerLog, scripts)
                            .administratorUser(params.get("sys.user"))
                            .build()
                            .executeScripts(clResources, conn, bos);
                    } else {
                        throw new IOException(InstallerMessages.format("ERRORSCRIPTINFO", scripts.getFolder()));
                    }
                }
                // Migration runs after every team has succeeded. isMigrate turns it off for
                // CDB$ROOT and PDB$SEED, and migrateAPEXRest swallows its own failures, so it
                // cannot make the install fail.
                if (isMigrate(params, conName)) {
                    migrateAPEXRest(params, conn, conName, bos);
                }

                // The completion message is written only after every team and the optional
                // migration have finished without an exception.
                completedProcess(bos, conName, "install", params.get("product.version"), installTime,
                        "CLI_INSTALL_COMPLETED");
            } catch (Exception e) {
                // IOExceptions are rethrown unchanged and anything else is wrapped, so callers of
                // install only ever see IOException.
                if (e instanceof IOException) {
                    throw (IOException)e;
                }
                throw new IOException(e);
            }
        } else {
            throw new IOException(InstallerMessages.getString("ERRORTEAMFOLDER"));
        }

    }

    /**
     * @param params  Installer parameters
     * @param conn  Database connection
     * @param schemaVer ORDS_METADATA.ORDS_VERSION.VERSION
     * @param conName Connection container name
     * @param includeCommonScript Include common_upgrade script if necessary
     * @param bos  Log file Buffered output stream
     * @throws Exception
     */
    protected void upgrade(SecureConfiguration params, Connection conn, String schemaVer, String conName, 
            boolean includeCommonScript, BufferedOutputStream bos) 
            throws Exception {
      
        // Both versions are checked before the try block, so a missing value reaches the caller as
        // an InstallerException rather than being wrapped in an IOException.
        String productVer = params.get("product.version");
                
        if (nullOrEmpty(schemaVer)) {
            throw new InstallerException(InstallerMessages.get("ERROR_MISSING_SCHEMA_VER"));
        }
        
        if (nullOrEmpty(productVer)) {
            throw new InstallerException(InstallerMessages.get("ERROR_MISSING_PROD_VER"));
        }
        
        // Upgrade happens only when isEarlierVersion reports the schema version as earlier than
        // the product version. Otherwise the method returns silently, with no header, no scripts
        // and no completion message.
        if (isEarlierVersion(schemaVer, productVer)) {
            installerLog.logDbNameHeader(bos, conName, params.get("db.version"));
            log(InstallerMessages.format("CON_UPGRADE", params.get("product.name"), 
                    schemaVer, productVer, conName));
           
            // A copy of the parameters gains current.version set to the schema version. This copy
            // is used only to choose the upgrade versions and scripts; the per-team loads below
            // still receive the original params.
            ConfigurationMap.Builder initScriptParams = ConfigurationMap.builder();
            initScriptParams.add(params)      
                            .add("current.version", schemaVer);
            
            UpgradeVersionsXML upgradeVers  = UpgradeVersionsXML.getUpgradeVersions(clResources,  
                                                  initScriptParams.build(), schemaVer);
            // Maps each version step to its team folder paths, and is walked in the map's own key
            // order. An empty or null map skips straight to the final scripts.
            Map<String, List<String>> versionFolders = upgradeVers.getVersionFolders();
            long upgradeTime = Clock.systemDefaultZone().millis();
            // The inner try/finally guarantees the log flush. The outer catch converts failures to
            // IOException after that flush has happened.
            try {
                Scripts upgradeScripts = upgradeVers.getInitialScripts();                
                try {
                    installerLog.writeLog(bos, "Upgrade intialize"); 
                    // For CDB$ROOT only the common scripts can run. The initial, per-team,
                    // version-stamp and final scripts are all skipped for the root container.
                    if (!"CDB$ROOT".equals(conName)) {
                        InstallerRunner.builder(installerLog, upgradeScripts)
                            .administratorUser(params.get("sys.user"))
                            .build()
                            .executeScripts(clResources, conn, bos);
                    }
                    if (!nullOrEmpty(versionFolders)) {    
                        // Holds the version step currently being applied. It is used both in the
                        // log lines and when stamping the version-update scripts.
                        String upgradeVersion = null;
                        for (String versionNum : versionFolders.keySet()) {
                            upgradeVersion = versionNum;
                            List<String> teamFolders = versionFolders.get(versionNum);
                            for (String teamPath : teamFolders) {
                                // Common scripts run for each team path before that team's normal
                                // scripts, but only when includeCommonScript is set and
                                // local.proxy.user is not "true".
                                if (isProcessCommonScript(params, includeCommonScript)) {
                                    
                                    // The common scripts are loaded from a copy of the parameters
                                    // with use.oraclescript.param set to TRUE, and with the
                                    // loader's common-script flag set to true.
                                    ConfigurationMap.Builder commonScriptParams = ConfigurationMap.builder();
                                    commonScriptParams.add(params)
                                                      .add("use.oraclescript.param", "TRUE");
                                    Scripts commonScripts = ScriptXML.getUpgradeScripts(clResources, teamPath, 
                                        commonScriptParams.build(), true);
                                
                                    // A null result means this team path has no upgrade_common.xml
                                    // scripts. It is skipped without a log line.
                                    if (commonScripts != null) {
                                        installerLog.writeLog(bos, "Upgrade version: " + upgradeVersion 
                                            + " teamPath: " + teamPath + " using upgrade_common.xml");
                                        InstallerRunner.builder(installerLog, commonScripts)
                                            .build()
                                            .executeScripts(clResources, conn, bos);          
                                    }
                                } 
                                // The root container gets only the common scripts, so the regular
                                // team scripts are skipped for it.
                                if ("CDB$ROOT".equals(conName)) {
                                    continue;
                                }
                                // Regular team scripts are loaded with the unmodified params and
                                // the common flag false.
                                Scripts scripts = ScriptXML.getUpgradeScripts(clResources, teamPath, params, false);
                                installerLog.writeLog(bos, "Upgrade version: "  + upgradeVersion + " teamPath: " + teamPath);
                                InstallerRunner.builder(installerLog, scripts)
                                    .build()
                                    .executeScripts(clResources, conn, bos);    

                            }      
                            if (!"CDB$ROOT".equals(conName)) {
                                // After all teams for one version have run, the version-update
                                // scripts are fetched again and stamped by setVersionNumber with
                                // UPGRADING and this version. Each finished step is therefore
                                // recorded before the next one starts.
                                upgradeScripts = upgradeVers.getUpdateVersionScripts();
                                setVersionNumber(upgradeScripts, upgradeVersion);
                                InstallerRunner.builder(installerLog, upgradeScripts)
                                    .build()
                                    .executeScripts(clResources, conn, bos);
                            }
                        }                      
                    }
                    
                    if (!"CDB$ROOT".equals(conName)) {
                        // The final scripts run once, after every version step.
                        upgradeScripts = upgradeVers.getFinalScripts();
                        installerLog.writeLog(bos, "Upgrade status"); 
                        InstallerRunner.builder(installerLog, upgradeScripts)
                            .build()
                            .executeScripts(clResources, conn, bos);                  
                    }
                    installerLog.writeLog(bos, "Upgrade complete");    
                    
                    // Outside the root container, the completion message shows the version read
                    // back from ords_metadata.ords_version, so it reflects what the scripts
                    // actually recorded. The root container reports product.version instead.
                    String prodVersion = "CDB$ROOT".equals(conName) ? params.get("product.version") :
                                         getSchemaVersion(conn);
                    completedProcess(bos, conName, "upgrade", prodVersion, 
                            upgradeTime,"CLI_UPGRADE_COMPLETED");
                } finally {   
                    // Flushing in finally pushes the buffered script output to the log file even
                    // when a script fails.
                    bos.flush();
                }
            } catch (Exception e) {
                // This keeps the IOException-only contract. It also covers InstallerException
                // raised by getSchemaVersion.
                if (e instanceof IOException) {
                    throw (IOException)e;
                }
                throw new IOException(e);
            } 
        }
    }

    /**
     * @param params Installer parameters
     * @param conn Database connection
     * @param conName Container name
     * @param bos Log file BufferedOutputStream
     * @throws IOException IOException
     */
    protected void migrateAPEXRest(SecureConfiguration params, Connection conn, String conName, 
                                   BufferedOutputStream bos) throws IOException {
        
        // Timing starts before the team order is read, so the completion message includes the
        // lookup time.
        long migrateTime = Clock.systemDefaultZone().millis();
        log(InstallerMessages.format("MIGRATE_DATA", params.get("product.name"),  
                params.get("product.version")));
        
        // A missing team order for "migrate.apex.rest" only logs a warning. The caller continues
        // as if migration were done.
        List<String> teams = TeamOrder.getTeamOrderList(clResources, "migrate.apex.rest");
        if (!nullOrEmpty(teams)) {
            try {
                for (String team : teams) {
                    Scripts scripts = ScriptXML.getMigrationScripts(clResources, team, params);
                    if (scripts != null && !nullOrEmpty(scripts.getScripts())) {
                        // A database header is written before each team that has scripts, so the
                        // stream shows where each team's output begins.
                        installerLog.logDbNameHeader(bos, conName, params.get("db.version"));
                        InstallerRunner.builder(installerLog, scripts)
                            .build()
                            .executeScripts(clResources, conn, bos);
                    } else {
                        // A team without scripts is logged as a warning and the loop moves on to
                        // the next team, unlike install which stops.
                        installerLog.log().warning(InstallerMessages.format("ERRORSCRIPTINFO", scripts.getFolder()));
                    }
                }
                completedProcess(bos, conName, "migrate.apex.rest", params.get("product.version"), 
                                 migrateTime, "CLI_MIGRATE_COMPLETED");
            } catch (Exception e) {
                // Any failure, including one from completedProcess, is reduced to the generic
                // ERRORMIGRATE warning. The exception itself is not logged and nothing is
                // rethrown.
                installerLog.log().warning(InstallerMessages.getString("ERRORMIGRATE"));
            }
        } else {
            installerLog.log().warning(InstallerMessages.getString("ERRORTEAMFOLDER"));
        }
    }
    
    /**
     * @param conn Database conection
     * @param conName Database name
     * @param configParams Configuration parameters
     * @param bos BufferedOutputStream for log file
     * 
     * @throws IOException IOException
     */
     protected void configurePlSqlGateway(Connection conn, String conName, SecureConfiguration configParams,
                                          BufferedOutputStream bos, String dbVersion) 
                                          throws IOException {
        // Timing covers the team lookup and every team's scripts for the gateway configuration.
        long configureTime = Clock.systemDefaultZone().millis();
        // Teams come from the "configure.gateway" order, and their scripts are chosen from
        // configParams rather than the installer parameters.
        List<String> teams = TeamOrder.getTeamOrderList(clResources, "configure.gateway");
        if (!nullOrEmpty(teams)) {
            try {
                for (String team : teams) {
                   
                    Scripts scripts = ScriptXML.getConfiguredScripts(clResources, team, configParams);
                    
                    if (scripts != null && !nullOrEmpty(scripts.getScripts())) {
                        // The header uses the dbVersion argument, because configParams is not read
                        // for db.version here.
                        installerLog.logDbNameHeader(bos, conName, dbVersion);
                        InstallerRunner.builder(installerLog, scripts)
                            .build()
                            .executeScripts(clResources, conn, bos);
                    } else {
                        // Empty script lists only warn, so the remaining teams are still
                        // configured.
                        installerLog.log().warning(InstallerMessages.format("ERRORSCRIPTINFO", scripts.getFolder()));
                    }  
                }
                completedProcess(bos, conName, "configure.gateway", configParams.get("product.version"), 
                                 configureTime, "CLI_CONFIGURE_COMPLETED");
            } catch (Exception e) {
                // A failure logs ERROR_CONFIGURE with the gateway.user value from configParams and
                // is not rethrown. The caller cannot tell from this method whether configuration
                // succeeded.
                installerLog.log().warning(InstallerMessages.format("ERROR_CONFIGURE", 
                                                                     configParams.get("gateway.user")));   
            }  
        } else {
            installerLog.log().warning(InstallerMessages.getString("ERRORTEAMFOLDER"));
        }
    }
    
    /**
     * @param conn Database conection
     * @param conName Database name
     * @param configParams Configuration parameters
     * @param bos BufferedOutputStream for log file
     * 
     * @throws IOException IOException
     */
     protected void removeConfiguredPlSqlGateway(Connection conn, String conName, SecureConfiguration configParams,
                                          BufferedOutputStream bos, String dbVersion) 
                                          throws IOException {
        // Same structure as configurePlSqlGateway, but driven by the "remove.gateway" team order
        // and the remove-configured script set.
        long configureTime = Clock.systemDefaultZone().millis();
        
        log(InstallerMessages.getString("REMOVE_CONFIGURED_GATEWAY"));
        List<String> teams = TeamOrder.getTeamOrderList(clResources, "remove.gateway");
        if (!nullOrEmpty(teams)) {
            try {
                for (String team : teams) {
                    Scripts scripts = ScriptXML.getRemoveConfiguredScripts(clResources, team, configParams);
                    
                    if (scripts != null && !nullOrEmpty(scripts.getScripts())) {
                        installerLog.logDbNameHeader(bos, conName, dbVersion);
                        InstallerRunner.builder(installerLog, scripts)
                            .build()
                            .executeScripts(clResources, conn, bos);
                    } else {
                        installerLog.log().warning(InstallerMessages.format("ERRORSCRIPTINFO", scripts.getFolder()));
                    }  
                }
                // Completion is reported under the "remove.gateway" process type, which formats
                // through the default branch of completedProcess with the product version.
                completedProcess(bos, conName, "remove.gateway", configParams.get("product.version"),
                                 configureTime, "CLI_UNCONFIGURE_COMPLETED");
            } catch (Exception e) {
                // Failures are reduced to a warning with no rethrow.
                installerLog.log().warning(InstallerMessages.getString("ERROR_REMOVE_CONFIGURE"));   
            }  
        } else {
            installerLog.log().warning(InstallerMessages.getString("ERRORTEAMFOLDER"));
        }
    }

    /**
     * @param params Installer parameters
     * @param conn Database connection
     * @param conName Container name 
     * @param bos Log file Buffered output stream
     * @throws IOException IOException
     */
    protected void uninstall(SecureConfiguration params, Connection conn, String conName, 
                             BufferedOutputStream bos)throws IOException {     
        log(InstallerMessages.format("CON_UNINSTALL", params.get("product.name"), conName));
        // Uninstall is strict like install: a missing team order or a team with no scripts throws,
        // so a partial uninstall is reported as a failure.
        List<String> teams = TeamOrder.getTeamOrderList(clResources, "uninstall");

        if (!nullOrEmpty(teams)) {
            // The timer starts only once a team order has been found.
            long processTime = Clock.systemDefaultZone().millis();
            try {
                for (String team : teams) {
                    Scripts scripts = ScriptXML.getUninstallScripts(clResources, team, params); 
                    if (scripts != null && !nullOrEmpty(scripts.getScripts())) {
                        installerLog.logDbNameHeader(bos, conName, params.get("db.version"));
                        InstallerRunner.builder(installerLog, scripts)
                            .build()
                            .executeScripts(clResources, conn, bos);
                    } else {
                        throw new IOException(InstallerMessages.format("ERRORSCRIPTINFO", scripts.getFolder()));
                    }
                }
               // The "uninstall" process type makes completedProcess format the message without a
               // product version.
               completedProcess(bos, conName, "uninstall", params.get("product.version"), 
                                 processTime, "CLI_UNINSTALL_COMPLETED");
            } catch (Exception e) {
                if (e instanceof IOException) {
                    throw (IOException)e;
                }
                throw new IOException(e);
            } 
        } else {
            throw new IOException(InstallerMessages.getString("ERRORTEAMFOLDER"));
        }
    }
    
    /**
     * @param parameters Input parameters
     * @param conn DB connection
     * @param schemaVer Schema version
     * @param conName Contianer name
     * @param bos Log file Buffered output stream
     * @throws IOException Exception during processing
     */
    protected void repair(SecureConfiguration parameters, Connection conn, String schemaVer, 
                          String conName, BufferedOutputStream bos) throws IOException {
        
        // Works on a copy whose plsql.gateway.mode is never empty, because the validate scripts
        // are loaded from this copy.
        SecureConfiguration params = repairParameters(parameters);
        // With no container name the message drops the container-specific key. conName is still
        // passed as an argument.
        String msgKey = !nullOrEmpty(conName)? "CON_VALIDATE" : "VALIDATE_ORDS";
        log(InstallerMessages.format(msgKey, params.get("product.name"), 
          schemaVer, conName));
        // Repair runs the teams listed for "validate".
        List<String> teams = TeamOrder.getTeamOrderList(clResources, "validate");
        
        if (!nullOrEmpty(teams)) {
            long processTime = Clock.systemDefaultZone().millis();
            try {
                for (String team : teams) {
                    Scripts scripts = ScriptXML.getValidateScripts(clResources, team, params); 
                    if (scripts != null && !nullOrEmpty(scripts.getScripts())) {
                        installerLog.logDbNameHeader(bos, conName, params.get("db.version"));
                        InstallerRunner.builder(installerLog, scripts)
                            .build()
                            .executeScripts(clResources, conn, bos); 
                    } else {
                        throw new IOException(InstallerMessages.format("ERRORSCRIPTINFO", scripts.getFolder()));
                    }
                }
                // Completion uses the "validate" process type, so the message goes through the
                // default branch with the product version.
                completedProcess(bos, conName, "validate", params.get("product.version"), 
                                 processTime, "CLI_REPAIR_COMPLETED");
            } catch (Exception e) {
                if (e instanceof IOException) {
                    throw (IOException)e;
                }
                throw new IOException(e);
            } 
        } else {
            throw new IOException(InstallerMessages.getString("ERRORTEAMFOLDER"));
        }
        
    }
    
    /**
     * @param params Installer parameters
     * @param conn Contianer database connection
     * @param conName Contianer name
     * @param bos Log file Buffered output stream
     * @throws IOException Exception during processing
     */
    protected void changePassword(SecureConfiguration params, Connection conn, String conName, 
                                  BufferedOutputStream bos) throws IOException {
        
        // A null or empty container name selects the plain CHANGE_PASSWORD message.
        String msgKey = !nullOrEmpty(conName)? "CON_CHANGE_PASSWORD" : "CHANGE_PASSWORD";
        // The user name is always ORDS_PUBLIC_USER, whatever the parameters hold.
        log(InstallerMessages.format(msgKey, "ORDS_PUBLIC_USER", conName));
        List<String> teams = TeamOrder.getTeamOrderList(clResources, "change.password");

        if (!nullOrEmpty(teams)) {
            long processTime = Clock.systemDefaultZone().millis();
            try {
                for (String team : teams) {
                    Scripts scripts = ScriptXML.getChangePasswordScripts(clResources, team, params); 
                    if (scripts != null && !nullOrEmpty(scripts.getScripts())) {
                        // No database header is written before these scripts, unlike most other
                        // processes.
                        InstallerRunner.builder(installerLog, scripts)
                                       .build()
                                       .executeScripts(clResources, conn, bos); 
                    } else {
                        throw new IOException(InstallerMessages.format("ERRORSCRIPTINFO", scripts.getFolder()));
                    }
                }
                // ORDS_PUBLIC_USER is passed as the name because the change.password branch of
                // completedProcess formats the name and elapsed time, not the version.
                completedProcess(bos, "ORDS_PUBLIC_USER", "change.password", params.get("product.version"), 
                                 processTime, "CHANGE_PASSWORD_COMPLETED");
            } catch (Exception e) {
                if (e instanceof IOException) {
                    throw (IOException)e;
                }
                throw new IOException(e);
            } 
        } else {
            throw new IOException(InstallerMessages.getString("ERRORTEAMFOLDER"));
        }    
    }
    
    /**
     * processType selects the team order, the script set and the messages. Any value other than
     * "export.snapshot" is reported as an import.
     */
    protected void exportOrImportMetadata(SecureConfiguration params, 
                                          Connection conn, String conName, 
                                          String processType, BufferedOutputStream bos) throws IOException {

        // For example, "export.snapshot" gives EXPORT_METADATA; any other processType gives
        // IMPORT_METADATA.
        String msgKey = ("export.snapshot".equals(processType)) ? "EXPORT_METADATA" : "IMPORT_METADATA";
        log(InstallerMessages.format(msgKey, params.get("product.name"), 
                                      params.get("product.version"), conName));
        
        List<String> teams = TeamOrder.getTeamOrderList(clResources, processType);
    
        if (!nullOrEmpty(teams)) {
            long processTime = Clock.systemDefaultZone().millis();
            try {
                for (String team : teams) {
                    Scripts scripts = ScriptXML.getExportOrImportScripts(clResources, team, params, processType); 
                    if (scripts != null && !nullOrEmpty(scripts.getScripts())) {
                        // As with change password, no database header is written before each
                        // team's scripts.
                        InstallerRunner.builder(installerLog, scripts)
                                       .build()
                                       .executeScripts(clResources, conn, bos); 
                    } else {
                        throw new IOException(InstallerMessages.format("ERRORSCRIPTINFO", scripts.getFolder()));
                    }
                }
                // The completion key is picked again with the same export/import test as the start
                // message.
                msgKey = ("export.snapshot".equals(processType)) ? "CLI_EXPORT_COMPLETED" : "CLI_IMPORT_COMPLETED";
                completedProcess(bos, conName, processType, params.get("product.version"), 
                                 processTime, msgKey);
            } catch (Exception e) {
                if (e instanceof IOException) {
                    throw (IOException)e;
                }
                throw new IOException(e);
            } 
        } else {
            throw new IOException(InstallerMessages.getString("ERRORTEAMFOLDER"));
        }    
        
    }
    
    /**
     * @param params Installer parameters
     * @param conn Database connection
     * @param bos Log file BufferedOutputStream
     * @throws IOException IOException
     */
    protected void adbUsers(SecureConfiguration params, Connection conn, BufferedOutputStream bos) 
                            throws IOException {
        // ADB setup takes its database name and version from params rather than from a container
        // argument.
        long time = Clock.systemDefaultZone().millis();
        List<String> teams = TeamOrder.getTeamOrderList(clResources, "adb");
        if (!nullOrEmpty(teams)) {
            try {
                for (String team : teams) {
                      
                    Scripts scripts = ScriptXML.getAdbScripts(clResources, team, params);
                    if (scripts != null && !nullOrEmpty(scripts.getScripts())) {
                        // The header uses db.name from params for each team that has scripts.
                        installerLog.logDbNameHeader(bos, params.get("db.name"), params.get("db.version"));
                        InstallerRunner.builder(installerLog, scripts)
                            .build()
                            .executeScripts(clResources, conn, bos);
                    } else {
                        // A team without scripts is only a warning. A missing team order, however,
                        // throws.
                        installerLog.log().warning(InstallerMessages.format("ERRORSCRIPTINFO", scripts.getFolder()));
                    }
                }
                completedProcess(bos, params.get("db.name"), "adb", params.get("product.version"), 
                                 time, "CLI_ADB_COMPLETED");
            } catch (Exception e) {
                // The failure is logged as severe to the main log before it is rethrown as an
                // IOException.
                installerLog.log().severe(InstallerMessages.getString("ERROR_ADB_USERS"));
                if (e instanceof IOException) {
                    throw (IOException)e;
                }
                throw new IOException(e);
            }
        } else {
            throw new IOException(InstallerMessages.getString("ERRORTEAMFOLDER"));
        }
    }
    
    /**
     * @param bos BufferedOutputStream log file
     * @param processType Process type (install, upgrade, ...)
     * @param prodVersion Product version
     * @param startTime Received time
     * @param msgKey Message key
     * @throws Exception Exception during processing
     */
    protected void completedProcess(BufferedOutputStream bos, String processType, 
                                    String prodVersion, long startTime, String msgKey) throws Exception {
        // The name is null in this overload, so only the change.password branch would show a
        // difference.
        completedProcess(bos, null, processType, prodVersion, startTime, msgKey);
    }

    /**
     * @param bos BufferedOutputStream log file
     * @param name Connection name or target container name 
     * @param processType Process type (install, upgrade, ...)
     * @param prodVersion Product version
     * @param startTime Received time
     * @param msgKey Message key
     * @throws Exception Exception during processing
     */
    protected void completedProcess(BufferedOutputStream bos, String name, String processType, 
                                    String prodVersion, long startTime, String msgKey) throws Exception {
        // Elapsed time runs from the caller's start timestamp to now on the system default zone
        // clock, and is formatted by the inherited formatElapsedTime.
        String elapsedTime =  formatElapsedTime(Clock.systemDefaultZone().millis() - startTime);   
        String completedMsg = null;
        // Message arguments depend on the process type. For example, "uninstall" gives (product
        // name, elapsed), "change.password" gives (name, elapsed), and "install" gives (product
        // name, version, elapsed).
        switch (processType) {
            
          case "cdb.uninstall":
          case "uninstall":
              completedMsg = InstallerMessages.format(msgKey, "Oracle REST Data Services" , elapsedTime);
              break;
          
          case "change.password":
              completedMsg = InstallerMessages.format(msgKey, name, elapsedTime);
              break;
    
          default:
              completedMsg = InstallerMessages.format(msgKey,  "Oracle REST Data Services",  
                            prodVersion, elapsedTime);
        }
        // The message goes to both the main log and the per-process log stream.
        log(completedMsg);
        installerLog.writeLog(bos, completedMsg);
    }

    /**
     * Determine if migrate.apex.rest process should be run
     * It is never run during container processing and so migrate.apex.rest
     * and conName has to be checked as well
     * @param params Installer parameters
     * @param conName Container name as specified using conn
     * @return true if migrate.apex.rest to be run
     */
    protected boolean isMigrate(SecureConfiguration params, String conName) {        
        // Boolean.valueOf is true only for "true" in any case. A missing parameter therefore means
        // no migration.
        boolean migrate = Boolean.valueOf(params.get("migrate.apex.rest"));
        // For example, migrate.apex.rest=true with conName "PDB$SEED" returns false. The same flag
        // with an empty conName or "PDB1" returns true.
        if (migrate && !nullOrEmpty(conName) && 
            (conName.equals("CDB$ROOT") || conName.equals("PDB$SEED"))) {
            migrate =  false;    
        } 
        return migrate;
    }
    
    /**
     * Determine if change.password process should be run
     * @param params Installer parameters
     * @return true if change.password to be run
     */
    protected boolean isChangePassword(SecureConfiguration params) {        
        // Returns true only when change.password is "true", ignoring case. A missing or other
        // value gives false.
        return Boolean.valueOf(params.get("change.password"));
    }
    
    /*
     * During uninstall, if container.sessionUser=SYS user then execute the uninstall scripts with oracle_script = true
     * @param params Secure configuration
     * @return Secure configuration with use.oraclescript.param set to appropriate value
     */
    protected SecureConfiguration checkUninstallParams(SecureConfiguration params) {
        
        // Builds a new configuration from a copy of the given parameters, so the caller's object
        // is not changed.
        ConfigurationMap.Builder paramsMap =  ConfigurationMap.builder();
        paramsMap.add(params);
                    
        String sessUser = params.get("container.sessionUser");
        // Only a SYS session user, matched without regard to case, can turn the flag on. For any
        // other session user the copy is returned as is.
        if ("SYS".equalsIgnoreCase(sessUser)) {
            boolean isOracleScriptEnabled =  Boolean.parseBoolean(params.get("use.oraclescript.param"));
            if (!isOracleScriptEnabled) {
                // Added only when the existing value does not parse as true. An existing "TRUE" is
                // left in place.
                paramsMap.add("use.oraclescript.param", "true");
            }    
        }   
        return paramsMap.build();
    }
    
    /**
     * @param gatewayInfo Gateway information. Structure of the string is:
     *        <container1Name>^<configureType>^<gatewayUser>^<gatewayMode>|<container2Name>^<configureType>^<gatewayUser>^<gatewayMode>|...
     * @return Map keyed by the container name with the configureType,
     *         gateway user and gateway mode
     * @throws Exception 
     */
    protected Map<String, String[]> getGatwayInfo(String gatewayInfo) throws Exception {
        
        // LinkedHashMap keeps the containers in input order. A repeated container name replaces
        // the earlier values but keeps its first position.
        Map<String, String[]> containers = new LinkedHashMap<>(); 
        String gatewayStr = gatewayInfo;
        
        installerLog.log().fine("gatewayInfo: " + gatewayStr);
        if (!nullOrEmpty(gatewayStr)) {
            // Both separators are regex-escaped because String.split takes a regular expression,
            // and ^ and | are metacharacters in one.
            String conSeparator = "\\^";
            String conDelimiter = "\\|";
            String[] containerLst = gatewayStr.split(conDelimiter);

            for (String container : containerLst) {
                // Each entry must have at least four ^-separated fields; any fields beyond the
                // fourth are ignored. For example, "PDB1^configure^GWUSER^proxied" maps PDB1 to
                // [configure, GWUSER, proxied].
                String[] info = container.split(conSeparator);
                String name = info[0];
                String[] gwInfo = new String[3];
                gwInfo[PROCESS_NDX] = info[1];
                gwInfo[GATEWAY_USER_NDX] = info[2];
                gwInfo[GATEWAY_MODE_NDX] = info[3];
                installerLog.log().fine("getGatwayInfo, name = " + name + " configureType =" + gwInfo[PROCESS_NDX] + 
                    " gatewayUser =" +  gwInfo[GATEWAY_USER_NDX] + " gatewayMode =" + gwInfo[GATEWAY_MODE_NDX]);
                containers.put(name, gwInfo);
            }    
        }
        // A null or empty input yields an empty map, and the total logged is 0.
        installerLog.log().fine("Total containers: " + containers.size());
        return containers;
    }
    
    /**
     * @param params Configuration parameters 
     * @param gatewayUser Gateway user
     * @param configureType Installation type
     * @return Configuration parameters holding the gateway user, runtime user, product.version, and configureType
     */
    protected SecureConfiguration getPlSqlConfigureParams(SecureConfiguration params, 
                                                          String gatewayUser, String configureType) {
        
        // The result holds only these four keys. None of the other params are carried over,
        // runtime.user is renamed to user.name.public, and configureType is stored as "installer".
        return ConfigurationMap.builder()
                                .add("gateway.user", gatewayUser) 
                                .add("user.name.public", params.get("runtime.user"))
                                .add("product.version", params.get("product.version"))
                                .add("installer",  configureType)
                                .build();
    }

    private boolean isProcessCommonScript(SecureConfiguration params, boolean includeCommonScript) {
        
        // Common scripts run only when the caller asks for them and local.proxy.user is not
        // "true". For example, includeCommonScript=true with local.proxy.user=TRUE gives false.
        boolean localProxyUser = Boolean.valueOf(params.get("local.proxy.user"));
        if (includeCommonScript && !localProxyUser) {
            return true;
        } 
        return false;
    }
    
    
    private String getSchemaVersion(Connection conn) throws Exception {
        
        String schemaVer = null;
        // Try-with-resources closes the result set and statement even when the missing-row
        // exception is thrown.
        try (Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery("select version from ords_metadata.ords_version")) {
            // Only the first row is read. An empty ords_version table raises ERROR_ORDS_VERSION.
            if (rs.next()) {
                schemaVer = rs.getString(1);
            } else {
                throw new InstallerException(InstallerMessages.getString("ERROR_ORDS_VERSION"));
            }

        }
        return schemaVer;
    }
    
    private void log(String msg) {
        // Writes at info level to the main log only. Callers that also need the entry in the log
        // stream call installerLog.writeLog separately.
        installerLog.log().info(msg);
    }
    
    private SecureConfiguration repairParameters(SecureConfiguration parameters) {
        // Check if plsql.gateway.mode is set. If not set, set the value.
        
        ConfigurationMap.Builder params = ConfigurationMap.builder().add(parameters);
        // For example, a null or "" mode becomes "empty", and a mode such as "proxied" is kept
        // unchanged.
        String gatewayMode = parameters.get("plsql.gateway.mode");
        if (nullOrEmpty(gatewayMode)) {
            // The key is removed first, so the placeholder replaces the empty value instead of
            // being added next to it.
            params.remove("plsql.gateway.mode");
            params.add("plsql.gateway.mode", "empty");
        }
        return params.build();
    }
    
    private void setVersionNumber(Scripts upgradeScripts, String version) {
        // The first script receives the UPGRADING status and the version being applied
        if (upgradeScripts.getScripts() != null && upgradeScripts.getScripts().size() >= 1) {
            // Only the first script is stamped, and its argument list needs at least two entries.
            Scripts.ScriptInfo script = upgradeScripts.getScripts().get(0);
            List<String> args = script.getArgs();
            // The argument list is changed in place, so the Scripts object passed in carries the
            // new status and version when it is run.
            args.set(0, "UPGRADING");
            args.set(1, version);
        }
    }
}
