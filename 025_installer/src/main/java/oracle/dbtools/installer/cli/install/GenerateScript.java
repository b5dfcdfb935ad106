/*
 * Builds a shell-style script of `ords` commands for upgrading or reinstalling database pools, and
 * writes it to a timestamped file in a folder the user picks. For an upgrade, `upgradeScript` goes
 * through `generate`, which reads the global `settings.xml` and each pool's `pool.xml` under the
 * `config` folder held in `cmdOptions`, merges them and takes one service name per pool.
 * `generateScript` then tries a local bequeath connection and runs an anonymous PL/SQL block for
 * database facts. On a release above 19 it also matches the pools' service names against
 * `cdb_services`. Pools whose service is found and whose host matches get a `--bequeath-connect`
 * command, and every other pool gets a `--db-only` command that needs an admin user and a
 * password. `createScript` writes the header and both sections, while `generateCommandsForLog`
 * writes one rebuilt command into a stream the caller owns.
 */
package oracle.dbtools.installer.cli.install;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.installer.InstallerMessages;
import oracle.dbtools.installer.cli.BaseCLI;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.installer.config.SetupMessages;
import oracle.dbtools.installer.utils.InstallUtils;

/**
 * Instances come from `builder(...)`, whose `Builder` fills in an empty `cmdOptions` map when none
 * was given. The upgrade path needs `cmdOptions` to hold the `config` entry, because every
 * generated command names that folder.
 */
public class GenerateScript extends BaseCLI {
    /**
     * A pool with this exact name gets no `--db-pool` option in any generated command, because the
     * CLI falls back to it when the option is absent.
     */
    private static final String DEFAULT = "default";
    /**
     * The folder name is resolved against the current working directory to give the default answer
     * of the script folder prompt.
     */
    private static final String DEFAULT_SCRIPT_FOLDER_NAME = "scripts";

    /**
     * The parenthesised `IN` list is appended by `getAvailableServiceNames`, with one bind marker
     * per distinct service name. Each row pairs a PDB name with a network service name.
     */
    private static final String SELECT_SERVICE_NAMES = "select pdb, network_name from sys.cdb_services where " + "upper(network_name) in ";
    private static final String BIND_VAR = "?";
    private static final String COMMA = ",";

    private static final String DOUBLE_DASH = "--";
    /**
     * Every header line in the script starts with this marker, so the shell skips it when the file
     * is run.
     */
    private static final String COMMENT = "#";
    private static final String COMMENT_HEADER_DASHES = "# ------------------------------------------------------------";
    private static final String NEW_LINE = "\n";
    private static final String SPACE = " ";
    /**
     * All text written to the script and command streams is encoded with this charset.
     */
    private static final String UTF_8 = "UTF-8";

    /**
     * These three pieces begin every `ords --config <folder> config set` line built by
     * `configSetCmd`.
     */
    private static final String ORDS_CLI = "ords";
    private static final String CONFIG_COMMAND = "config";
    private static final String SET_SUBCOMMAND = "set";

    // Database bequeath connection CDB detail keys
    private static final String CON_NAME = "container.name";

    /**
     * These are the keys under which `getDatabaseInfo` stores the PL/SQL results. `generateScript`
     * later reads the product, full version, host and IP address back through them.
     */
    private static final String DATABASE_FULL_VERSION = "database.full_version";
    private static final String DATABASE_NAME = "database.name";
    private static final String DATABASE_PRODUCT = "database.product";
    private static final String DATABASE_VERSION = "database.version";
    private static final String IS_ROOT = "cdbroot.indicator";
    private static final String SERVER_HOST = "server.hostname";
    private static final String SERVER_IP_ADDR = "server.ip_adress";

    /**
     * These are the install option names written by `featuresOption`, each followed by its
     * `true`/`false` value.
     */
    private static final String FEATURE_SDW = "feature-sdw";
    private static final String FEATURE_DB_API = "feature-db-api";
    private static final String FEATURE_RESTENABLE_SQL = "feature-rest-enabled-sql";

    // connect to the database and retrieve database specific information
    //@formatter:off
    private static final String GET_DB_INFO = 
    "declare \n"  +                                                                                         
    "   c_select_prod constant varchar2(50) := 'select product, ';  \n" +  
    "   c_from_prod_comp_ver   constant varchar2(255) := ' from sys.product_component_version where upper(product) like ''ORACLE %DATABASE%'' '; \n" + 
    "   c_fetch_row constant varchar2(50) := 'fetch first 1 rows only'; \n" +                       
    "   c_row_num constant varchar2(50) := 'and rownum = 1'; \n"  + 
    "   c_select_ver_query constant varchar2(255)  := case when SYS.DBMS_DB_VERSION.VERSION >= 18 then  \n" + 
    "                                                   c_select_prod || 'version_full' || c_from_prod_comp_ver || c_fetch_row  \n" + 
    "                                                 else  \n" + 
    "                                                   c_select_prod || 'version' || c_from_prod_comp_ver || c_row_num \n" + 
    "                                                 end;  \n" +   
    "   c_select_ip_addr constant varchar2(255) := 'select sys.utl_inaddr.get_host_address from dual'; \n" +                                                                    
    "   l_db_product varchar2(100);  \n"+         
    "   l_full_db_ver varchar2(50);   \n" + 
    "   l_con_id      pls_integer   := 0; \n" + 
    "   l_con_name    varchar2(255) := ''; \n" + 
    "   l_is_root     varchar2(10)  := 'false'; \n" + 
    "   l_is_sysdba   varchar2(10)  := 'false'; \n" +
    "   l_ip_address  varchar2(255) := ''; \n" + 
    "   l_sess_user   varchar2(255) := ''; \n" + 
    "   l_count       number := 0; \n" +
    "begin \n" + 
    "  l_sess_user := sys_context('USERENV','SESSION_USER'); \n" + 
    "  $IF SYS.DBMS_DB_VERSION.VERSION >= 12 $THEN \n" + 
    "    l_con_id   := sys_context('USERENV','CON_ID'); \n" + 
    "    l_con_name := sys_context('USERENV','CON_NAME'); \n" + 
    "    select count(*) into l_count from sys.session_privs where privilege = 'SYSDBA';\n" +
    "    if (l_count > 0) then \n" +
    "      l_is_sysdba := 'true';\n" + 
    "    end if;\n" +
    "    if l_con_name = 'CDB$ROOT' then \n" + 
    "      l_is_root := 'true'; \n" + 
    "    end if; \n" + 
    "  $END \n" + 
    "  if l_sess_user = 'SYS' then \n" + 
    "     execute immediate c_select_ip_addr into l_ip_address; \n" + 
    "  end if; \n" + 
    "  execute immediate c_select_ver_query into l_db_product, l_full_db_ver;  \n" +  
    "  ? := l_con_id; \n" +  
    "  ? := l_con_name; \n" +  
    "  ? := l_is_root;  \n" + 
    "  ? := l_sess_user; \n" + 
    "  ? := sys.dbms_db_version.version; \n" +  
    "  ? := l_is_sysdba;  \n" + 
    "  /* Use for bequeath */" +
    "  ? := sys_context('USERENV','DB_NAME'); \n" +  
    "  ? := sys_context('USERENV','SERVER_HOST'); \n" + 
    "  ? := l_ip_address; \n" + 
    "  ? := l_db_product; \n" + 
    "  ? := l_full_db_ver; \n" +
    "end; \n";
    //@formatter:on   

    // Global CLI global options
    private final oracle.dbtools.common.SecureConfiguration cmdOptions;

    /**
     * The console is passed to the folder prompt in `scriptFolderPrompt`. It is the only
     * interactive step in script generation.
     */
    private final oracle.dbtools.cmdline.io.CommandConsole console;
    private final oracle.dbtools.installer.api.InstallType installType;
    private final oracle.dbtools.plugin.api.logging.Log log;

    /**
     * Called from `Builder.build()`, which replaces a null `cmdOptions` with an empty map before
     * this constructor runs.
     */
    public GenerateScript(oracle.dbtools.cmdline.io.CommandConsole console, oracle.dbtools.plugin.api.logging.Log log,
                          final oracle.dbtools.common.SecureConfiguration cmdOptions,
                          final oracle.dbtools.installer.api.InstallType installType) {

        this.console = console;
        this.log = log;

        this.cmdOptions = cmdOptions;
        this.installType = installType;
    }

    /**
     * Generate the commands for the previous upgrade log file
     */
    public void generateCommandsForLog(BufferedOutputStream bos,
                                       final oracle.dbtools.common.SecureConfiguration installParams) throws Exception {
        // A null or empty parameter set writes nothing, so the caller's stream is left as it was.
        if (installParams == null || installParams.isEmpty()) {
            return;
        }

        // The recorded `installer` value picks the command form. `install` and `cdb.install` give
        // a full install command with connection, feature and standalone options. `upgrade` and
        // `cdb.upgrade` give a db-only command. Any other value writes nothing.
        final String installer = installParams.get("installer");
        if ("install".equals(installer) || "cdb.install".equals(installer)) {

            // Passing `true` lets standalone `config set` lines follow the install command when
            // the run was not db-only.
            installCmd(bos, installParams, true /* include standalone options */);

        } else {
            if ("upgrade".equals(installer) || "cdb.upgrade".equals(installer)) {
                final String configFolder = installParams.get("config");
                final String dbPool = installParams.get("db-pool");

                // `false` means no blank line goes before this sub-header, since nothing else was
                // written ahead of it in this call.
                subHeaderInstallDbOnly(bos, false);
                installCmdDbOnlyOption(bos, configFolder, dbPool);
            }
        }
    }

    /**
     * Generate the upgrade script
     */
    public oracle.dbtools.common.SecureConfiguration upgradeScript(oracle.dbtools.common.SecureConfiguration dbPoolMap)
                                                                                                                        throws Exception {
        // With no pools there is nothing to generate, so the missing pools are logged and no file
        // is created or prompted for.
        if (dbPoolMap == null || dbPoolMap.isEmpty()) {
            log.info(InstallCommandLineMessages.get("ERR_GENERATE_NO_POOLS"));
            return ConfigurationMap.empty();
        }

        InstallUtils.lookValues(log, dbPoolMap, "upgradeScript, dbPoolMap");
        // `generate` writes the script file as a side effect, and this method returns an empty map
        // whether or not generation ran.
        generate(dbPoolMap);
        return ConfigurationMap.empty();
    }

    /**
     * A null bequeath set makes `createScript` skip the bequeath section entirely, so every pool
     * gets an admin-user, db-only command.
     */
    private void createDbOnlyScript(final Set<String> dbPools) throws IOException {
        createScript(null /* bequeathPools */, dbPools, null /* dbName */, null /* dbVersion */);
    }

    // create the upgrade script.
    private void createScript(final Set<String> bequeathPools, final Set<String> dbOnlyPools, final String dbName,
                              final String dbVersion) throws IOException {
        // Each command line in the file names this same config folder through `--config`.
        final String configFolder = cmdOptions.get("config");

        // The folder is asked for before the file is opened, and the timestamped file name is made
        // inside it.
        final String folder = scriptFolderPrompt();

        // create the script file
        File file = scriptFile(folder);
        // try-with-resources closes, and therefore flushes, the buffered stream before the
        // completion message at the end is logged. A folder that does not exist makes
        // `FileOutputStream` throw `FileNotFoundException`.
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {

            log.info(InstallCommandLineMessages.get("MSG_GENERATING_UPGRADE_SCRIPT"));
            // create the header
            scriptHeader(bos);

            // This records whether a bequeath section was written, so that a blank line separates
            // it from the db-only section that follows.
            boolean includeExtraNewLine = false;
            if (bequeathPools != null && !bequeathPools.isEmpty()) {

                scriptBequeathSubHeader(bos, dbName, dbVersion);

                for (String poolName : bequeathPools) {
                    // The key `generate.script` can be among the pool names, as they are taken
                    // from the keys of the incoming map. It is not a pool, so no command is
                    // written for it.
                    if (!"generate.script".equals(poolName)) {

                        installCmdBequeathOption(bos, configFolder, poolName);
                    }
                }
                // add an extra new line if additional pools to process
                includeExtraNewLine = true;
            }

            // This section is written only when at least one pool needs the db-only form. If both
            // sets are empty, the file holds only the main header.
            if (dbOnlyPools != null && !dbOnlyPools.isEmpty()) {
                subHeaderInstallDbOnly(bos, includeExtraNewLine);

                for (String poolName : dbOnlyPools) {
                    if (!"generate.script".equals(poolName)) {

                        installCmdDbOnlyOption(bos, configFolder, poolName);
                    }
                }
            }
        }

        log.info(NEW_LINE + InstallCommandLineMessages.format("MSG_GENERATE_UPGRADE_COMPLETED", file.getAbsolutePath()));
    }

    private void generate(final oracle.dbtools.common.SecureConfiguration dbPoolMap)
                                                                                      throws InstallerException,
                                                                                      IOException {
        // get the config home
        final String configLoc = cmdOptions.get("config");
        // The config folder comes from the global options and is the root under which the settings
        // files of `globalSpecificSettings` and `poolSpecificSettings` are resolved.
        Path configPath = Paths.get(configLoc);

        if (configPath == null) {
            throw new InstallerException("Error the config path does not exist.");
        }

        // Maps pool name to the service name found in its connection details. Only pools with a
        // non-empty name are added.
        final ConfigurationMap.Builder serviceNamesMap = ConfigurationMap.builder();
        // Maps every pool name to its connection details, so that `generateScript` can later read
        // each pool's host name.
        final ImmutableMap.Builder<String, oracle.dbtools.common.SecureConfiguration> pools = Immutables.maps()
                                                                                                         .builder();

        // The global settings are read once and merged into each pool's own settings inside the
        // loop.
        final oracle.dbtools.common.SecureConfiguration globalMap = globalSpecificSettings(configPath);
        for (String poolName : dbPoolMap.toMap().keySet()) {

            // Reads `databases/<pool>/pool.xml` under the config folder. A pool folder without
            // that file surfaces as the `IOException` of `ConfigurationMap.read`.
            oracle.dbtools.common.SecureConfiguration poolMap = poolSpecificSettings(configPath, poolName);

            // Global entries are added first and pool entries second. See `mergeSettings`.
            oracle.dbtools.common.SecureConfiguration combinedConf = mergeSettings(globalMap, poolMap);

            // get the connection details
            final oracle.dbtools.common.SecureConfiguration connInfo = InteractiveConnectionDetails.getConnectionInfo(combinedConf);

            // Connection details are kept even for pools without a service name, because every
            // pool still needs a command in the script.
            pools.add(poolName, connInfo);

            // retrieve the service name
            final String serviceName = connInfo.containsKey("db.servicename")
                ? connInfo.get("db.servicename")
                : connInfo.containsKey("db.sid") ? connInfo.get("db.sid")
                    : connInfo.containsKey("tns.servicename") ? connInfo.get("tns.servicename")
                        : connInfo.containsKey("tns.sid") ? connInfo.get("tns.sid")
                            : connInfo.containsKey("customUrl.servicename")
                                ? connInfo.get("customUrl.servicename")
                                : connInfo.containsKey("customUrl.sid") ? connInfo.get("customUrl.sid") : null;

            // check if there was a service name
            if (!NullOrEmpty.nullOrEmpty(serviceName)) {
                // The first key present wins, in the order `db.servicename`, `db.sid`,
                // `tns.servicename`, `tns.sid`, `customUrl.servicename`, `customUrl.sid`. For
                // example, details holding only `tns.sid=ORCL` give `ORCL`. A present but empty
                // key stops the search, and that pool then gets no entry here.
                serviceNamesMap.add(poolName, serviceName);
            }
        }

        final oracle.dbtools.common.SecureConfiguration poolServiceNamesMap = serviceNamesMap.build();
        final Map<String, oracle.dbtools.common.SecureConfiguration> poolsConnInfoMap = pools.build();
        InstallUtils.lookValues(log, poolServiceNamesMap, "generate poolServiceNamesMap:");

        // Copying into a set collapses pools that share one service name, so each name is checked
        // once against the database.
        final Set<TextOrTextSecret> serviceNames = new HashSet<>(poolServiceNamesMap.toMap().values());
        // Any null value is dropped, so the emptiness test below counts only real service names.
        serviceNames.remove(null);

        // check if there were any service names from the connection details contained in pool.xml.
        if (!serviceNames.isEmpty()) {
            // At least one service name exists, so a bequeath connection is tried to see which
            // pools can use one.
            generateScript(poolServiceNamesMap, poolsConnInfoMap);
        } else {
            // create a db only script
            createDbOnlyScript(dbPoolMap.toMap().keySet());
        }
    } // generate

    // connect to the database and generate the output.
    private void generateScript(final oracle.dbtools.common.SecureConfiguration poolServiceNamesMap,
                                final Map<String, oracle.dbtools.common.SecureConfiguration> poolsConnInfoMap)
                                                                                                              throws InstallerException,
                                                                                                              IOException {
        // Every pool lands in exactly one of these two sets. Pools not confirmed for bequeath go
        // into the db-only set.
        final ImmutableSet.Builder<String> bequeathPools = Immutables.sets().builder();
        final ImmutableSet.Builder<String> dbOnlyPools = Immutables.sets().builder();

        // Stays null when the connection fails, when the release is 19 or lower, or when the
        // database facts cannot be read. Any of these sends the method to the db-only script
        // below.
        oracle.dbtools.common.SecureConfiguration availServiceNamesMap = null;
        oracle.dbtools.common.SecureConfiguration dbInfoMap = null;

        //@formatter:off
        try (Connection conn = oracle.dbtools.installer.conn.BequeathConnect.builder(log)
                                                                             .build()
                                                                             .getBequeathConnection();
            ) {//@formatter:on

            // A null connection is only logged, leaving the service name map null.
            if (conn != null) {
                try {
                    // An `InstallerException` from here, such as a root container login that is
                    // not `SYS` with `SYSDBA`, is rethrown. The outer catch receives it, logs it
                    // at fine level, and the method goes on to build a db-only script.
                    dbInfoMap = getDatabaseInfo(conn);

                    // The database facts are still kept for logging when the release is too old
                    // for bequeath, but the `cdb_services` query is then skipped.
                    final boolean includeBeqOption = !skipBequeathOption(dbInfoMap);

                    InstallUtils.lookValues(log, dbInfoMap, "generateScript dbInfoMap:");

                    if (includeBeqOption) {
                        // verify the service names used by the pools
                        availServiceNamesMap = getAvailableServiceNames(conn, poolServiceNamesMap);
                    }
                } catch (InstallerException e) {
                    throw e;
                }
            } else {
                // bequeath connect failed
                log.fine(SetupMessages.format("ERR_BEQUEATH_CONN_FAILED", "The connection is null"));
            }
        } catch (Exception e) {
            // Connection and query failures are logged at fine level only. They are not reported
            // to the caller, and the db-only path below handles them.
            log.fine("Cannot do a bequeath connection. Reason: " + e.getLocalizedMessage());
        }

        // If services names were found then continue to generate the bequeath script and the database only script, 
        // otherwise generate a database only install script.
        if (availServiceNamesMap != null && !availServiceNamesMap.isEmpty()) {
            InstallUtils.lookValues(log, availServiceNamesMap, "generateScript availServiceNamesMap:");

            final String dbProduct = dbInfoMap.get(DATABASE_PRODUCT);
            final String dbFullVer = dbInfoMap.get(DATABASE_FULL_VERSION);
            final String dbHostName = dbInfoMap.get(SERVER_HOST);
            final String dbIpAddress = dbInfoMap.get(SERVER_IP_ADDR);

            for (String poolName : poolsConnInfoMap.keySet()) {
                // The keys here are pool names. A pool whose service name was empty or missing has
                // no entry and falls to the db-only branch.
                String srvcName = poolServiceNamesMap.get(poolName);
                // Pools with no service name in poolServiceNamesMap get a db-only command.
                if (srvcName != null) {
                    // Upper-casing matches the keys of `availServiceNamesMap`, which
                    // `getAvailableServiceNames` stores upper-cased. Pool `orclpdb` therefore
                    // matches `cdb_services` row `ORCLPDB`.
                    srvcName = srvcName.toUpperCase();
                    if (availServiceNamesMap.containsKey(srvcName)) {
                        final oracle.dbtools.common.SecureConfiguration connParams = poolsConnInfoMap.get(poolName);
                        // The pool's own host name is pulled from its stored connection details,
                        // so it can be compared with the host the bequeath session reported.
                        final oracle.dbtools.common.SecureConfiguration connDetails = InteractiveConnectionDetails.extractHostPortServicename(connParams);

                        final String hostName = connDetails.get("db.hostname");

                        // verify the database host name and the host names match
                        if (verifyhostname(dbHostName, dbIpAddress, hostName)) {
                            // Service found and host matching: this pool gets an `ords ... install
                            // --bequeath-connect --db-only` line.
                            bequeathPools.add(poolName);
                        } else {
                            dbOnlyPools.add(poolName);
                        }
                    } else {
                        // The pool's service is not offered by this container database, so it
                        // needs a normal admin-user install.
                        dbOnlyPools.add(poolName);
                    }
                } else {
                    dbOnlyPools.add(poolName);
                }
            }

            // The product and full version fill the bequeath sub-header. `createScript` names
            // these parameters `dbName` and `dbVersion`.
            createScript(bequeathPools.build(), dbOnlyPools.build(), dbProduct, dbFullVer);
        } else {
            // No matching services, or no usable connection, so every pool gets the admin-user,
            // db-only form.
            createDbOnlyScript(poolsConnInfoMap.keySet());
        }
    } // generateScript 

    // check if the bequeath option should be used
    private boolean skipBequeathOption(final oracle.dbtools.common.SecureConfiguration params) {
        // `db.release.year` holds the integer from `sys.dbms_db_version.version`, which
        // `getDatabaseInfo` stores. A missing key counts as 0, so it also leads to skipping. For
        // example, 19 gives `true` (skip) and 21 gives `false` (use bequeath).
        int dbVer = params.get("db.release.year") != null ? Integer.parseInt(params.get("db.release.year")) : 0;

        // if the db version is 19 or lower then do not use the bequeath option.
        if (dbVer <= 19) {
            return true;
        }

        return false;
    }

    // verify that the database host name matches the host name used by the ORDS pool
    private boolean verifyhostname(final String dbHostName, final String dbIpAddress,
                                   final String hostName) {
        return InteractiveConnectionDetails.verifyhostname(dbHostName, dbIpAddress, hostName);
    }

    /**
     * Asks the connected container database which of the pools' service names it offers, and
     * returns a map from upper-cased network name to PDB name. A SQL failure is only logged, and
     * whatever rows were read before it are returned, possibly none.
     */
    private oracle.dbtools.common.SecureConfiguration getAvailableServiceNames(final Connection conn,
                                                                               final oracle.dbtools.common.SecureConfiguration poolServiceNamesMap) {

        final ConfigurationMap.Builder serviceNamesMap = ConfigurationMap.builder();

        // Using distinct names keeps the number of bind markers equal to the number of `setString`
        // calls below.
        final Set<TextOrTextSecret> serviceNames = new HashSet<>(poolServiceNamesMap.toMap().values());
        serviceNames.remove(null);

        // One marker per name, so three names give `(?,?,?)`. The caller only gets here with at
        // least one name, so the list is never empty.
        final String bindsCommaDelimited = String.join(COMMA, Collections.nCopies(serviceNames.size(), BIND_VAR));
        final String sql = SELECT_SERVICE_NAMES + "(" + bindsCommaDelimited + ")";

        try (PreparedStatement stmt = conn.prepareStatement(sql)) {

            int i = 1;
            for (TextOrTextSecret servicename : serviceNames) {
                if (servicename != null) {
                    // The bound value is upper-cased and the query upper-cases `network_name`, so
                    // service names match regardless of case.
                    stmt.setString(i++, servicename.getText().toUpperCase());
                }
            }

            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    final String srvcName = rs.getString("network_name");

                    if (srvcName != null) {
                        final String pdb = rs.getString("pdb");

                        // The key is upper-cased to match the lookup in `generateScript`. A name
                        // listed under several PDBs is added once per row.
                        serviceNamesMap.add(srvcName.toUpperCase(), pdb);
                    }
                } // while (rs.next()
            }
        } catch (SQLException e) {
            log.info("Error occurred trying to get service names from table cdb_services.");
        } // try (PreparedStatement

        return serviceNamesMap.build();
    } // getAvailableServiceNames

    /**
     * Runs the `GET_DB_INFO` block once and collects container, user, version, host and product
     * facts into a map. When the session is in the root container of release 12 or later, it
     * refuses unless the user is `SYS` with the `SYSDBA` privilege. Every SQL error is wrapped in
     * `InstallerException`.
     */
    private oracle.dbtools.common.SecureConfiguration getDatabaseInfo(final Connection conn) throws Exception {
        final ConfigurationMap.Builder dbInfoMap = ConfigurationMap.builder();

        try (CallableStatement callStmt = conn.prepareCall(GET_DB_INFO)) {

            // The parameter indexes follow the order of the `?` assignments in the block: 1
            // container id, 2 container name, 3 root flag, 4 session user, 5 release number, 6
            // `SYSDBA` flag, 7 database name, 8 server host, 9 IP address, 10 product, 11 full
            // version.
            callStmt.registerOutParameter(1, java.sql.Types.INTEGER);
            callStmt.registerOutParameter(2, java.sql.Types.VARCHAR);
            callStmt.registerOutParameter(3, java.sql.Types.VARCHAR);
            callStmt.registerOutParameter(4, java.sql.Types.VARCHAR);
            callStmt.registerOutParameter(5, java.sql.Types.INTEGER);
            callStmt.registerOutParameter(6, java.sql.Types.VARCHAR);
            callStmt.registerOutParameter(7, java.sql.Types.VARCHAR);
            callStmt.registerOutParameter(8, java.sql.Types.VARCHAR);
            callStmt.registerOutParameter(9, java.sql.Types.VARCHAR);
            callStmt.registerOutParameter(10, java.sql.Types.VARCHAR);
            callStmt.registerOutParameter(11, java.sql.Types.VARCHAR);

            callStmt.execute();

            int conId = callStmt.getInt(1);
            String conName = callStmt.getString(2);
            String isRootStr = callStmt.getString(3);
            String sessUser = callStmt.getString(4);
            int dbVersion = callStmt.getInt(5);
            // `Boolean.parseBoolean` is true only for the text `true`, ignoring case, which is
            // what the block writes once it has counted the `SYSDBA` privilege.
            boolean isSysDba = Boolean.parseBoolean(callStmt.getString(6));
            String databaseName = callStmt.getString(7);
            String hostName = callStmt.getString(8);
            String ipAddress = callStmt.getString(9);
            String dbProduct = callStmt.getString(10);
            String dbFullVersion = callStmt.getString(11);

            // container checks only apply to 12 and above
            if (dbVersion >= 12) {
                final boolean isRoot = Boolean.parseBoolean(isRootStr);

                if (isRoot) {
                    // fail if not connected as SYS AS SYSDBA
                    if (!"SYS".equalsIgnoreCase(sessUser.toUpperCase()) || !isSysDba) {
                        String msg = SetupMessages.getString("INFO_CDB_SYS_LOGIN") + "\n";
                        throw new InstallerException(msg);
                    } else {
                        log.fine("Connected to Root: SYS AS SYSDBA");
                    }
                }

            }

            // The release number is stored twice. `db.release.year` is the key that
            // `skipBequeathOption` reads.
            dbInfoMap.add(CON_NAME, conName).add(DATABASE_NAME, databaseName).add(DATABASE_PRODUCT, dbProduct)
                     .add(DATABASE_FULL_VERSION, dbFullVersion).add(IS_ROOT, isRootStr).add("container.sessionUser", sessUser)
                     .add(DATABASE_VERSION, String.valueOf(dbVersion)).add("db.release.year", String.valueOf(dbVersion))
                     .add(SERVER_HOST, hostName).add(SERVER_IP_ADDR, ipAddress);

            log.fine("verifyDbInfo(), isRootStr=" + isRootStr + " conId=" + conId + " conName=" + conName +
                     " sessUser=" + sessUser + " hostname=" + hostName + " ipAddress=" + ipAddress + " dbVersion=" +
                     dbVersion + " dbProduct=" + dbProduct + " dbFullVersion=" + dbFullVersion);
        } catch (SQLException se) {
            // Wrapping keeps SQL failures on the `InstallerException` path, which `generateScript`
            // rethrows to its outer catch.
            throw new InstallerException(se);
        } //try(CallableStatement callStmt

        return dbInfoMap.build();
    } // getDatabaseInfo

    // merge the global settings with the pool specific settings
    private oracle.dbtools.common.SecureConfiguration mergeSettings(final oracle.dbtools.common.SecureConfiguration globalMap,
                                                                    final oracle.dbtools.common.SecureConfiguration poolMap) {
        // Global entries are added first and the pool's entries after them, so both sets reach
        // `InteractiveConnectionDetails.getConnectionInfo` in one map.
        return ConfigurationMap.builder().add(globalMap).add(poolMap).build();
    }

    // get the configured settings from the global settings.xml file.
    private oracle.dbtools.common.SecureConfiguration globalSpecificSettings(final Path configPath) throws IOException {
        // Resolves `global/settings.xml` under the config folder. The file is read once per run in
        // `generate`.
        final Path globalFile = configPath.resolve("global").resolve("settings.xml");
        return oracle.dbtools.conf.ConfigurationMap.read(globalFile);
    }

    // get the configured settings from the pool.xml file for the pool.
    private oracle.dbtools.common.SecureConfiguration poolSpecificSettings(final Path configPath,
                                                                           final String poolName) throws IOException {
        // For config folder `conf` and pool `sales`, this reads `conf/databases/sales/pool.xml`.
        final Path poolFile = configPath.resolve("databases").resolve(poolName).resolve("pool.xml");
        return oracle.dbtools.conf.ConfigurationMap.read(poolFile);
    }

    // writes the install command using the bequeath connection
    private void installCmdBequeathOption(final BufferedOutputStream bos, final String configFolder,
                                          final String dbPool) throws IOException {
        // Produces, for example, `ords --config conf install --db-pool sales --bequeath-connect
        // --db-only`. No admin user or password is needed, because the bequeath connection logs in
        // locally.
        final StringBuilder sb = new StringBuilder(100);

        sb.append(ORDS_CLI).append(SPACE).append(DOUBLE_DASH).append("config").append(SPACE)
          .append(configFolder).append(SPACE).append("install").append(SPACE);
        // The `default` pool is the CLI's implied pool, so no `--db-pool` option is written for
        // it.
        if (!DEFAULT.equals(dbPool)) {
            sb.append(DOUBLE_DASH).append("db-pool").append(SPACE).append(dbPool).append(SPACE);
        }
        sb.append(DOUBLE_DASH).append("bequeath-connect").append(SPACE).append(DOUBLE_DASH).append("db-only")
          .append(NEW_LINE);

        final String install = sb.toString();

        bos.write(install.getBytes(UTF_8));
    } // installCmdBequeathOption

    // writes the database only install command
    private void installCmdDbOnlyOption(final BufferedOutputStream bos, final String configFolder, final String dbPool)
                                                                                                                       throws UnsupportedEncodingException,
                                                                                                                       IOException {
        // Produces, for example, `ords --config conf install --db-pool sales --admin-user
        // <username> --db-only --password-stdin < < file>`, which the user edits before running.
        final StringBuilder sb = new StringBuilder(100);

        sb.append(ORDS_CLI).append(SPACE).append(DOUBLE_DASH).append("config").append(SPACE)
          .append(configFolder).append(SPACE).append("install").append(SPACE);
        if (!DEFAULT.equals(dbPool)) {
            sb.append(DOUBLE_DASH).append("db-pool").append(SPACE).append(dbPool).append(SPACE);
        }
        // `<username>` and `< file>` are literal placeholders. With `--password-stdin`, the
        // password is read from a file redirected into the command.
        sb.append(DOUBLE_DASH).append("admin-user").append(SPACE).append("<username>").append(SPACE)
          .append(DOUBLE_DASH).append("db-only").append(SPACE).append(DOUBLE_DASH).append("password-stdin")
          .append(SPACE).append("<").append(SPACE).append("< file>").append(NEW_LINE);

        final String cmd = sb.toString();

        bos.write(cmd.getBytes(UTF_8));

    } // installCmdDbOnlyOption

    /**
     * Rebuilds one install command from a recorded set of install parameters. Its connection
     * option depends on the recorded connection type, and the feature options and standalone
     * `config set` lines are included only when the run was not db-only.
     */
    private void installCmd(final BufferedOutputStream bos,
                            final oracle.dbtools.common.SecureConfiguration installParams,
                            final boolean includeStandalone) throws IOException {

        InstallUtils.lookValues(log, installParams, "installCmd, installParams");

        // The connection details are derived from the install parameters. Their
        // `db.connectionType` picks both the sub-header and the connection option form.
        final oracle.dbtools.common.SecureConfiguration connInfo = InteractiveConnectionDetails.connectionInfo(installParams);

        final String dbConnType = connInfo.get("db.connectionType");
        subHeaderInstallCmd(bos, dbConnType);

        final String configFolder = installParams.get("config");
        final String dbPool = installParams.get("db-pool");
        // `basic`, `tns` and `customurl` each have their own option builder. Any other type, or a
        // null one, contributes an empty string.
        final String connOption = ("basic".equals(dbConnType)) ? basicConnOption(connInfo)
                                                               : ("tns".equals(dbConnType)) ? tnsConnOption(connInfo)
                                                                                            : ("customurl".equals(dbConnType))
                                                                                                ? customUrlConnOption(connInfo)
                                                                                                : "";

        // Only the presence of the `db-only` key counts, whatever its value.
        final boolean dbOnly = installParams.containsKey("db-only");

        String additionalFeatures = null;
        String standaloneSettings = null;
        // A db-only install sets up no features or standalone server settings, so neither group is
        // written for it.
        if (!dbOnly) {
            additionalFeatures = featuresOption(installParams);
            standaloneSettings = includeStandalone ? standaloneOptions(installParams) : null;
        }

        final StringBuilder sb = new StringBuilder(100);

        sb.append(ORDS_CLI).append(SPACE).append(DOUBLE_DASH).append("config").append(SPACE)
          .append(configFolder).append(SPACE).append("install").append(SPACE);
        if (!DEFAULT.equals(dbPool)) {
            sb.append(DOUBLE_DASH).append("db-pool").append(SPACE).append(dbPool).append(SPACE);
        }
        sb.append(DOUBLE_DASH).append("admin-user").append(SPACE).append("<username>").append(SPACE);
        sb.append(connOption).append(SPACE);

        if (additionalFeatures != null) {
            sb.append(additionalFeatures).append(SPACE);
        }

        if (dbOnly) {
            sb.append(DOUBLE_DASH).append("db-only").append(SPACE);
        }
        // The `config set` lines for standalone settings are appended after this line, each on its
        // own line.
        sb.append(DOUBLE_DASH).append("password-stdin").append(SPACE).append("<").append(SPACE)
          .append("< file>").append(NEW_LINE);

        if ((standaloneSettings != null && includeStandalone)) {
            sb.append(standaloneSettings);
        }

        final String cmd = sb.toString();

        bos.write(cmd.getBytes(UTF_8));
    } // installCmd

    /**
     * Writes the host and port options, then a service name when one exists, otherwise a SID when
     * one exists. With neither, only host and port remain. Every option ends with a space for the
     * caller's concatenation.
     */
    private String basicConnOption(final oracle.dbtools.common.SecureConfiguration connInfo) throws IOException {

        final String host = connInfo.get("db.hostname");
        final String port = connInfo.get("db.port");
        final String serviceName = connInfo.get("db.servicename");
        final String sid = connInfo.get("db.sid");

        final StringBuilder sb = new StringBuilder(100);

        sb.append(DOUBLE_DASH).append("db-hostname").append(SPACE).append(host).append(SPACE).append(DOUBLE_DASH)
          .append("db-port").append(SPACE).append(port).append(SPACE);

        if (serviceName != null) {
            sb.append(DOUBLE_DASH).append("db-servicename").append(SPACE).append(serviceName).append(SPACE);
        } else {
            if (sid != null) {
                sb.append(DOUBLE_DASH).append("db-sid").append(SPACE).append(sid).append(SPACE);
            }
        }

        return sb.toString();
    } // basicConnOption

    private String tnsConnOption(final oracle.dbtools.common.SecureConfiguration connInfo) throws IOException {

        // The TNS form names the directory holding the TNS names file and the alias to look up in
        // it.
        final String tnsAlias = connInfo.get("db.tnsAliasName");

        final String tnsDir = connInfo.get("db.tnsDirectory");

        final StringBuilder sb = new StringBuilder(50);

        sb.append(DOUBLE_DASH).append("db-tns-dir").append(SPACE).append(tnsDir).append(SPACE)
          .append(DOUBLE_DASH).append("db-tns-alias").append(SPACE).append(tnsAlias).append(SPACE);

        return sb.toString();
    } // tnsConnOption

    private String customUrlConnOption(final oracle.dbtools.common.SecureConfiguration connInfo) {

        // The whole custom JDBC URL goes on the command line as one argument.
        final String customUrl = connInfo.get("db.customURL");

        final StringBuilder sb = new StringBuilder(50);

        sb.append(DOUBLE_DASH).append("db-custom-url").append(SPACE).append(customUrl).append(SPACE);

        return sb.toString();
    } // customUrlConnOption

    private void subHeaderInstallCmd(final BufferedOutputStream bos, final String connType) throws IOException {
        // Each connection type has its own sub-header message. An unknown or null type uses the
        // generic install sub-header.
        final String msgId =
                           ("basic".equals(connType)) ? "SUBHDR_GENERATE_BASIC"
                                                      : ("tns".equals(connType)) ? "SUBHDR_GENERATE_TNS"
                                                                                 : ("customurl".equals(connType))
                                                                                     ? "SUBHDR_GENERATE_CUSTOMURL"
                                                                                     : "SUBHDR_GENERATE_INSTALL";
        final String subHeader = InstallCommandLineMessages.get(msgId);
        final StringBuilder sb = new StringBuilder(100);

        // The sub-header starts with a blank line to separate it from earlier output, and is
        // framed by dash comment lines.
        sb.append(NEW_LINE).append(COMMENT_HEADER_DASHES).append(NEW_LINE).append(COMMENT).append(SPACE)
          .append(subHeader).append(NEW_LINE).append(COMMENT_HEADER_DASHES).append(NEW_LINE).append(NEW_LINE);

        final String hdr = sb.toString();
        bos.write(hdr.getBytes(UTF_8));
    }

    private File scriptFile(final String folder) {
        // `SSSSS` writes the first five digits of the fraction of a second, so runs made at
        // different moments get different file names. The name has no extension.
        final DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd_HHmmss_SSSSS");
        final LocalDateTime localDateTime = LocalDateTime.ofInstant(Instant.now(), ZoneId.systemDefault());

        // The file is created directly inside the chosen folder under this name prefix.
        final String logFileName = "ords_upgrade_db_pools_" + dtf.format(localDateTime);
        final Path logFldrPath = Paths.get(folder);
        final Path logPath = logFldrPath.resolve(logFileName);
        final File logFile = logPath.toFile();

        return logFile;
    }

    private String scriptFolderPrompt() throws IOException {

        // The default answer is `./scripts`, normalised and made absolute against the current
        // working directory.
        final String defaultScriptFolder = Paths.get(".", DEFAULT_SCRIPT_FOLDER_NAME)
                                                .normalize()
                                                .toAbsolutePath()
                                                .toString();

        // The answer is returned in a map under the `script.folder` key, which is read back below.
        final oracle.dbtools.common.SecureConfiguration scriptFolderMap = promptFolder(console, log, SCRIPT_FOLDER_PROMPT,
                                                                                       defaultScriptFolder, "script.folder",
                                                                                       true);

        return scriptFolderMap.get("script.folder");
    }

    private void scriptBequeathSubHeader(final BufferedOutputStream bos, final String dbProduct,
                                         final String dbFullVer) throws IOException {

        // The product and full version come from the bequeath session, so the section header names
        // the database that these commands will upgrade.
        final String dbProd = InstallerMessages.format("LOG_HDR1_DBPROD", dbProduct);

        final String dbVer = InstallerMessages.format("LOG_HDR1_VER", dbFullVer);

        final String subHdrDbPoolConfig = InstallCommandLineMessages.get("SUBHDR_GENERATE_BEQUEATH");

        final StringBuilder sb = new StringBuilder(100);

        sb.append(COMMENT_HEADER_DASHES).append(NEW_LINE).append(COMMENT).append(SPACE).append(dbProd).append(NEW_LINE)
          .append(COMMENT).append(SPACE).append(dbVer).append(NEW_LINE).append(COMMENT).append(SPACE)
          .append(subHdrDbPoolConfig).append(NEW_LINE).append(COMMENT_HEADER_DASHES).append(NEW_LINE).append(NEW_LINE);

        final String hdr = sb.toString();
        bos.write(hdr.getBytes(UTF_8));

    } // scriptBequeathSubHeader

    /**
     * Writes the framed heading of the db-only section. `includeExtraNewLine` adds a leading blank
     * line when a bequeath section comes before it in the same file.
     */
    private void subHeaderInstallDbOnly(final BufferedOutputStream bos,
                                        final boolean includeExtraNewLine) throws IOException {

        final String subHdrDbPoolConfig = InstallCommandLineMessages.get("SUBHDR_GENERATE_DBONLY");

        final StringBuilder sb = new StringBuilder(100);

        if (includeExtraNewLine) {
            sb.append("\n");
        }
        sb.append(COMMENT_HEADER_DASHES).append(NEW_LINE).append(COMMENT).append(SPACE).append(subHdrDbPoolConfig)
          .append(NEW_LINE).append(COMMENT_HEADER_DASHES).append(NEW_LINE).append(NEW_LINE);

        final String hdr = sb.toString();
        bos.write(hdr.getBytes(UTF_8));
    }

    // writes the script header
    private void scriptHeader(final BufferedOutputStream bos) throws IOException {

        // The header records when the script was generated, in the local time zone.
        final DateTimeFormatter dtf = DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm:ss");
        final LocalDateTime localDateTime = LocalDateTime.ofInstant(Instant.now(), ZoneId.systemDefault());
        final String dateStr = InstallerMessages.format("LOG_HDR1_DATE", dtf.format(localDateTime));

        // The release line shows the running ORDS version, from `Version.INSTANCE`.
        final String prodRel = InstallerMessages.format("LOG_HDR1_REL", "Oracle REST Data Services", Version.INSTANCE.getVersion());

        final String type = InstallCommandLineMessages.format("HDR_TYPE_UPGRADE",
                                                              InstallCommandLineMessages.get("HDR_GENERATE_SCRIPT"));

        final StringBuilder sb = new StringBuilder(100);
        sb.append(COMMENT_HEADER_DASHES).append(NEW_LINE).append(COMMENT).append(SPACE).append(dateStr).append(NEW_LINE)
          .append(COMMENT).append(SPACE).append(prodRel).append(NEW_LINE).append(COMMENT).append(SPACE).append(type)
          .append(NEW_LINE).append(COMMENT_HEADER_DASHES).append(NEW_LINE).append(NEW_LINE);

        final String hdr = sb.toString();
        bos.write(hdr.getBytes(UTF_8));
    }

    // builds the feature options of the install command
    private String featuresOption(final oracle.dbtools.common.SecureConfiguration paramsMap) {

        // Each missing setting defaults to the text `false`. Present values are copied as they
        // are, so `TRUE` is written unchanged but does not count as enabled in the shortcut below.
        String sdwFeature = (paramsMap.get("feature.sdw") != null) ? paramsMap.get("feature.sdw") : "false";
        String dbAPI = (paramsMap.get("database.api.enabled") != null) ? paramsMap.get("database.api.enabled") : "false";
        String restEnabledSQLActive = (paramsMap.get("restEnabledSql.active") != null)
            ? paramsMap.get("restEnabledSql.active")
            : "false";

        final StringBuilder sb = new StringBuilder(50);

        // if all three features are enabled only the sdw option is written
        if ("true".equals(sdwFeature) && "true".equals(dbAPI) && "true".equals(restEnabledSQLActive)) {
            sb.append(DOUBLE_DASH).append(FEATURE_SDW).append(SPACE).append("true").append(SPACE);
        } else {
            sb.append(DOUBLE_DASH).append(FEATURE_SDW).append(SPACE).append(sdwFeature).append(SPACE).append(DOUBLE_DASH)
              .append(FEATURE_DB_API).append(SPACE).append(dbAPI).append(SPACE).append(DOUBLE_DASH)
              .append(FEATURE_RESTENABLE_SQL).append(SPACE).append(restEnabledSQLActive).append(SPACE);
        }

        return sb.toString();
    }

    // builds the config set commands for the standalone settings
    private String standaloneOptions(final oracle.dbtools.common.SecureConfiguration paramsMap) {

        final StringBuilder sb = new StringBuilder(200);

        final String configFolder = paramsMap.get("config");

        final String httpsProtocol = paramsMap.get("standalone.https.port");
        final String httpProtocol = paramsMap.get("standalone.http.port");

        // An HTTPS port takes precedence. When it is set, no HTTP port line is written even if an
        // HTTP port is recorded.
        if (httpsProtocol != null) {
            sb.append(configSetCmd(configFolder, "standalone.https.port", httpsProtocol));

            final String certPath = paramsMap.get("standalone.https.cert");

            final String certPathKey = paramsMap.get("standalone.https.cert.key");

            // The certificate and its key are written only as a pair. Otherwise a recorded HTTPS
            // host is written instead.
            if (certPath != null && certPathKey != null) {

                sb.append(configSetCmd(configFolder, "standalone.https.cert", certPath));

                sb.append(configSetCmd(configFolder, "standalone.https.cert.key", certPathKey));

            } else {
                String standaloneSslHost = paramsMap.get("standalone.https.host");
                if (standaloneSslHost != null) {
                    sb.append(configSetCmd(configFolder, "standalone.https.host", standaloneSslHost));
                }
            }
        } else {
            if (httpProtocol != null) {
                sb.append(configSetCmd(configFolder, "standalone.http.port", httpProtocol));
            }
        }

        // These three static and document-root settings are checked independently of the port
        // choice, and each is written only when present.
        final String standaloneImagePath = paramsMap.get("standalone.static.path");
        if (standaloneImagePath != null) {
            sb.append(configSetCmd(configFolder, "standalone.static.path", standaloneImagePath));
        }

        final String standaloneContextPath = paramsMap.get("standalone.static.context.path");
        if (standaloneContextPath != null) {
            sb.append(configSetCmd(configFolder, "standalone.static.context.path", standaloneContextPath));
        }

        final String standaloneDocRoot = paramsMap.get("standalone.doc.root");
        if (standaloneDocRoot != null) {
            sb.append(configSetCmd(configFolder, "standalone.doc.root", standaloneDocRoot));
        }

        return sb.toString();
    }

    private String configSetCmd(final String configFolder, final String setting, final String value) {
        // A null pool makes the set command apply without a `--db-pool` option.
        return configSetCmd(configFolder, null /* dbPool */, setting, value);
    }

    // builds an "ords config set" command line
    private String configSetCmd(final String configFolder, final String dbPool, final String setting,
                                final String value) {

        final StringBuilder sb = new StringBuilder(50);

        sb.append(ORDS_CLI).append(SPACE).append(DOUBLE_DASH).append("config").append(SPACE)
          .append(configFolder).append(SPACE).append(CONFIG_COMMAND).append(SPACE);
        // With a pool other than `default`, `--db-pool` goes between `config` and `set`. For
        // example, `("conf", null, "standalone.http.port", "8080")` gives `ords --config conf
        // config set standalone.http.port 8080`.
        if (dbPool != null) {
            if (!DEFAULT.equals(dbPool)) {
                sb.append(DOUBLE_DASH).append("db-pool").append(SPACE).append(dbPool).append(SPACE);
            }
        }
        sb.append(SET_SUBCOMMAND).append(SPACE);

        sb.append(setting).append(SPACE).append(value).append(NEW_LINE);
        return sb.toString();
    }

    public static Builder builder(final oracle.dbtools.cmdline.io.CommandConsole console,
                                  final oracle.dbtools.plugin.api.logging.Log log) throws IOException {
        // A null console is replaced by one built on the process-wide secrets and system console,
        // so the folder prompt always has a console to read from.
        final oracle.dbtools.cmdline.io.CommandConsole cmdConsole = (console != null) ? console
                                                                                       : oracle.dbtools.cmdline.io.CommandConsole.using(oracle.dbtools.common.secrets.Secrets.getInstance(),
                                                                                                                                        oracle.dbtools.entrypoint.SystemState.getInstance()
                                                                                                                                                                             .console());
        return new GenerateScript.Builder(cmdConsole, log);
    }

    /**
     * Collects the optional command options and install type. `build()` replaces null options with
     * an empty map.
     */
    public static class Builder {
        private oracle.dbtools.common.SecureConfiguration cmdOptions;

        private final oracle.dbtools.cmdline.io.CommandConsole console;
        private oracle.dbtools.installer.api.InstallType installType;
        private final oracle.dbtools.plugin.api.logging.Log log;

        Builder(final oracle.dbtools.cmdline.io.CommandConsole console, final oracle.dbtools.plugin.api.logging.Log log) {
            this.console = console;
            this.log = log;
        }

        public GenerateScript build() {
            if (cmdOptions == null) {
                cmdOptions = ConfigurationMap.empty();
            }

            return new GenerateScript(this.console, this.log, this.cmdOptions, this.installType);
        }

        /**
         * Returns this builder so calls can be chained before `build()`.
         */
        public Builder cmdOptions(final oracle.dbtools.common.SecureConfiguration cmdOptions) {
            this.cmdOptions = cmdOptions;
            return this;
        }

        public Builder installType(final oracle.dbtools.installer.api.InstallType installType) {
            this.installType = installType;
            return this;
        }
    }

    /**
     * Used only by `scriptFolderPrompt`, with its instruction text taken from the
     * `PROMPT_GENERATE_SCRIPT_PATH` message.
     */
    private static final oracle.dbtools.cmdline.Prompt SCRIPT_FOLDER_PROMPT = oracle.dbtools.cmdline.Prompt.builder()
                                                                                                            .instruction(oracle.dbtools.installer.cli.InstallCommandLineMessages.from("PROMPT_GENERATE_SCRIPT_PATH"))
                                                                                                            .build();;

}
