/*
 * Reads what the installer needs about a database, its containers and the state of the product's
 * schema and users in each. A setup calls autoInstallGetParameters or adminGetParameters. These
 * open a connection, merge the details from readDbInfo into the install parameters, and pass both
 * to the subclass's getParameters while the connection is still open. readDbInfo also stores its
 * result in the dbInfo field. The container methods later use that field to choose SQL variants by
 * release, so readDbInfo or getDbinfo must run on the connection first; otherwise they assume
 * release 12. getContainersToProcess lists containers, and containersORDSVersion moves the session
 * into each one and runs INSTALL_INFO_SQL through installInfo. The version helpers then turn
 * schema and product versions into install, upgrade or invalid decisions.
 */
package oracle.dbtools.installer.container;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.Translatables;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.install.VersionFormat;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.installer.config.SetupMessages;
import oracle.dbtools.installer.conn.BequeathConnect;
import oracle.dbtools.installer.conn.UserConnect;
import oracle.dbtools.installer.utils.InstallUtils;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Reads what the installer needs to know about a database and its containers: whether it is a
 * container database, which containers it has and in which open mode, and for each container the
 * state of the product's schema and users. The setups for install, upgrade, repair and uninstall
 * extend this class and receive a connection in {@link #getParameters(Connection, SecureConfiguration)}.
 * <p>
 * Each container's details are kept under these keys: {@code key.conName}, {@code container.id},
 * {@code container.mode}, {@code container.restricted}, {@code container.db.type} (ROOT, PDB or
 * NON-CDB), {@code container.application.root}, {@code container.application.pdb},
 * {@code container.install.type} (NONE, COMMON_USER, commonUser.commonSchema, commonUser.localSchema
 * or localUser.localSchema), {@code container.schema.version} and the others set by
 * {@link #containersORDSVersion(Connection, Map, SecureConfiguration, String, String)}.
 */
public abstract class CdbPdbInfo {

    private static final Log LOG = Log.get(CdbPdbInfo.class);

    private static final String CDB_ROOT = "CDB$ROOT";
    private static final String PDB_SEED = "PDB$SEED";
    /**
     * These open-mode texts are compared with equals against v$containers.open_mode, so they must
     * match the column values exactly, including the space in READ ONLY and READ WRITE.
     */
    private static final String MOUNTED = "MOUNTED";
    private static final String READ_ONLY = "READ ONLY";
    private static final String READ_WRITE = "READ WRITE";
    private static final String DEFAULT_RUNTIME_USER = "ORDS_PUBLIC_USER";
    private static final String SCHEMA = "ORDS_METADATA";
    /**
     * Caps the names joined into container.list.schemas, while container.count.schemas still holds
     * the full count. With 25 registered schemas the count is 25 but only the first 10 names, in
     * alphabetical order, are listed.
     */
    private static final int MAX_LISTED_SCHEMAS = 10;

    /**
     * Has two integer out binds, the major release and the release number within it, which
     * readDbInfo reads with getInt.
     */
    private static final String DB_VERSION_SQL = "begin ? := sys.dbms_db_version.version; ? := sys.dbms_db_version.release; end;";
    private static final String SESSION_SQL = "select sys_context('USERENV','SESSION_USER'), sys_context('USERENV','DB_NAME') from dual";
    /**
     * readDbInfo runs this only when the major release is 12 or later.
     */
    private static final String CDB_SQL = "select sys_context('USERENV','CON_NAME'), cdb from v$database";
    /**
     * The %s is filled with version_full for release 18 and later, else with version. The doubled
     * %% survives String.format as a single % so the LIKE pattern keeps its wildcards.
     */
    private static final String PRODUCT_SQL = "select product, %s from sys.product_component_version where upper(product) like 'ORACLE %%DATABASE%%'";
    /**
     * The %s is either empty or ", application_root, application_pdb". getContainersToProcess
     * reads those two columns only when it has added them here.
     */
    private static final String CONTAINERS_SQL = "select con_id, name, open_mode, restricted%s from v$containers order by con_id";

    /**
     * Reads the product's state in the current container. The first bind is the runtime user, the
     * others are outputs. Dynamic SQL is used for the product's own and for APEX objects, which may
     * be missing.
     */
    private static final String INSTALL_INFO_SQL = "declare\n"
            + "  c_runtime_user constant varchar2(128) := ?;\n"
            + "  l_schema varchar2(128);\n"
            + "  l_schema_common varchar2(3);\n"
            + "  l_runtime_user varchar2(128);\n"
            + "  l_runtime_common varchar2(3);\n"
            + "  l_version varchar2(100);\n"
            + "  l_gateway_user varchar2(128);\n"
            + "  l_apex_release varchar2(100);\n"
            + "  l_apex_public_user varchar2(128);\n"
            + "  l_count_schemas number := 0;\n"
            + "  l_list_schemas varchar2(4000);\n"
            + "  l_perm_tbs varchar2(128);\n"
            + "  l_temp_tbs varchar2(128);\n"
            + "  l_sysaux_tbs varchar2(128);\n"
            + "  l_db_domain varchar2(4000);\n"
            + "begin\n"
            + "  for r in (select username, %s as common from sys.dba_users where username in ('" + SCHEMA + "', c_runtime_user, 'APEX_PUBLIC_USER')) loop\n"
            + "    if r.username = '" + SCHEMA + "' then l_schema := r.username; l_schema_common := r.common;\n"
            + "    elsif r.username = c_runtime_user then l_runtime_user := r.username; l_runtime_common := r.common;\n"
            + "    else l_apex_public_user := r.username;\n"
            + "    end if;\n"
            + "  end loop;\n"
            + "  if l_schema is not null then\n"
            + "    begin\n"
            + "      execute immediate 'select version from " + SCHEMA + ".ords_version where rownum = 1' into l_version;\n"
            + "    exception when others then l_version := null;\n"
            + "    end;\n"
            + "    begin\n"
            + "      execute immediate 'select count(*) from " + SCHEMA + ".ords_schemas' into l_count_schemas;\n"
            + "      execute immediate 'select listagg(parsing_schema, ''|'') within group (order by parsing_schema) from "
            + "(select parsing_schema from " + SCHEMA + ".ords_schemas order by parsing_schema) where rownum <= " + MAX_LISTED_SCHEMAS + "' into l_list_schemas;\n"
            + "    exception when others then l_count_schemas := 0;\n"
            + "    end;\n"
            + "  end if;\n"
            + "  for r in (select client from sys.proxy_users where proxy = c_runtime_user order by decode(client, 'APEX_PUBLIC_USER', 0, 1)) loop\n"
            + "    l_gateway_user := r.client;\n"
            + "    exit;\n"
            + "  end loop;\n"
            + "  begin\n"
            + "    execute immediate 'select version_no from apex_release' into l_apex_release;\n"
            + "  exception when others then l_apex_release := null;\n"
            + "  end;\n"
            + "  for r in (select property_name, property_value from database_properties\n"
            + "            where property_name in ('DEFAULT_PERMANENT_TABLESPACE', 'DEFAULT_TEMP_TABLESPACE')) loop\n"
            + "    if r.property_name = 'DEFAULT_PERMANENT_TABLESPACE' then l_perm_tbs := r.property_value; else l_temp_tbs := r.property_value; end if;\n"
            + "  end loop;\n"
            + "  for r in (select tablespace_name from sys.dba_tablespaces where tablespace_name = 'SYSAUX') loop\n"
            + "    l_sysaux_tbs := r.tablespace_name;\n"
            + "  end loop;\n"
            + "  for r in (select value from v$parameter where lower(name) = 'db_domain') loop\n"
            + "    l_db_domain := r.value;\n"
            + "  end loop;\n"
            + "  ? := l_schema; ? := l_schema_common; ? := l_runtime_user; ? := l_runtime_common; ? := l_version;\n"
            + "  ? := l_gateway_user; ? := l_apex_release; ? := l_apex_public_user; ? := l_count_schemas; ? := l_list_schemas;\n"
            + "  ? := l_perm_tbs; ? := l_temp_tbs; ? := nvl(l_sysaux_tbs, l_perm_tbs); ? := l_db_domain;\n"
            + "end;";

    /** Details of the database the last connection is to, set by getDbinfo */
    private SecureConfiguration dbInfo;

    // =================================================================================
    // Connecting
    // =================================================================================

    /**
     * Reads the parameters from the connection to the database. The subclasses that need a
     * connection override this; by default the install parameters are returned as they are.
     *
     * @param conn          a connection to the database, as the administrator user
     * @param installParams the installation parameters, with the administrator credentials and the
     *                      database details
     * @return the installation parameters
     * @throws Exception if the database cannot be read
     */
    protected SecureConfiguration getParameters(Connection conn, SecureConfiguration installParams) throws Exception {
        // The default returns the parameters unchanged and does not touch the connection.
        // Subclasses that need to query the database override this; the connection is closed by
        // the caller as soon as this returns.
        return installParams;
    }

    /**
     * Connects locally as SYS AS SYSDBA with a bequeath connection and reads the parameters.
     */
    protected SecureConfiguration autoInstallGetParameters(CommandConsole console, Log log, SecureConfiguration installParams)
            throws Exception {
        // Try-with-resources closes the bequeath connection after getParameters returns, so an
        // override must not keep the Connection for later use.
        try (Connection conn = BequeathConnect.builder(log).connectionParameters(installParams).showConnectingMsg(true).build()
                .getBequeathConnection()) {
            // A null connection means the local SYSDBA login did not succeed, and it is reported
            // as an installer error, not a SQL error.
            if (conn == null) {
                throw new InstallerException(SetupMessages.getString("ERR_BEQUEATH_CONN_FAILED"));
            }
            // The merged parameters record SYS_AS_SYSDBA as sys.user and carry the four database
            // details read through this same connection.
            final SecureConfiguration params = ConfigurationMap.builder().add(installParams)
                    .add("sys.user", UserConnect.SYS_AS_SYSDBA).add(databaseDetails(conn)).build();
            return getParameters(conn, params);
        }
    }

    /**
     * Connects as the administrator user and reads the parameters.
     *
     * @param console       the console for prompts and messages
     * @param installParams the installation parameters, holding sys.user and sys.password
     * @param conf          the configuration of the pool to connect with, or null to connect with
     *                      the installation parameters
     * @return the parameters read by {@link #getParameters(Connection, SecureConfiguration)}
     */
    protected SecureConfiguration adminGetParameters(CommandConsole console, SecureConfiguration installParams,
            SecureConfiguration conf) throws Exception {
        // Shows the connecting message and reads every parameter, not only the install ones.
        return adminGetParameters(console, installParams, conf, true, false);
    }

    /**
     * Connects as the administrator user and reads the parameters. In interactive mode a rejected
     * user name or password is prompted for again, twice at most.
     *
     * @param console        the console for prompts and messages
     * @param installParams  the installation parameters, holding sys.user and sys.password
     * @param conf           the configuration of the pool to connect with, or null
     * @param showConnectMsg whether to show which user connects to which database
     * @param installOnly    true when only the install parameters are wanted
     */
    protected SecureConfiguration adminGetParameters(CommandConsole console, SecureConfiguration installParams,
            SecureConfiguration conf, boolean showConnectMsg, boolean installOnly) throws Exception {
        // Only interactive mode may prompt again for rejected credentials; otherwise the first
        // SQLException ends the method.
        final boolean interactive = InstallUtils.isInteractiveMode(installParams);
        String username = installParams.get("sys.user");
        TextSecret password = installParams.getSecret("sys.password");
        // Counts rejected logins. Retries stop once this reaches
        // UserConnect.MAX_INVALID_PW_ALLOWED, and the last rejection is then thrown.
        int invalidPasswords = 0;
        LOG.fine("adminGetParameters, interactive=" + interactive + " installOnly=" + installOnly);
        // The loop leaves only by returning parameters or by throwing an InstallerException.
        while (true) {
            // Checked on every pass because the user name may have been replaced by a prompt in
            // the previous pass.
            username = UserConnect.checkUsername(username);
            try (Connection conn = UserConnect.getConnection(console, conf, installParams, username, password, showConnectMsg)) {
                // The user name and password that actually connected are written over the given
                // sys.user and sys.password, so later steps reuse the working credentials.
                final SecureConfiguration params = ConfigurationMap.builder().add(installParams).add("sys.user", username)
                        .add("sys.password", password).add(databaseDetails(conn)).build();
                return getParameters(conn, params);
            } catch (SQLException se) {
                // Looks through the whole exception chain, because the invalid-credentials code
                // may sit in a chained exception rather than the first one.
                final int errCode = errorCode(se, UserConnect.INVALID_USERNAME_PASSWORD);
                // All four conditions must hold to retry: interactive mode, a console to prompt
                // on, the invalid user name or password code, and attempts left. Any other
                // failure, such as a network error, is wrapped and thrown.
                if (interactive && console != null && errCode == UserConnect.INVALID_USERNAME_PASSWORD
                        && invalidPasswords < UserConnect.MAX_INVALID_PW_ALLOWED) {
                    invalidPasswords++;
                    console.println(Translatables.notTranslatable(se.getMessage() + SetupMessages.getString("TRY_AGAIN")));
                    // The previous user name is passed to the prompt, and a cancelled prompt
                    // yields null, which the next pass hands to checkUsername.
                    final TextOrTextSecret user = Prompt.builder()
                            .headingInstruction(InstallCommandLineMessages.from("INFO_ADMIN_LOGIN"))
                            .instruction(InstallCommandLineMessages.from("PROMPT_ADMIN_USER")).build().prompt(console, username);
                    username = user != null ? user.getText() : null;
                    final TextOrTextSecret secret = Prompt.builder()
                            .instruction(InstallCommandLineMessages.from("PROMPT_DB_PASSWORD", username), Prompt.Type.TRANSIENT_PASSWORD)
                            .build().prompt(console);
                    password = secret != null ? secret.getSecret() : null;
                    // Starts a new connection attempt with the credentials just entered.
                    continue;
                }
                // Wraps the SQLException so callers receive one exception type for both refused
                // logins and other connection errors.
                throw new InstallerException(se);
            }
        }
    }

    /**
     * Returns wanted if any exception in the chain has that code, else the code of the last one in
     * the chain. For a chain with codes 100 and 200 and wanted 200 it returns 200; with wanted 300
     * it returns 200 as well, the last code seen.
     */
    private static int errorCode(SQLException se, int wanted) {
        int errCode = 0;
        for (SQLException e = se; e != null; e = e.getNextException()) {
            errCode = e.getErrorCode();
            if (errCode == wanted) {
                break;
            }
        }
        return errCode;
    }

    /**
     * The database details added to the installation parameters once connected.
     */
    private SecureConfiguration databaseDetails(Connection conn) throws SQLException {
        // Besides reading the details, this refreshes the dbInfo field, so every successful
        // connect here also prepares the release-dependent SQL of the container methods.
        final SecureConfiguration info = readDbInfo(conn);
        final ConfigurationMap.Builder details = ConfigurationMap.builder();
        // Only these four keys are merged into the install parameters; key.isCDB, key.conName and
        // container.sessionUser stay only in dbInfo. Keys whose value is null are left out.
        for (String key : new String[] { "db.version", "db.product", "db.release.year", "db.name" }) {
            final String value = info.get(key);
            if (value != null) {
                details.add(key, value);
            }
        }
        return details.build();
    }

    // =================================================================================
    // The database
    // =================================================================================

    /**
     * @return key.isCDB and key.isRoot ("true" or "false"), key.conName, container.sessionUser,
     *         db.name, db.version, db.product and db.release.year
     */
    protected SecureConfiguration getDbinfo(Connection conn, SecureConfiguration installParams) throws Exception {
        // installParams is not read. Each call queries the connection again and replaces the
        // stored dbInfo.
        return readDbInfo(conn);
    }

    /**
     * Runs up to four queries in order: release numbers, session user and name, container state
     * from release 12, and the product row. It builds the details from whatever they return.
     */
    private SecureConfiguration readDbInfo(Connection conn) throws SQLException {
        int release;
        int minor;
        // For release 19 with release number 0, release becomes 19 and minor 0, giving the
        // fallback version "19.0".
        try (CallableStatement call = conn.prepareCall(DB_VERSION_SQL)) {
            call.registerOutParameter(1, Types.INTEGER);
            call.registerOutParameter(2, Types.INTEGER);
            call.execute();
            release = call.getInt(1);
            minor = call.getInt(2);
        }
        String sessionUser = null;
        String dbName = null;
        // If the query returns no row, both values stay null.
        try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(SESSION_SQL)) {
            if (rs.next()) {
                sessionUser = rs.getString(1);
                dbName = rs.getString(2);
            }
        }
        boolean isCDB = false;
        // The container name defaults to the database name. It stays so before release 12, or when
        // CDB_SQL returns no row.
        String conName = dbName;
        if (release >= 12) {
            try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(CDB_SQL)) {
                if (rs.next()) {
                    conName = rs.getString(1);
                    // key.isCDB is true only when v$database.cdb reads YES, in any letter case.
                    isCDB = "YES".equalsIgnoreCase(rs.getString(2));
                }
            }
        }
        String product = null;
        // Used as db.version only if the product query below returns no row; a returned row
        // replaces it, even with a null version.
        String version = release + "." + minor;
        try (Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery(String.format(PRODUCT_SQL, release >= 18 ? "version_full" : "version"))) {
            if (rs.next()) {
                product = rs.getString(1);
                version = rs.getString(2);
            }
        }
        // Kept in a field so that getNonCdbInfo, getContainersToProcess, containersORDSVersion and
        // the root checks can later see the release without a connection.
        dbInfo = ConfigurationMap.builder()
                .add("key.isCDB", Boolean.toString(isCDB))
                .add("key.isRoot", Boolean.toString(isCDB && CDB_ROOT.equals(conName)))
                .add("key.conName", conName)
                .add("container.sessionUser", sessionUser)
                .add("db.name", isCDB ? conName : dbName)
                .add("db.version", version)
                .add("db.product", product)
                .add("db.release.year", Integer.toString(release))
                .build();
        LOG.fine("getDbinfo: isCDB=" + isCDB + " conName=" + conName + " sessionUser=" + sessionUser + " version=" + version);
        return dbInfo;
    }

    /**
     * @param dbInfo the details from {@link #getDbinfo(Connection, SecureConfiguration)}
     * @return the major release of the database, such as 19, or 0 if unknown
     */
    protected int getDBVersion(SecureConfiguration dbInfo) {
        // Tries the stored major release first. It falls back on the version text when the major
        // release is missing or does not parse.
        final String release = dbInfo.get("db.release.year");
        if (!NullOrEmpty.nullOrEmpty(release)) {
            try {
                return Integer.parseInt(release.trim());
            } catch (NumberFormatException e) {
                // fall back on the version text
            }
        }
        // Takes the text before the first dot: "19.3.0" gives 19, and "abc" gives 0 through the
        // NumberFormatException.
        final String version = dbInfo.get("db.version");
        if (!NullOrEmpty.nullOrEmpty(version)) {
            try {
                return Integer.parseInt(version.split("\\.")[0].trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    // =================================================================================
    // The containers
    // =================================================================================

    /**
     * The single "container" of a database that is not a container database, named after the
     * database last read by {@link #getDbinfo(Connection, SecureConfiguration)}.
     */
    protected Map<String, SecureConfiguration> getNonCdbInfo() {
        // Falls back on the name NON-CDB when no details were read yet or they hold no db.name.
        final String name = dbInfo != null && dbInfo.get("db.name") != null ? dbInfo.get("db.name") : "NON-CDB";
        final Map<String, SecureConfiguration> containers = new LinkedHashMap<>();
        // The single entry has id 0 and mode READ WRITE. containersORDSVersion therefore never
        // drops it as mounted, and with only one entry it never switches containers.
        containers.put(name, ConfigurationMap.builder().add("key.conName", name).add("container.id", "0")
                .add("container.mode", READ_WRITE).add("container.restricted", "NO").add("container.db.type", "NON-CDB")
                .build());
        return containers;
    }

    /**
     * Lists the containers the connection sees (all of them from CDB$ROOT, else only the current
     * one), leaving out those named in pdb.exclude, and the read only ones when pdb.skip.readonly
     * is set.
     *
     * @param processType the process the containers are listed for, e.g. cdb.upgrade
     * @return the containers by name, in container id order
     */
    protected Map<String, SecureConfiguration> getContainersToProcess(Connection conn, SecureConfiguration installParams,
            String processType) throws Exception {
        // Without stored details the release is taken as 12, which leaves out the application
        // columns unless the version text says 12.2.
        final int release = dbInfo != null ? getDBVersion(dbInfo) : 12;
        // The application columns are queried from release 13 on, or for a version starting 12.2.
        // String.valueOf turns a missing version into "null", so no exception is thrown.
        final boolean appContainers = release > 12 || (dbInfo != null && String.valueOf(dbInfo.get("db.version")).startsWith("12.2"));
        // Names are upper-cased both here and when compared below, so "pdb1" in pdb.exclude drops
        // PDB1.
        final Set<String> excluded = names(installParams.get("pdb.exclude"));
        final boolean skipReadOnly = Boolean.parseBoolean(installParams.get("pdb.skip.readonly"));
        final Map<String, SecureConfiguration> containers = new LinkedHashMap<>();
        final String sql = String.format(CONTAINERS_SQL, appContainers ? ", application_root, application_pdb" : "");
        try (PreparedStatement stmt = conn.prepareStatement(sql); ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                final String name = rs.getString("name");
                final String mode = rs.getString("open_mode");
                // An excluded container is dropped whatever its open mode, CDB$ROOT and PDB$SEED
                // included.
                if (excluded.contains(name.toUpperCase(Locale.ROOT))) {
                    continue;
                }
                // PDB$SEED is kept even when read only containers are skipped; every other READ
                // ONLY container is dropped when pdb.skip.readonly is true.
                if (skipReadOnly && READ_ONLY.equals(mode) && !PDB_SEED.equals(name)) {
                    continue;
                }
                // Each entry records the process type, so later messages can tell what the
                // container was listed for.
                final ConfigurationMap.Builder values = ConfigurationMap.builder().add("key.conName", name)
                        .add("container.id", rs.getString("con_id")).add("container.mode", mode)
                        .add("container.restricted", rs.getString("restricted"))
                        .add("container.db.type", CDB_ROOT.equals(name) ? "ROOT" : "PDB")
                        .add("container.process.type", processType);
                // The application keys are present only when the columns were queried. Without
                // them isApplicationContainer reads null and returns false.
                if (appContainers) {
                    values.add("container.application.root", rs.getString("application_root"))
                            .add("container.application.pdb", rs.getString("application_pdb"));
                }
                // The LinkedHashMap keeps the con_id order of the query, and containersORDSVersion
                // walks the containers in that order.
                containers.put(name, values.build());
            }
        }
        LOG.fine("getContainersToProcess(" + processType + "): " + containers.keySet());
        return containers;
    }

    /**
     * @param names names separated by commas or white space
     * @return the names in upper case
     */
    private static Set<String> names(String names) {
        // A LinkedHashSet keeps the first-seen order and drops repeats: "pdb1, PDB2  pdb1" gives
        // PDB1 and PDB2.
        final Set<String> set = new LinkedHashSet<>();
        if (!NullOrEmpty.nullOrEmpty(names)) {
            // A leading separator makes split return an empty first element, which the isEmpty
            // check skips; null or empty input yields an empty set.
            for (String name : names.split("[,\\s]+")) {
                if (!name.isEmpty()) {
                    set.add(name.toUpperCase(Locale.ROOT));
                }
            }
        }
        return set;
    }

    /**
     * @param pdbs the pdb.open.readwrite value: PDB names separated by commas or white space
     * @return the names in upper case
     */
    protected Set<String> getPdbsOpenReadWrite(String pdbs) {
        return names(pdbs);
    }

    /**
     * @return true for an application root or application PDB
     */
    protected boolean isApplicationContainer(SecureConfiguration values) {
        // Either YES value marks the container; a missing key counts as not an application
        // container.
        return "YES".equalsIgnoreCase(values.get("container.application.root"))
                || "YES".equalsIgnoreCase(values.get("container.application.pdb"));
    }

    /**
     * The runtime user the product's users are looked for under: db.username or runtime.user when
     * given, else ORDS_PUBLIC_USER.
     */
    protected String getRuntimeUser(SecureConfiguration installParams) {
        // db.username wins over runtime.user, and the result is upper-cased: runtime.user
        // "my_user" alone gives MY_USER.
        String user = installParams.get("db.username");
        if (NullOrEmpty.nullOrEmpty(user)) {
            user = installParams.get("runtime.user");
        }
        return NullOrEmpty.nullOrEmpty(user) ? DEFAULT_RUNTIME_USER : user.toUpperCase(Locale.ROOT);
    }

    protected Map<String, SecureConfiguration> containersORDSVersion(Connection conn, Map<String, SecureConfiguration> containers,
            SecureConfiguration pdbOptions, String sessionUser) throws Exception {
        // This overload always uses ORDS_PUBLIC_USER; it does not consult getRuntimeUser.
        return containersORDSVersion(conn, containers, pdbOptions, sessionUser, DEFAULT_RUNTIME_USER);
    }

    /**
     * Reads the state of the product in each container. A mounted PDB is opened for it only when
     * pdb.open.asneeded is true or the PDB is named in pdb.open.readwrite, and is closed again
     * afterwards; other mounted PDBs are left out. Application containers are kept as they are.
     *
     * @param conn        connection to the database, in CDB$ROOT when there are several containers
     * @param containers  the containers, from getContainersToProcess or getNonCdbInfo
     * @param pdbOptions  pdb.open.asneeded and pdb.open.readwrite
     * @param sessionUser the user connected
     * @param runtimeUser the runtime user of the product
     * @return the containers with their product details added
     */
    protected Map<String, SecureConfiguration> containersORDSVersion(Connection conn, Map<String, SecureConfiguration> containers,
            SecureConfiguration pdbOptions, String sessionUser, String runtimeUser) throws Exception {
        final boolean openAsNeeded = Boolean.parseBoolean(pdbOptions.get("pdb.open.asneeded"));
        final Set<String> openReadWrite = getPdbsOpenReadWrite(pdbOptions.get("pdb.open.readwrite"));
        // Container switching happens only when there is more than one container. A single
        // container, such as a non-container database or a session in one PDB, is queried where
        // the session already is.
        final boolean switchContainers = containers.size() > 1;
        final int release = dbInfo != null ? getDBVersion(dbInfo) : 12;
        // From release 12 the dba_users common column fills the common flags. Earlier releases get
        // the literal 'NO', so every user reads as local there.
        final String sql = String.format(INSTALL_INFO_SQL, release >= 12 ? "common" : "'NO'");
        final Map<String, SecureConfiguration> result = new LinkedHashMap<>();
        // One dot per container is printed after the heading, as progress for a possibly long
        // loop.
        final Console console = Console.instance();
        if (console != null) {
            console.format("%n%s", SetupMessages.getString("RETRIEVE_INFO"));
        }
        // alter is null when no switching is needed and is used only under switchContainers. The
        // single CallableStatement is reused for every container, with installInfo rebinding it
        // each time.
        try (Statement alter = switchContainers ? conn.createStatement() : null; CallableStatement call = conn.prepareCall(sql)) {
            for (Map.Entry<String, SecureConfiguration> entry : containers.entrySet()) {
                final String name = entry.getKey();
                final SecureConfiguration params = entry.getValue();
                // Entries with null details are skipped and do not appear in the result.
                if (params == null) {
                    continue;
                }
                if (console != null) {
                    console.format(".");
                }
                // Application containers go into the result unchanged, without switching into them
                // or querying them.
                if (isApplicationContainer(params)) {
                    result.put(name, params);
                    continue;
                }
                final String mode = params.get("container.mode");
                // A mounted PDB is queried only when pdb.open.asneeded is true or its upper-cased
                // name is in pdb.open.readwrite. With pdb.open.readwrite "pdb2", a mounted PDB2 is
                // opened and a mounted PDB3 is left out of the result.
                final boolean open = MOUNTED.equals(mode) && (openAsNeeded || openReadWrite.contains(name.toUpperCase(Locale.ROOT)));
                if (MOUNTED.equals(mode) && !open) {
                    continue;
                }
                // The session must be in CDB$ROOT to open the PDB, which is forced open read write
                // restricted just for reading its state.
                if (switchContainers && open) {
                    alter.executeUpdate("alter session set container = CDB$ROOT");
                    alter.executeUpdate("alter pluggable database " + InstallUtils.enquote(name) + " open read write restricted force");
                }
                if (switchContainers) {
                    // Moves the session into the container, so INSTALL_INFO_SQL reads that
                    // container's users, tablespaces and parameters.
                    alter.executeUpdate("alter session set container = " + InstallUtils.enquote(name));
                }
                // The listing details come first, then the session user and the product state read
                // from this container.
                final ConfigurationMap.Builder values = ConfigurationMap.builder().add(params)
                        .add("container.sessionUser", sessionUser).add(installInfo(call, runtimeUser, name));
                // Every container gets the same database version and product, taken from the
                // stored dbInfo.
                if (dbInfo != null) {
                    values.add("container.db.version", dbInfo.get("db.version")).add("container.db.product", dbInfo.get("db.product"));
                }
                result.put(name, values.build());
                // A PDB opened above is closed again from the root, so it ends up mounted as it
                // was found.
                if (switchContainers && open) {
                    alter.executeUpdate("alter session set container = CDB$ROOT");
                    alter.executeUpdate("alter pluggable database " + InstallUtils.enquote(name) + " close force");
                }
            }
            // After the last container the session is returned to CDB$ROOT, where later callers
            // expect it.
            if (switchContainers) {
                alter.executeUpdate("alter session set container = CDB$ROOT");
            }
        }
        if (console != null) {
            console.format("%n");
        }
        return result;
    }

    /**
     * Runs the product query in the current container.
     */
    private SecureConfiguration installInfo(CallableStatement call, String runtimeUser, String conName) throws SQLException {
        // An empty or null runtime user falls back on ORDS_PUBLIC_USER before binding the first
        // placeholder.
        call.setString(1, NullOrEmpty.nullOrEmpty(runtimeUser) ? DEFAULT_RUNTIME_USER : runtimeUser);
        // Outputs 2 to 15 are registered on every call, since the statement is reused. Only 10,
        // the schema count, is an integer.
        for (int i = 2; i <= 15; i++) {
            call.registerOutParameter(i, i == 10 ? Types.INTEGER : Types.VARCHAR);
        }
        call.execute();
        final String schema = call.getString(2);
        final String schemaCommon = call.getString(3);
        final String runtime = call.getString(4);
        final String runtimeCommon = call.getString(5);
        final String version = call.getString(6);

        // Without the schema, only a common runtime user gives COMMON_USER. With the schema, a
        // common schema wins, then a common runtime user. For example, schema present with common
        // NO and runtime common YES gives commonUser.localSchema.
        final String installType;
        if (schema == null) {
            installType = "YES".equals(runtimeCommon) ? "COMMON_USER" : "NONE";
        } else if ("YES".equals(schemaCommon)) {
            installType = "commonUser.commonSchema";
        } else if ("YES".equals(runtimeCommon)) {
            installType = "commonUser.localSchema";
        } else {
            installType = "localUser.localSchema";
        }
        final ConfigurationMap.Builder values = ConfigurationMap.builder()
                .add("container.install.type", installType)
                .add("container.schema.version", version == null ? "" : version)
                .add("container.gateway.user", call.getString(7))
                .add("container.apex.release", call.getString(8))
                .add("container.apex.user.public", call.getString(9))
                .add("container.count.schemas", Integer.toString(call.getInt(10)))
                .add("container.list.schemas", call.getString(11))
                .add("perm.tablespace.default", call.getString(12))
                .add("temp.tablespace.default", call.getString(13))
                .add("container.def.perm.tbs", call.getString(14))
                .add("cdb.db.domain", call.getString(15));
        // container.runtime.user is set only when the runtime user exists in this container.
        if (runtime != null) {
            values.add("container.runtime.user", runtime);
        }
        if (schema != null && NullOrEmpty.nullOrEmpty(version)) {
            // The schema exists but holds no version: a failed or partial install
            values.add("container.error.msg", SetupMessages.format(CDB_ROOT.equals(conName) ? "CON_ROOT_MSG" : "CON_PDB_MSG", conName,
                    SetupMessages.getString("ERR_MD_EXISTS_VERSION_MISSING")));
        }
        return values.build();
    }

    /**
     * The product's install type in CDB$ROOT, the current container of the connection.
     *
     * @return NONE, COMMON_USER, commonUser.commonSchema, commonUser.localSchema,
     *         localUser.localSchema, or UNKNOWN when it cannot be read
     */
    protected String getRootInstallInfo(Connection conn, Map<String, TextOrTextSecret> installParams) {
        // Only db.username is read here; runtime.user is not consulted, and an empty name falls
        // back on ORDS_PUBLIC_USER.
        final TextOrTextSecret user = installParams.get("db.username");
        final String runtimeUser = user == null || NullOrEmpty.nullOrEmpty(user.getText()) ? DEFAULT_RUNTIME_USER
                : user.getText().toUpperCase(Locale.ROOT);
        final int release = dbInfo != null ? getDBVersion(dbInfo) : 12;
        // The same release rule as containersORDSVersion chooses between the common column and
        // 'NO'.
        try (CallableStatement call = conn.prepareCall(String.format(INSTALL_INFO_SQL, release >= 12 ? "common" : "'NO'"))) {
            final SecureConfiguration info = installInfo(call, runtimeUser, CDB_ROOT);
            final String schemaVersion = info.get("container.schema.version");
            // Writes into the caller's map: schema.version is set from the root only when a
            // version was found and the key is not already present.
            if (!NullOrEmpty.nullOrEmpty(schemaVersion) && !installParams.containsKey("schema.version")) {
                installParams.put("schema.version", new oracle.dbtools.common.TextImpl(schemaVersion));
            }
            return info.get("container.install.type");
        } catch (SQLException e) {
            LOG.fine("getRootInstallInfo: " + e.getMessage());
            return "UNKNOWN";
        }
    }

    /**
     * Whether the product may be processed in a PDB, given its state in CDB$ROOT: a common schema
     * in the root must be at the product version, else the PDB cannot have its own. The session is
     * switched to CDB$ROOT for the check and back to the PDB afterwards.
     */
    protected boolean allowToProcessORDSInPDB(Connection conn, String pdbName, String productVersion, String processType)
            throws Exception {
        String rootType;
        String rootVersion;
        final int release = dbInfo != null ? getDBVersion(dbInfo) : 12;
        // The finally block below moves the session back into pdbName even when the root query
        // fails.
        try (Statement alter = conn.createStatement()) {
            alter.executeUpdate("alter session set container = CDB$ROOT");
            try (CallableStatement call = conn.prepareCall(String.format(INSTALL_INFO_SQL, release >= 12 ? "common" : "'NO'"))) {
                // The default runtime user is always used here, whatever runtime user the
                // parameters name.
                final SecureConfiguration info = installInfo(call, DEFAULT_RUNTIME_USER, CDB_ROOT);
                rootType = info.get("container.install.type");
                rootVersion = info.get("container.schema.version");
            }
        } finally {
            try (Statement revert = conn.createStatement()) {
                revert.executeUpdate("alter session set container = " + InstallUtils.enquote(pdbName));
            }
        }
        LOG.fine("allowToProcessORDSInPDB(" + processType + "), pdb=" + pdbName + " rootType=" + rootType + " rootVersion=" + rootVersion);
        // Only a common schema in the root limits the PDB; any other root type, including UNKNOWN
        // or null, allows processing.
        if (!"commonUser.commonSchema".equals(rootType)) {
            return true;
        }
        // With a common schema in the root, the PDB may be processed only when the product and the
        // root schema match in their first three numbers and their build day.
        return sameVersionJuilianDay(productVersion, rootVersion);
    }

    // =================================================================================
    // Versions
    // =================================================================================

    /**
     * @return true when the product is not installed: there is no schema version, or no user of it
     */
    protected boolean isInstall(String schemaVersion, String installType) {
        // True when the version is empty even though users exist, and true when neither schema nor
        // common runtime user was found, whatever the version.
        return NullOrEmpty.nullOrEmpty(schemaVersion) || "NONE".equals(installType);
    }

    /**
     * @return true when the schema version is earlier than the product version
     */
    protected boolean isUpgrade(String schemaVersion, String prodVersion) {
        // A missing version on either side is never an upgrade.
        if (NullOrEmpty.nullOrEmpty(schemaVersion) || NullOrEmpty.nullOrEmpty(prodVersion)) {
            return false;
        }
        return VersionFormat.isEarlierVersion(schemaVersion, prodVersion);
    }

    /**
     * @return true when the schema is later than the product, which cannot use it
     */
    protected boolean isInvalidProductVersion(String schemaVersion, String prodVersion) {
        if (NullOrEmpty.nullOrEmpty(schemaVersion) || NullOrEmpty.nullOrEmpty(prodVersion)) {
            return false;
        }
        // Passes the arguments the other way round from isUpgrade: true only when the product
        // version is earlier than the schema version.
        return VersionFormat.isEarlierVersion(prodVersion, schemaVersion);
    }

    /**
     * Compares two versions such as 23.4.0.r3461619 up to the day of the build: the first three
     * numbers, and the build number less its last four digits (the time of day).
     */
    protected boolean sameVersionJuilianDay(String productVersion, String schemaVersion) {
        // A missing version on either side never matches.
        if (NullOrEmpty.nullOrEmpty(productVersion) || NullOrEmpty.nullOrEmpty(schemaVersion)) {
            return false;
        }
        final String[] p = productVersion.trim().split("\\.");
        final String[] s = schemaVersion.trim().split("\\.");
        // Missing parts count as "0", so "23.4" and "23.4.0" match in the first three numbers; the
        // comparison is textual, so "04" differs from "4".
        for (int i = 0; i < 3; i++) {
            final String pi = i < p.length ? p[i] : "0";
            final String si = i < s.length ? s[i] : "0";
            if (!pi.equals(si)) {
                return false;
            }
        }
        // For 23.4.0.r3461619 and 23.4.0.r3461830 both builds reduce to "r346", so they match.
        // Letter case is ignored in this part only.
        return buildDay(p).equalsIgnoreCase(buildDay(s));
    }

    private static String buildDay(String[] version) {
        // A version with fewer than four parts has no build day, so two three-part versions match.
        // A three-part and a four-part version match only if the build reduces to "".
        if (version.length < 4) {
            return "";
        }
        final String build = version[3];
        // Builds of four characters or fewer are compared whole.
        return build.length() > 4 ? build.substring(0, build.length() - 4) : build;
    }

    // =================================================================================
    // Messages
    // =================================================================================

    /**
     * @return an entry of containers.info, "name^processType^version" ("null" for no version)
     */
    protected String formatContainerInfo(String name, String processType, String version) {
        // A missing version is written as the text "null", which readers of containers.info must
        // treat as no version.
        return name + "^" + processType + "^" + (NullOrEmpty.nullOrEmpty(version) ? "null" : version);
    }

    /**
     * @return an entry of gateway.info, "name^configureType^gatewayUser^gatewayMode"
     */
    protected String formatContainerInfo(String name, String configureType, String gatewayUser, String gatewayMode) {
        // Null arguments appear as "null" through string concatenation.
        return name + "^" + configureType + "^" + gatewayUser + "^" + gatewayMode;
    }

    /**
     * @return an entry of containers.info.tablespaces,
     *         "name^conId^defaultTablespace^tempTablespace^containerDefaultTablespace"
     */
    protected String formatTablespaceInfo(String name, String conId, String permDefTbs, String tempDefTbs, String sysAuxTbs) {
        // Fields are joined with "^" unchanged, so a null tablespace appears as "null" in the
        // entry.
        return name + "^" + conId + "^" + permDefTbs + "^" + tempDefTbs + "^" + sysAuxTbs;
    }

    /**
     * @return the message for a container, e.g. "PDB1: validating 23.4.0"
     */
    protected String getContainerMsg(String msgKey, String name, String schemaVer) {
        // The message is formatted twice: first the text for the version, then wrapped with the
        // container name in the root or PDB form.
        final String msg = SetupMessages.format(msgKey, schemaVer);
        return SetupMessages.format(CDB_ROOT.equals(name) ? "CON_ROOT_MSG" : "CON_PDB_MSG", name, msg);
    }

    /**
     * @return the text telling the open mode of a container
     */
    protected String getContainerModeMsg(String mode, String restricted) {
        final boolean isRestricted = "YES".equalsIgnoreCase(restricted);
        // Checked before the switch because a switch on a null String throws a
        // NullPointerException; an empty mode gives an empty text.
        if (NullOrEmpty.nullOrEmpty(mode)) {
            return "";
        }
        switch (mode) {
        case READ_WRITE:
            // Only READ WRITE tells restricted apart with its own message; READ ONLY and MOUNTED
            // ignore the restricted flag.
            return SetupMessages.getString(isRestricted ? "CON_MODE_OPEN_RW_RESTRICTED" : "CON_MODE_OPEN_RW");
        case READ_ONLY:
            return SetupMessages.getString("CON_READONLY");
        case MOUNTED:
            return SetupMessages.getString("CON_MOUNTED");
        default:
            // Any other mode shows the generic restricted text when restricted, else the mode
            // itself in CON_MODE.
            return isRestricted ? SetupMessages.getString("CON_MODE_RESTRICTED") : SetupMessages.format("CON_MODE", mode);
        }
    }

    /**
     * Tells the user which application containers are left out of the process.
     *
     * @param appContainers the names of the application containers
     * @param processType   install, upgrade, uninstall or validate
     */
    protected void checkAppContainers(List<String> appContainers, String processType) {
        // Nothing is printed or logged for a null or empty list.
        if (appContainers == null || appContainers.isEmpty()) {
            return;
        }
        final String names = String.join(",", appContainers);
        // The help text key is built from the process type, so "upgrade" reads
        // APP_CON_DOC_UPGRADE.
        final String doc = SetupMessages.getString("APP_CON_DOC_" + processType.toUpperCase(Locale.ROOT));
        final Console console = Console.instance();
        final String text = SetupMessages.format("ORDS_APP_CON_NAMES", names) + "\n" + doc;
        // Prints on the console when there is one, else writes the same text to the log at info
        // level.
        if (console != null) {
            console.format("%s%n", text);
        } else {
            LOG.info(text);
        }
    }
}
