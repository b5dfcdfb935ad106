/*
 * Enumerates the four ways pool connections are created, each tied to a factory class name and a
 * flag for whether a connection is checked before pooling. connectionFactoryType reads the pool
 * settings to choose a constant. The chosen constant then supplies the factory class through
 * factoryType and prepares the pool builder through configure, which registers the emulator or
 * loads a custom driver.
 */
package oracle.dbtools.common.config.db;

import java.sql.SQLException;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator;
import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulatorUrl;
import oracle.dbtools.common.ucp.UniversalConnectionPools;

/**
 * How connections of a pool are made: through the Oracle data source (DEFAULT), through another
 * vendor's JDBC driver for a custom URL (CUSTOM), through an OCI Database Tools connection (OCI),
 * or through the in-process Oracle emulator (EMULATOR).
 */
public enum ConnectionFactoryType {
    /**
     * Only CUSTOM skips validation, and only CUSTOM names the Driver interface instead of a
     * concrete class; DEFAULT and OCI share the same data source class.
     */
    DEFAULT("oracle.jdbc.pool.OracleDataSource", true),
    CUSTOM("java.sql.Driver", false),
    OCI("oracle.jdbc.pool.OracleDataSource", true),
    EMULATOR("oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator", true);

    private final String factoryClassName;
    private final boolean validate;

    private ConnectionFactoryType(String factoryClassName, boolean validate) {
        this.factoryClassName = factoryClassName;
        this.validate = validate;
    }

    /**
     * Prepares a pool builder for connections of this type: the emulator's driver is registered,
     * and for a custom URL the driver named by jdbc.driverName is loaded so the driver manager can
     * find it.
     */
    public void configure(UniversalConnectionPools.Builder builder, SecureConfiguration conf) throws SQLException {
        switch (this) {
        case EMULATOR:
            OracleEmulator.register();
            break;
        case CUSTOM:
            loadDriver(conf.get("jdbc.driverName"));
            break;
        default:
            break;
        }
    }

    /**
     * The class connections are made with: a data source class, or a JDBC driver class.
     */
    public Class<?> factoryType() {
        try {
            // Loads the class without initializing it, so no driver registration happens here;
            // registration is left to configure and ConnectionFactory.
            return Class.forName(factoryClassName, false, ConnectionFactoryType.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The lower case name, as used in configuration.
     */
    public String moniker() {
        // For example, OCI gives "oci".
        return name().toLowerCase();
    }

    /**
     * True if a connection must be checked against the database before a pool is made. Other
     * vendors' databases are not checked.
     */
    public boolean validate() {
        return validate;
    }

    /**
     * Chosen from db.connectionType: "databaseToolsConnection" is OCI and "emulator" the
     * emulator. A custom URL is the emulator when it is an emulator URL, Oracle when it starts
     * with "jdbc:oracle", and CUSTOM otherwise. Everything else is DEFAULT.
     */
    public static ConnectionFactoryType connectionFactoryType(SecureConfiguration conf) {
        // Without settings, the Oracle data source is assumed.
        if (conf == null) {
            return DEFAULT;
        }
        String connectionType = conf.get("db.connectionType");
        // databaseToolsConnection must match exactly, whereas emulator and customurl ignore case.
        if ("databaseToolsConnection".equals(connectionType)) {
            return OCI;
        }
        if ("emulator".equalsIgnoreCase(connectionType)) {
            return EMULATOR;
        }
        if ("customurl".equalsIgnoreCase(connectionType)) {
            String url = conf.get("db.customURL");
            if (url != null && OracleEmulatorUrl.isValid(url)) {
                return EMULATOR;
            }
            if (url != null && !url.toLowerCase().startsWith("jdbc:oracle")) {
                return CUSTOM;
            }
        }
        return DEFAULT;
    }

    private static void loadDriver(String driverClassName) throws SQLException {
        if (driverClassName != null && !driverClassName.isEmpty()) {
            try {
                // Initializing the driver class lets it register with DriverManager; a blank or
                // missing name loads nothing.
                Class.forName(driverClassName, true, ConnectionFactoryType.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new SQLException("JDBC driver not found: " + driverClassName, e);
            }
        }
    }
}
