/*
 * Builds plain, unpooled JDBC connections from a pool's settings. A Builder gathers the URL, user,
 * password, factory class and settings map, usually through from. getConnection picks which
 * credentials to use, and connect either instantiates the factory class as a DataSource or goes
 * through DriverManager. Driver properties are the settings prefixed with oracle. and are rebuilt
 * on every call; administrator credentials are read from the same settings each time credentials
 * is called.
 */
package oracle.dbtools.common.config.db;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.jdbc.provider.ConnectionSchemaType;
import oracle.dbtools.common.jdbc.provider.HasConnection;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.common.wallet.ServiceCredentials;
import oracle.dbtools.common.wallet.WalletCredentials;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.core.jdbc.DataSourceBuilder;
import oracle.dbtools.core.secrets.TextSecret;

/**
 * Makes unpooled connections for a pool configuration: to its URL, as its user (or its
 * administrators), through the data source or driver class of its connection factory type.
 */
public class ConnectionFactory implements HasConnection {

    /**
     * Setting names for the pool user's and the administrators' credentials; Builder.from takes
     * the user and password, and credentials reads the administrator entries.
     */
    static final String USER = "db.username";
    static final String PASSWORD = "db.password";
    static final String ADMIN_USER = "db.adminUser";
    static final String ADMIN_PASSWORD = "db.adminUser.password";
    static final String CDB_ADMIN_USER = "db.cdb.adminUser";
    static final String CDB_ADMIN_PASSWORD = "db.cdb.adminUser.password";

    /**
     * Settings with this prefix are passed to the driver as connection properties.
     */
    private static final String DRIVER_PROPERTY_PREFIX = "oracle.";

    private final SecureConfiguration conf;
    private final Class<?> factoryType;
    private final TextSecret password;
    private final String url;
    private final String user;

    protected ConnectionFactory(Builder b) {
        // A missing settings map becomes an empty one, so connectionProperties and credentials
        // never have to check for null.
        this.conf = b.conf == null ? ConfigurationMap.empty() : b.conf;
        this.factoryType = b.factoryType;
        this.url = b.url;
        this.user = b.user;
        this.password = b.password;
    }

    @Override
    public void close() {
        // unpooled connections are closed by their users, nothing is held here
    }

    /**
     * Applies the URL, user, password and driver properties to a data source builder.
     */
    public void configure(DataSourceBuilder<?> builder) throws SQLException {
        if (url != null) {
            builder.url(url);
        }
        if (user != null) {
            builder.user(user);
        }
        // A password is applied only when the secret is present; an absent one leaves the
        // builder's password untouched.
        if (password != null && password.isPresent()) {
            builder.password(password);
        }
        builder.connectionProperties(connectionProperties());
    }

    /**
     * The credentials of the pool's user and of its administrators, as configured.
     */
    public ServiceCredentials credentials() {
        // The user and password are the ones fixed at build time, while the administrator entries
        // are looked up in the settings on every call.
        return WalletCredentials.credentials(user, password,
                conf.get(ADMIN_USER), secret(conf, ADMIN_PASSWORD),
                conf.get(CDB_ADMIN_USER), secret(conf, CDB_ADMIN_PASSWORD));
    }

    /**
     * A new connection as the user, the administrator or the CDB administrator. The target based
     * administrator is the administrator if one is configured, else the CDB administrator.
     */
    @Override
    public Connection getConnection(ConnectionSchemaType schemaType) throws SQLException {
        // A null type is treated as DEFAULT, which connects as the pool user.
        ConnectionSchemaType type = schemaType == null ? ConnectionSchemaType.DEFAULT : schemaType;
        ServiceCredentials credentials = credentials();
        switch (type) {
        case ADMINISTRATOR:
            return administrator(credentials.adminUser(), credentials.adminPassword());
        case CDB_ADMINISTRATOR:
            return administrator(credentials.cdbAdminUser(), credentials.cdbAdminPassword());
        case TARGET_BASED_ADMINISTRATOR:
            // Example: with db.adminUser unset but db.cdb.adminUser set, the target based
            // administrator connects as the CDB administrator; with neither set, administrator
            // throws.
            if (credentials.adminUser() != null) {
                return administrator(credentials.adminUser(), credentials.adminPassword());
            }
            return administrator(credentials.cdbAdminUser(), credentials.cdbAdminPassword());
        default:
            return connect(user, password);
        }
    }

    /**
     * Copies every field into a new builder, so calling build without further changes gives a
     * factory with the same settings.
     */
    public Builder modify() {
        Builder b = new Builder();
        b.conf = conf;
        b.factoryType = factoryType;
        b.url = url;
        b.user = user;
        b.password = password;
        return b;
    }

    public String url() {
        return url;
    }

    @Override
    public String toString() {
        return "ConnectionFactory [url=" + url + ", user=" + user + "]";
    }

    private Connection administrator(String adminUser, TextSecret adminPassword) throws SQLException {
        // Fails before any connection attempt when the chosen administrator user is missing; the
        // password alone may be null.
        if (adminUser == null) {
            throw new SQLException("No administrator credentials are configured for: " + url);
        }
        return connect(adminUser, adminPassword);
    }

    /**
     * Through a data source when the factory type is one, otherwise through the driver manager,
     * after loading the driver class so that it registers itself.
     */
    protected Connection connect(String connectUser, TextSecret connectPassword) throws SQLException {
        if (url == null) {
            throw new SQLException("No database URL is configured");
        }
        // The secret is decrypted only here, just before use, and the plain text is never kept in
        // a field.
        String plainPassword = connectPassword == null ? null : SecretsUtil.decryptSecret(connectPassword);
        Properties properties = connectionProperties();
        // A factory class that is a DataSource is instantiated for each connection; CUSTOM's
        // java.sql.Driver is not one, so it takes the driver manager path.
        if (factoryType != null && DataSource.class.isAssignableFrom(factoryType)) {
            DataSource ds = newDataSource();
            // An Oracle data source is given the URL and driver properties before connecting; any
            // other data source is asked for a connection with only user and password.
            if (ds instanceof oracle.jdbc.datasource.OracleDataSource) {
                oracle.jdbc.datasource.OracleDataSource ods = (oracle.jdbc.datasource.OracleDataSource) ds;
                ods.setConnectionProperties(properties);
                ods.setURL(url);
                return ods.getConnection(connectUser, plainPassword);
            }
            return ds.getConnection(connectUser, plainPassword);
        }
        loadDriver();
        if (connectUser != null) {
            // On the driver manager path the credentials travel as the user and password
            // connection properties, alongside the oracle. settings.
            properties.setProperty("user", connectUser);
        }
        if (plainPassword != null) {
            properties.setProperty("password", plainPassword);
        }
        return DriverManager.getConnection(url, properties);
    }

    private Properties connectionProperties() {
        Properties properties = new Properties();
        for (String name : conf.propertyNames()) {
            // Example: a setting named oracle.net.x is passed through under the same name, while
            // jdbc.driverName is not; settings whose value is null are skipped.
            if (name.startsWith(DRIVER_PROPERTY_PREFIX)) {
                String value = conf.get(name);
                if (value != null) {
                    properties.setProperty(name, value);
                }
            }
        }
        // A new object on every call, so connect can add user and password without affecting other
        // callers.
        return properties;
    }

    private void loadDriver() throws SQLException {
        String driverClass = null;
        // A concrete Driver subclass is loaded by its own name; java.sql.Driver itself, as used by
        // CUSTOM, or any non-driver type falls back to jdbc.driverName.
        if (factoryType != null && Driver.class.isAssignableFrom(factoryType) && factoryType != Driver.class) {
            driverClass = factoryType.getName();
        } else {
            driverClass = conf.get("jdbc.driverName");
        }
        if (driverClass != null && !driverClass.isEmpty()) {
            try {
                // Initializing the class runs its static initializer, where JDBC drivers register
                // themselves with DriverManager; a missing or empty name loads nothing and relies
                // on drivers that are already registered.
                Class.forName(driverClass, true, ConnectionFactory.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new SQLException("JDBC driver not found: " + driverClass, e);
            }
        }
    }

    private DataSource newDataSource() throws SQLException {
        try {
            // Needs a no-argument constructor; any reflection failure becomes an SQLException that
            // names the class.
            return (DataSource) factoryType.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new SQLException("Cannot create data source: " + factoryType.getName(), e);
        }
    }

    private static TextSecret secret(SecureConfiguration conf, String name) {
        return conf.getSecret(name);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Equivalent to {@code builder().from(conf).build()}.
     */
    public static ConnectionFactory from(SecureConfiguration conf) {
        return builder().from(conf).build();
    }

    /**
     * Plain mutable holder of the factory's fields; build copies them into the factory, so
     * changing the builder afterwards does not alter a factory already built.
     */
    public static class Builder {
        private SecureConfiguration conf;
        private Class<?> factoryType;
        private TextSecret password;
        private String url;
        private String user;

        protected Builder() {
        }

        public ConnectionFactory build() {
            return new ConnectionFactory(this);
        }

        public Builder factoryType(Class<?> factoryType) {
            this.factoryType = factoryType;
            return this;
        }

        /**
         * Takes the factory type, URL, user and password of a pool configuration.
         */
        public Builder from(SecureConfiguration conf) {
            this.conf = conf;
            // The factory class follows the connection type, and DatabaseURL derives the URL from
            // the same settings.
            this.factoryType = ConnectionFactoryType.connectionFactoryType(conf).factoryType();
            this.url = DatabaseURL.from(conf).url();
            this.user = conf.get(USER);
            this.password = conf.getSecret(PASSWORD);
            return this;
        }

        /**
         * The settings driver properties and administrator credentials are read from.
         */
        public Builder properties(SecureConfiguration conf) {
            // Replaces only the settings map and leaves the URL, user, password and factory type
            // as they are.
            this.conf = conf;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder user(String user, TextSecret password) {
            // User and password are always set together, so a new user never keeps an earlier
            // password.
            this.user = user;
            this.password = password;
            return this;
        }
    }
}
