/*
 * Maps each emulator URL, which names a container, to an in-memory Derby database whose name is a
 * fixed prefix plus the container name, reached through a reflectively loaded embedded Derby
 * driver. Static methods create, seed and drop those databases and build container instances.
 * Instances open connections, create schemas and set up an ORDS properties table, view and rows. A
 * static error map shared by every instance lets callers make connect fail for a URL until the
 * error is cleared. Kind sorts a container name into non-container, CDB root or pluggable.
 */
package oracle.dbtools.common.jdbc.ora.emulator;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.SQLWarning;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Reflections;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.plugin.api.logging.Log;

public class OracleEmulatorContainer {
    /**
     * Keyed by the URL's own equality, so every instance with an equal URL sees the same injected
     * error; entries stay until clearError removes them.
     */
    private static final ConcurrentMap<OracleEmulatorUrl, OracleEmulatorException> ERRORS = new ConcurrentHashMap<>();

    private final Driver target;
    private final OracleEmulatorUrl url;

    /**
     * Used as the container name when url() is given a null or empty name, and matched exactly by
     * Kind.kind to pick NON_CONTAINER.
     */
    static final String NON_CONTAINER = "ORCL11G";
    static final String CDB_ROOT = "CDB$ROOT";

    private static final String JAVA_DB_URL_PREFIX = "jdbc:derby:memory:_TEST_";
    private static final String EMULATOR_URL_PREFIX = "jdbc:emulator:";
    private static final String CREATE_DB = ";create=true";
    private static final String DROP_DB = ";drop=true";

    public static String url(String name) {
        // The name is upper-cased, so url("pdb1") gives "jdbc:emulator:PDB1" and url(null) or
        // url("") gives "jdbc:emulator:ORCL11G".
        String normalized = NullOrEmpty.nullOrEmpty(name) ? NON_CONTAINER.toUpperCase() : name.toUpperCase();
        return EMULATOR_URL_PREFIX + normalized;
    }

    private OracleEmulatorContainer(OracleEmulatorUrl url, Driver target) {
        Objects.requireNonNull(url);
        Objects.requireNonNull(target);
        this.url = url;
        this.target = target;
    }

    /**
     * Stores the error under this container's URL, replacing any earlier one; null is rejected.
     * Returns this so calls can be chained.
     */
    public OracleEmulatorContainer error(OracleEmulatorException error) {
        Objects.requireNonNull(error);
        ERRORS.put(url, error);
        return this;
    }

    public OracleEmulatorContainer clearError() {
        ERRORS.remove(url);
        return this;
    }

    public Connection connect(String user) throws SQLException {
        return connect(url(), new SortedProperties("user", user));
    }

    /**
     * Returns null, without error, when the URL is not this container's, as Driver.connect does
     * for URLs it does not handle. For a matching URL the injected error is checked first, then
     * the URL's own error, and only then is Derby called.
     */
    public Connection connect(OracleEmulatorUrl url, Properties info) throws SQLException {
        Connection conn = null;
        if (this.url.equals(url)) {
            OracleEmulatorException error = ERRORS.get(url);
            if (error != null) {
                throw error;
            }
            if (url.hasError()) {
                throw url.connectionError();
            }
            // The target URL carries no ";create=true", so the Derby database must already exist,
            // for example through createContainer, or Derby throws.
            String targetUrl = targetURL();
            conn = target.connect(targetUrl, info);
        }
        return conn;
    }

    public Connection connection() throws SQLException {
        return connect(url(), new Properties());
    }

    public void createSchema(String name) throws SQLException {
        try (Connection conn = connect(url(), new SortedProperties("user", name));
             PreparedStatement ps =
                     conn.prepareStatement("CREATE SCHEMA " + name.toUpperCase());) {
            ps.executeUpdate();
        }
    }

    public void addORDSProperty(String key, String value) throws SQLException {
        // The order matters: the view reads from the table, and the insert needs the table. Both
        // CREATE statements run on every call, so a second call on the same container throws once
        // the table exists.
        createORDSPropertiesTable();
        createUserORDSPropertiesView();
        insertORDSProperty(key, value);
    }

    private void createORDSPropertiesTable() throws SQLException {
        String sql = "CREATE TABLE ords_metadata.ords_properties (\n" +
                "  prop_key VARCHAR(255),\n" +
                "  prop_value VARCHAR(255),\n" +
                "  scope VARCHAR(255),\n" +
                "  visibility VARCHAR(255),\n" +
                "  comments VARCHAR(255),\n" +
                "  created_by VARCHAR(255),\n" +
                "  created_on DATE,\n" +
                "  updated_by VARCHAR(255),\n" +
                "  updated_on DATE\n" +
                ")";
        // Each step opens its own connection as ORDS_METADATA and closes it at the end of the try
        // block.
        try (Connection conn = connect(url(), new SortedProperties("user", "ORDS_METADATA"));
             PreparedStatement ps = conn.prepareStatement(sql);) {
            ps.executeUpdate();
        }
    }

    private void createUserORDSPropertiesView() throws SQLException {
        // The view exposes prop_key and prop_value under the quoted lower-case names "key" and
        // "value".
        String sql = "CREATE VIEW ords_metadata.user_ords_properties AS\n" +
                "SELECT prop_key AS \"key\", prop_value AS \"value\", scope,\n" +
                "       visibility, comments, created_by, created_on, updated_by, updated_on\n" +
                "FROM ords_metadata.ords_properties";
        try (Connection conn = connect(url(), new SortedProperties("user", "ORDS_METADATA"));
             PreparedStatement ps = conn.prepareStatement(sql);) {
            ps.executeUpdate();
        }
    }

    private void insertORDSProperty(String key, String value) throws SQLException {
        String sql = "INSERT INTO ords_metadata.ords_properties (prop_key, prop_value, scope, visibility, comments, created_by, created_on, updated_by, updated_on)\n" +
                "VALUES (?, ?, 'SCHEMA', 'PROTECTED', 'description', 'test_schema', NULL, NULL, NULL)";
        try (Connection conn = connect(url(), new SortedProperties("user", "ORDS_METADATA"));
             PreparedStatement ps = conn.prepareStatement(sql);) {
            ps.setString(1, key);
            ps.setString(2, value);
            ps.executeUpdate();
        }
    }

    public DriverPropertyInfo[] getPropertyInfo(Properties info) throws SQLException {
        // The Derby URL is passed rather than the emulator URL, because that is the form the Derby
        // driver accepts.
        return target.getPropertyInfo(targetURL(), info);
    }

    public Kind kind() {
        return Kind.kind(url.container());
    }

    public String name() {
        return url.container();
    }

    @Override
    public String toString() {
        return url.toString();
    }

    private OracleEmulatorUrl url() {
        return url;
    }

    private String targetURL() {
        // For container "PDB1" this gives "jdbc:derby:memory:_TEST_PDB1".
        return JAVA_DB_URL_PREFIX + url.container();
    }

    public static enum Kind {
        /**
         * The container ids are NON_CONTAINER 0, CDB 1 and PDB 3.
         */
        CDB(1), NON_CONTAINER(0), PDB(3);
        private final int containerId;

        public static Kind kind(String containerName) {
            // The checks are case-sensitive: "ORCL11G" gives NON_CONTAINER, "CDB$ROOT" gives CDB,
            // and any other name, null included, gives PDB.
            if (OracleEmulatorContainer.NON_CONTAINER.equals(containerName)) {
                return NON_CONTAINER;
            }
            if (CDB_ROOT.equals(containerName)) {
                return CDB;
            }
            return PDB;
        }

        private Kind(int containerId) {
            this.containerId = containerId;
        }

        public int containerId() {
            return containerId;
        }
    }

    public static boolean acceptsURL(String url) {
        return OracleEmulatorUrl.isValid(url);
    }

    public static boolean isEmulatorConnection(Connection conn) {
        try {
            DatabaseMetaData metadata = conn.getMetaData();
            if (metadata == null) {
                return false;
            }
            String url = metadata.getURL();
            // Accepts both emulator URLs and the Derby URLs built by targetURL. Any throwable,
            // such as one caused by a null connection, makes the method return false.
            return OracleEmulatorUrl.isValid(url) || url.startsWith(JAVA_DB_URL_PREFIX);
        } catch (Throwable e) {
            return false;
        }
    }

    public static String containerName(String url) {
        // The prefix is not checked: "jdbc:emulator:PDB1" gives "PDB1", and a string shorter than
        // the prefix throws StringIndexOutOfBoundsException.
        return url.substring(EMULATOR_URL_PREFIX.length());
    }

    static void deleteContainer(Log log, String containerName) {
        final String targetUrl = JAVA_DB_URL_PREFIX + containerName + DROP_DB;
        try {
            Driver target = targetDriver();
            Connection conn = target.connect(targetUrl, new Properties());
            if (conn != null) {
                conn.close();
            }
        } catch (SQLNonTransientConnectionException e) {
            // Expected for a Java DB drop database request.
            log.finest(e);
        } catch (Throwable t) {
            log.finest(t);
            // Any failure other than the drop signal is logged and rethrown as an
            // IllegalStateException with no cause attached.
            throw new IllegalStateException();
        }
    }

    static boolean createContainer(Log log, String containerName) {
        final String targetUrl = JAVA_DB_URL_PREFIX + containerName + CREATE_DB;
        try {
            Driver target = targetDriver();
            try (Connection conn = target.connect(targetUrl, new Properties())) {
                SQLWarning warning = conn.getWarnings();
                // With create=true, Derby attaches a warning when the database already exists. So
                // v$version is seeded only for a newly created database, and in that case the
                // method returns false.
                if (warning == null) {
                    createDbVersion(conn);
                }
                return warning == null;
            }
        } catch (Throwable t) {
            log.finest(t);
            return false;
        }
    }

    static OracleEmulatorContainer container(Log log, OracleEmulatorUrl url) {
        try {
            Driver target = targetDriver();
            return new OracleEmulatorContainer(url, target);
        } catch (Throwable t) {
            log.finest(t);
            // Any failure to load or create the driver is logged and wrapped with its cause.
            throw new IllegalStateException(t);
        }
    }

    private static Driver targetDriver() {
        // The driver class is resolved by name, and a new driver instance is made on every call.
        return (Driver) Reflections.newInstance(Reflections.clazz("org.apache.derby.jdbc.EmbeddedDriver"));
    }

    private static void createDbVersion(Connection conn) throws SQLException {
        // The quoted lower-case table name "v$version" keeps its exact case. One row is inserted
        // with fixed banner text and CON_ID 0.
        try (PreparedStatement prep = conn.prepareStatement("CREATE TABLE \"v$version\" (BANNER varchar(80), BANNER_FULL varchar(160), BANNER_LEGACY varchar(80), CON_ID INTEGER)")) {
            prep.execute();
        }
        try (PreparedStatement prep = conn.prepareStatement("INSERT INTO \"v$version\"  (banner, banner_full, BANNER_LEGACY, CON_ID) VALUES (?,?,?,?)")) {
            prep.setString(1, "Oracle Database 21c Enterprise Edition Release 21.0.0.0.0 - Production");
            prep.setString(2, "Oracle Database 21c Enterprise Edition Release 21.0.0.0.0 - Production\nVersion 21.0.0.0.0");
            prep.setString(3, "Oracle Database 21c Enterprise Edition Release 21.0.0.0.0 - Production");
            prep.setInt(4, 0);
            prep.execute();
        }
    }
}
