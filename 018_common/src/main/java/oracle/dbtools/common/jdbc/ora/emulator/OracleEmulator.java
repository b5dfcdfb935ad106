/*
 * Registers one JDBC driver that serves jdbc:emulator URLs from in-memory Java DB (Derby)
 * databases, one database per container. connect parses the URL and makes sure the container's
 * database exists, creating the metadata schema only when the database is new. It then opens a
 * connection through the container and installs the emulated views and Java functions in the
 * connecting schema. Two process-wide sets remember which containers and which container/schema
 * pairs are ready, so the DDL runs once per pair, and drop clears both sets for a container. The
 * static sysContext, nvl and instr methods are bound by name in CREATE FUNCTION statements, so
 * renaming them or changing their signatures breaks those statements.
 */
package oracle.dbtools.common.jdbc.ora.emulator;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import oracle.dbtools.common.version.Version;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * A JDBC driver emulating an Oracle database for development and tests. A URL
 * {@code jdbc:emulator:NAME} names an emulated container, held in an in-memory Java DB (Derby)
 * database created on first connect. The emulated database carries the product's metadata version
 * table, and each schema that connects gets DUAL and v$version views, NVL and INSTR functions and a
 * SYS_CONTEXT('USERENV', ...) function answering CON_ID, CON_NAME, SESSION_USER, CURRENT_USER and
 * CURRENT_SCHEMA, so the
 * connection checks made on a pool's database work against it, and an ALL_SCHEDULER_JOBS view with no
 * jobs.
 */
public final class OracleEmulator implements Driver {
    /**
     * The single driver object given to DriverManager; because the constructor is private, no
     * second instance can be registered.
     */
    private static final OracleEmulator INSTANCE = new OracleEmulator();
    private static final Log LOG = Log.get(OracleEmulator.class);

    /** Containers known to exist, by name. */
    private static final Set<String> CONTAINERS = ConcurrentHashMap.newKeySet();
    /** Schemas given their emulated objects, as container/schema. */
    private static final Set<String> SCHEMAS = ConcurrentHashMap.newKeySet();
    /**
     * Volatile so that the unlocked first check in register sees a value another thread wrote
     * inside the lock.
     */
    private static volatile boolean registered;

    /**
     * containerOf strips this prefix from the Derby URL of a routine's connection to get back the
     * container name.
     */
    private static final String DERBY_URL_PREFIX = "jdbc:derby:memory:_TEST_";
    /**
     * SQLStates that execute treats as "already there", so repeated or concurrent preparation of
     * the same objects does not fail.
     */
    private static final String OBJECT_EXISTS = "X0Y32";
    private static final String SCHEMA_EXISTS = "X0Y68";

    static {
        // Initialising the class registers the driver, so DriverManager can find it as soon as the
        // class is loaded.
        register();
    }

    private OracleEmulator() {
    }

    /**
     * Makes the emulator known to the driver manager; later calls do nothing.
     */
    public static void register() {
        // Double-checked: the flag is set only after registerDriver returns, and a failure is
        // rethrown as IllegalStateException.
        if (!registered) {
            synchronized (OracleEmulator.class) {
                if (!registered) {
                    try {
                        DriverManager.registerDriver(INSTANCE);
                        registered = true;
                    } catch (SQLException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /**
     * @return the URL of the default emulated database, a non-container database
     */
    public static String url() {
        return OracleEmulatorContainer.url(null);
    }

    /**
     * @return the URL of the named emulated container
     */
    public static String url(String name) {
        return OracleEmulatorContainer.url(name);
    }

    /**
     * The container of an emulator URL, created if needed, for example to make its connections
     * fail with an error.
     */
    public static OracleEmulatorContainer container(String url) throws SQLException {
        // Parsing first means a malformed URL fails with IllegalArgumentException before any
        // database is created.
        OracleEmulatorUrl emulatorUrl = OracleEmulatorUrl.of(url);
        ensureContainer(emulatorUrl);
        return OracleEmulatorContainer.container(LOG, emulatorUrl);
    }

    /**
     * Drops the named container and everything in it.
     */
    public static void drop(String name) {
        // Parsing through OracleEmulatorUrl.of upper-cases the name, so drop("pdb1") clears the
        // same PDB1 entries that connect recorded.
        String container = OracleEmulatorUrl.of(url(name)).container();
        OracleEmulatorContainer.deleteContainer(LOG, container);
        CONTAINERS.remove(container);
        // Schema keys are "CONTAINER/SCHEMA", and the trailing slash keeps a drop of PDB1 from
        // also removing the keys of PDB10.
        SCHEMAS.removeIf(key -> key.startsWith(container + "/"));
    }

    @Override
    public boolean acceptsURL(String url) {
        return OracleEmulatorContainer.acceptsURL(url);
    }

    /**
     * Returns null for a URL that is not the emulator's, as drivers do.
     */
    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        // DriverManager offers every URL to every registered driver, so a foreign URL must return
        // null rather than throw.
        if (!acceptsURL(url)) {
            return null;
        }
        OracleEmulatorUrl emulatorUrl = OracleEmulatorUrl.of(url);
        ensureContainer(emulatorUrl);
        OracleEmulatorContainer container = OracleEmulatorContainer.container(LOG, emulatorUrl);
        // A null info is replaced by empty Properties, so the container never receives null.
        Connection conn = container.connect(emulatorUrl, info == null ? new Properties() : info);
        try {
            // If preparation fails, the new connection is closed before the error is rethrown, so
            // the caller never gets an unprepared connection and none is left open.
            prepareSchema(conn, emulatorUrl.container());
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
        return conn;
    }

    @Override
    public int getMajorVersion() {
        return 21;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return new DriverPropertyInfo[0];
        }
        return OracleEmulatorContainer.container(LOG, OracleEmulatorUrl.of(url)).getPropertyInfo(info);
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    /**
     * The SYS_CONTEXT function of the emulated database, run by Java DB inside the calling
     * session. Only the USERENV namespace is known; anything else is null.
     */
    public static String sysContext(String namespace, String parameter) throws SQLException {
        // The namespace is compared ignoring case, so 'userenv' also works; a null result reaches
        // SQL as NULL.
        if (namespace == null || parameter == null || !"USERENV".equalsIgnoreCase(namespace)) {
            return null;
        }
        // jdbc:default:connection is Derby's nested connection to the session that called the
        // function, so the URL, user and schema read below are the caller's.
        try (Connection conn = DriverManager.getConnection("jdbc:default:connection")) {
            String container = containerOf(conn.getMetaData().getURL());
            // The parameter is upper-cased first, so 'con_name' matches CON_NAME.
            switch (parameter.toUpperCase()) {
            case "CON_ID":
                return Integer.toString(OracleEmulatorContainer.Kind.kind(container).containerId());
            case "CON_NAME":
                return container;
            case "SESSION_USER":
            // Both names read Derby's SESSION_USER, so CURRENT_USER always equals SESSION_USER
            // here.
            case "CURRENT_USER":
                return value(conn, "VALUES SESSION_USER");
            case "CURRENT_SCHEMA":
                return value(conn, "VALUES CURRENT SCHEMA");
            default:
                return null;
            }
        }
    }

    /**
     * The NVL function of the emulated database: the first value, or the second when the first is
     * null.
     */
    public static String nvl(String expr1, String expr2) {
        return expr1 == null ? expr2 : expr1;
    }

    /**
     * The INSTR function of the emulated database: the 1-based place of the given occurrence
     * (1 by default) of the substring, searching from the given position (1 by default; a negative
     * position counts from the end and searches backwards), 0 when it is not found.
     */
    public static Integer instr(String string, String substring, int... positionAndOccurrence) {
        // A null string or substring gives null, which reaches SQL as NULL.
        if (string == null || substring == null) {
            return null;
        }
        // Missing trailing arguments default to 1, so INSTR(s, t) finds the first occurrence from
        // the start.
        int position = positionAndOccurrence.length > 0 ? positionAndOccurrence[0] : 1;
        int occurrence = positionAndOccurrence.length > 1 ? positionAndOccurrence[1] : 1;
        // A positive 1-based position becomes a 0-based index; a negative position counts from the
        // end, so -1 on "banana" gives index 5, the last character.
        int from = position > 0 ? position - 1 : string.length() + position;
        int found = -1;
        // Each pass resumes one character past (or before) the previous match, so overlapping
        // matches count: "aaa" and "aa" with occurrence 2 give 2. An occurrence of 0 or less skips
        // the loop and yields 0.
        for (int i = 0; i < occurrence; i++) {
            found = position > 0 ? string.indexOf(substring, from) : string.lastIndexOf(substring, from);
            if (found < 0) {
                return 0;
            }
            from = position > 0 ? found + 1 : found - 1;
        }
        // For example, "banana" and "an" give 2; with occurrence 2 the second pass finds index 3
        // and gives 4; with position -1 lastIndexOf finds 3 and also gives 4.
        return found + 1;
    }

    private static String containerOf(String derbyUrl) {
        // For example, "jdbc:derby:memory:_TEST_PDB1;create=true" gives "PDB1": the prefix is
        // dropped and everything from the first ';' is cut.
        String name = derbyUrl.startsWith(DERBY_URL_PREFIX) ? derbyUrl.substring(DERBY_URL_PREFIX.length()) : derbyUrl;
        int options = name.indexOf(';');
        return options < 0 ? name : name.substring(0, options);
    }

    private static String value(Connection conn, String sql) throws SQLException {
        try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
            // Returns the first column of the first row, or null when the query returns no rows.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * Creates the container's database on first use and, when it is new, its metadata schema.
     */
    private static void ensureContainer(OracleEmulatorUrl url) throws SQLException {
        String name = url.container();
        // Unlocked fast path. The single lock on CONTAINERS then serialises creation for all
        // names, so two threads never create the same container.
        if (CONTAINERS.contains(name)) {
            return;
        }
        synchronized (CONTAINERS) {
            if (CONTAINERS.contains(name)) {
                return;
            }
            // Metadata is written only when createContainer reports a new database, because
            // createMetadata inserts a version row on every call.
            if (OracleEmulatorContainer.createContainer(LOG, name)) {
                // A separate connection, closed by the try block, writes the metadata before the
                // caller's own connection is opened.
                try (Connection conn = OracleEmulatorContainer.container(LOG, OracleEmulatorUrl.of(url(name))).connection()) {
                    createMetadata(conn);
                }
            }
            // The name is recorded only once everything above has succeeded, so after a failure
            // the next call goes through the lock again.
            CONTAINERS.add(name);
        }
    }

    /**
     * The metadata schema with the version table, recording this product's version as
     * installed and available.
     */
    private static void createMetadata(Connection conn) throws SQLException {
        // The schema and table statements tolerate their exists-states, but the INSERT is not
        // guarded against a second row.
        execute(conn, "CREATE SCHEMA ORDS_METADATA", SCHEMA_EXISTS);
        execute(conn, "CREATE TABLE ORDS_METADATA.ORDS_VERSION (VERSION VARCHAR(64) NOT NULL, STATUS VARCHAR(30))", OBJECT_EXISTS);
        try (PreparedStatement stmt = conn.prepareStatement("INSERT INTO ORDS_METADATA.ORDS_VERSION (VERSION, STATUS) VALUES (?, ?)")) {
            stmt.setString(1, Version.INSTANCE.getVersion());
            stmt.setString(2, "AVAILABLE");
            stmt.executeUpdate();
        }
    }

    /**
     * Gives the connection's schema its DUAL and v$version views and its SYS_CONTEXT, NVL and INSTR
     * functions, once per container.
     */
    private static void prepareSchema(Connection conn, String container) throws SQLException {
        // The key uses the session's current schema, so each schema in a container gets its own
        // copies of the objects.
        String schema = conn.getSchema();
        String key = container + "/" + schema;
        if (SCHEMAS.contains(key)) {
            return;
        }
        // The DDL runs in auto-commit so that each object is committed as it is created; the
        // finally block restores the caller's setting even on failure.
        boolean autoCommit = conn.getAutoCommit();
        conn.setAutoCommit(true);
        try {
            // SYSIBM.SYSDUMMY1 has exactly one row, so DUAL returns a single row with DUMMY 'X'.
            execute(conn, "CREATE VIEW DUAL AS SELECT 'X' AS DUMMY FROM SYSIBM.SYSDUMMY1", OBJECT_EXISTS);
            // READS SQL DATA is required because sysContext queries the calling session.
            execute(conn, "CREATE FUNCTION SYS_CONTEXT(NAMESPACE VARCHAR(128), PARAMETER VARCHAR(128)) RETURNS VARCHAR(512) "
                    + "PARAMETER STYLE JAVA READS SQL DATA LANGUAGE JAVA "
                    + "EXTERNAL NAME '" + OracleEmulator.class.getName() + ".sysContext'", OBJECT_EXISTS);
            execute(conn, "CREATE FUNCTION NVL(EXPR1 VARCHAR(32672), EXPR2 VARCHAR(32672)) RETURNS VARCHAR(32672) "
                    + "PARAMETER STYLE JAVA NO SQL LANGUAGE JAVA "
                    + "EXTERNAL NAME '" + OracleEmulator.class.getName() + ".nvl'", OBJECT_EXISTS);
            // The trailing "INTEGER ..." parameter maps to instr's int... varargs, which is why
            // this function uses PARAMETER STYLE DERBY rather than JAVA.
            execute(conn, "CREATE FUNCTION INSTR(STR VARCHAR(32672), SEARCHED VARCHAR(32672), POSITION_OCCURRENCE INTEGER ...) "
                    + "RETURNS INTEGER PARAMETER STYLE DERBY NO SQL LANGUAGE JAVA "
                    + "EXTERNAL NAME '" + OracleEmulator.class.getName() + ".instr'", OBJECT_EXISTS);
            // The quoted name keeps its lower case, and every schema's view reads the same
            // APP."v$version".
            execute(conn, "CREATE VIEW \"v$version\" AS SELECT * FROM APP.\"v$version\"", OBJECT_EXISTS);
            // the emulated database runs no scheduler, so it has no scheduler jobs to show
            execute(conn, "CREATE VIEW ALL_SCHEDULER_JOBS AS SELECT CAST(NULL AS VARCHAR(128)) AS OWNER, "
                    + "CAST(NULL AS VARCHAR(128)) AS JOB_NAME, CAST(NULL AS VARCHAR(17)) AS JOB_STYLE, "
                    + "CAST(NULL AS VARCHAR(16)) AS JOB_TYPE, CAST(NULL AS VARCHAR(4000)) AS JOB_ACTION, "
                    + "CAST(NULL AS VARCHAR(15)) AS STATE, CAST(NULL AS VARCHAR(5)) AS ENABLED, CAST(NULL AS INTEGER) AS RUN_COUNT, "
                    + "CAST(NULL AS INTEGER) AS FAILURE_COUNT, CAST(NULL AS TIMESTAMP) AS LAST_START_DATE, "
                    + "CAST(NULL AS VARCHAR(30)) AS LAST_RUN_DURATION, CAST(NULL AS TIMESTAMP) AS NEXT_RUN_DATE, "
                    + "CAST(NULL AS VARCHAR(240)) AS COMMENTS FROM SYSIBM.SYSDUMMY1 WHERE 1 = 0", OBJECT_EXISTS);
        } finally {
            conn.setAutoCommit(autoCommit);
        }
        // The key is added only after every statement has succeeded, so a failed preparation runs
        // again on the next connect.
        SCHEMAS.add(key);
    }

    /**
     * Runs a DDL statement; failing because the object already exists is not an error.
     */
    private static void execute(Connection conn, String sql, String existsState) throws SQLException {
        try (Statement stmt = conn.createStatement()) {
            stmt.execute(sql);
        } catch (SQLException e) {
            // Only the single state passed in is tolerated (SCHEMA_EXISTS for CREATE SCHEMA,
            // OBJECT_EXISTS elsewhere), so syntax errors or a missing Java method still reach the
            // caller.
            if (!existsState.equals(e.getSQLState())) {
                throw e;
            }
        }
    }
}
