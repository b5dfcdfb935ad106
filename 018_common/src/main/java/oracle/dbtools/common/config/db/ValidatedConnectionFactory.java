/*
 * Builds a connection factory from a configuration and checks it by opening a connection. The
 * result is either VALID, holding the factory and a descriptor of the connected database, or
 * INVALID, holding only the error. For OCI-type factories the connected schema is also vetted:
 * fixed administrative users are refused, and depending on the metadata source the user must pass
 * a SYS.ALL_USERS check or hold ORDS_RUNTIME_ROLE unless the database is a CDB. Callers should
 * check validity() before calling descriptor, getConnection or configure, which need the factory.
 * getOrdsVersion is a separate helper that reads the installed version over its own connection.
 */
package oracle.dbtools.common.config.db;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Set;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.config.BasicAuthStrategyException;
import oracle.dbtools.common.functions.HasValidity;
import oracle.dbtools.common.functions.Validity;
import oracle.dbtools.common.jdbc.provider.ConnectionSchemaType;
import oracle.dbtools.common.jdbc.provider.HasConnection;
import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.common.ucp.UniversalConnectionPools;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.wallet.ServiceCredentials;
import oracle.dbtools.core.jdbc.DataSourceBuilder;
import oracle.dbtools.ocs.configuration.ConfigEnums;

// A connection factory whose configuration has been checked against the database
public class ValidatedConnectionFactory implements HasValidity<Connection>, HasConnection {

    /**
     * Set together with factory on a valid instance. On an invalid instance both are null and
     * error is set instead.
     */
    private final ConnectionDescriptor descriptor;
    private final Throwable error;

    /*
     * INTERNAL
     */
    private final ConnectionFactory factory;

    private final Validity validity;

    private ValidatedConnectionFactory(ConnectionFactory factory, ConnectionDescriptor descriptor) {
        this.validity = Validity.VALID;
        this.factory = factory;
        this.descriptor = descriptor;
        this.error = null;
    }

    private ValidatedConnectionFactory(Throwable t) {
        this.validity = Validity.INVALID;
        this.factory = null;
        this.descriptor = null;
        this.error = t;
    }

    /**
     * An invalid instance has no factory, so closing it does nothing.
     */
    @Override
    public void close() throws IOException {
        if (factory != null) {
            factory.close();
        }
    }

    /**
     * Needs a valid instance, and the builder passed in must be a DataSourceBuilder for the cast
     * to succeed.
     */
    public void configure(UniversalConnectionPools.Builder pds) throws SQLException {
        factory.configure((DataSourceBuilder) pds);
    }

    public ServiceCredentials credentials() {
        return factory.credentials();
    }

    /**
     * Throws IllegalStateException on an invalid instance instead of returning null.
     */
    public ConnectionDescriptor descriptor() {
        if (descriptor == null) {
            throw new IllegalStateException();
        }
        return descriptor;
    }

    @Override
    public Throwable error() {
        return error;
    }

    @Override
    public Connection get() throws SQLException {
        return getConnection();
    }

    @Override
    public Connection getConnection(ConnectionSchemaType userType) throws SQLException {
        if (factory == null) {
            throw new IllegalStateException();
        }
        return factory.getConnection(userType);
    }

    @Override
    public Validity validity() {
        return validity;
    }

    /**
     * Compared against the connected schema after upper-casing with Locale.ROOT, so "sys" or
     * "System" are refused as well.
     */
    private static final Set<String> DB_POOL_BLOCKED_USERS = Set.of("SYS", "SYSTEM", "SYSOPER", "ORDS_METADATA");

    /**
     * OCI build errors, conflicting authentication settings and SQLException during validation
     * come back as an INVALID instance rather than being thrown. The factory type decides whether
     * a live connection is opened at all.
     */
    public static ValidatedConnectionFactory from(SecureConfiguration conf) {
        ConnectionFactory factory;
        ConnectionFactoryType connectionFactoryType = ConnectionFactoryType.connectionFactoryType(conf);
        if (ConnectionFactoryType.OCI.equals(connectionFactoryType)) {
            try {
                factory = new OCIConnectionFactory.Builder().properties(conf).build();
            } catch (DatabaseToolsConnectionEstablishmentException | SQLException e) {
                return new ValidatedConnectionFactory(e);
            }
        } else {
            factory = ConnectionFactory.builder().from(conf).build();
        }

        // Checked after the factory is built, so a configuration that enables both authentication
        // options is rejected even when its connection details work.
        if (!validateBasicAuthenticationStrategies(conf)) {
            return new ValidatedConnectionFactory(new BasicAuthStrategyException());
        }

        if (connectionFactoryType.validate()) {
            // The validation connection is closed on leaving the block; the factory itself stays
            // open and is handed to the valid instance.
            try (Connection conn = factory.getConnection()) {
                ConnectionDescriptor descriptor = ConnectionDescriptor.descriptor(conn, conf);
                // Schema checks apply only to OCI factories; other types are accepted once a
                // connection and a descriptor are obtained.
                if (factory instanceof OCIConnectionFactory) {
                    String currentUser = descriptor.getSchema();
                    if (currentUser != null && DB_POOL_BLOCKED_USERS.contains(currentUser.toUpperCase(Locale.ROOT))) {
                        throw new DisallowedPoolUserConfigurationException(
                                DisallowedPoolUserConfigurationException.disallowedUser(currentUser));
                    }

                    // When metadataSource equals the API enum name, the ALL_USERS check runs.
                    // Otherwise a user without ORDS_RUNTIME_ROLE is refused unless the descriptor
                    // reports a CDB.
                    if (ConfigEnums.MetaDataSource.API.name().equals(conf.get("metadataSource"))) {
                        validateSchemaForConnection(conn, currentUser);
                    } else if (!isRuntimeUser(conn) && !descriptor.isCDB()) {
                        throw new DisallowedPoolUserConfigurationException(
                                DisallowedPoolUserConfigurationException.userDoesNotExist(currentUser));
                    }
                }
                return new ValidatedConnectionFactory(factory, descriptor);
            } catch (SQLException e) {
                return new ValidatedConnectionFactory(e);
            }
        } else {
            // Types that do not ask for validation skip the connection entirely and get a
            // non-Oracle descriptor.
            return new ValidatedConnectionFactory(factory, ConnectionDescriptor.nonOracle());
        }
    }

    /**
     * Throws when the user is null, holds ORDS_RUNTIME_ROLE, is missing from ALL_USERS or is
     * Oracle-maintained. Common users are then decided by their flags, and non-common users pass.
     */
    private static void validateSchemaForConnection(Connection conn, String user) throws SQLException {
        if (user == null) {
            throw new DisallowedPoolUserConfigurationException(
                    DisallowedPoolUserConfigurationException.userDoesNotExist(user));
        }

        if (isRuntimeUser(conn)) {
            throw new DisallowedPoolUserConfigurationException(
                    DisallowedPoolUserConfigurationException.disallowedUser(user));
        }

        final String sql = "SELECT COMMON, ORACLE_MAINTAINED, INHERITED, APPLICATION FROM SYS.ALL_USERS WHERE USERNAME = ?";
        try (final PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, user.toUpperCase(Locale.ROOT));
            try (final ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    String common = rs.getString("COMMON");
                    String maintained = rs.getString("ORACLE_MAINTAINED");
                    String inherited = rs.getString("INHERITED");
                    String application = rs.getString("APPLICATION");
                    boolean inAppRoot = isApplicationRoot(conn);

                    // Oracle-maintained accounts are refused before the common-user rules are
                    // considered.
                    if ("Y".equalsIgnoreCase(maintained)) {
                        throw new DisallowedPoolUserConfigurationException(
                                DisallowedPoolUserConfigurationException.disallowedUser(user));
                    }

                    // Outside an application root, a common user with APPLICATION=YES and
                    // INHERITED=YES is accepted, while INHERITED=NO is refused. Inside an
                    // application root with INHERITED not YES, neither branch applies and the user
                    // is accepted.
                    if ("YES".equalsIgnoreCase(common)) {
                        if (!inAppRoot || "YES".equalsIgnoreCase(inherited)) {
                            if ("YES".equalsIgnoreCase(application) && "YES".equalsIgnoreCase(inherited)) {
                                return;
                            } else {
                                throw new DisallowedPoolUserConfigurationException(
                                        DisallowedPoolUserConfigurationException.disallowedUser(user));
                            }
                        }
                    }
                } else {
                    throw new DisallowedPoolUserConfigurationException(
                            DisallowedPoolUserConfigurationException.userDoesNotExist(user));
                }
            }
        }
    }

    /**
     * Reports whether the session's container is an application root; if no row comes back, the
     * result is false.
     */
    private static boolean isApplicationRoot(Connection conn) throws SQLException {
        String sql = "SELECT SYS_CONTEXT('USERENV','IS_APPLICATION_ROOT') FROM dual";

        try (Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery(sql)) {
            if (rs.next()) {
                return "YES".equalsIgnoreCase(rs.getString(1));
            }
        }
        return false;
    }

    /**
     * True when at least one USER_ROLE_PRIVS row for the session user names ORDS_RUNTIME_ROLE.
     */
    private static boolean isRuntimeUser(Connection conn) throws SQLException {
        final String sql = """
                    SELECT COUNT(*)
                    FROM SYS.USER_ROLE_PRIVS
                    WHERE granted_role = 'ORDS_RUNTIME_ROLE'
                """;
        try (PreparedStatement ps = conn.prepareStatement(sql);
                ResultSet rs = ps.executeQuery()) {
            if (rs.next()) {
                return rs.getInt(1) > 0;
            }
        }
        return false;
    }

    private static final String ORDS_METADATA_VERSION_QUERY = "select version from ords_metadata.ords_version";

    /**
     * Returns either the version text with a null exception, or null with the SQLException. A
     * missing row produces a new SQLException. A fresh factory is built on each call, and the
     * connection is closed on exit.
     */
    public static Pair<String, Exception> getOrdsVersion(SecureConfiguration conf) {
        try (Connection conn = ConnectionFactory.builder().from(conf).build().getConnection();
                PreparedStatement stmt = conn.prepareStatement(ORDS_METADATA_VERSION_QUERY);
                ResultSet rs = stmt.executeQuery()) {
            if (!rs.next()) {
                return new Pair<>(null, new SQLException("No results found for ORDS version"));
            }
            String ordsVersion = rs.getString(1);
            return new Pair<>(ordsVersion, null);
        } catch (SQLException e) {
            return new Pair<>(null, e);
        }
    }

    /**
     * False only when a request authentication function is configured and jdbc.auth.enabled parses
     * to true. For example, with the function set and jdbc.auth.enabled absent, the default
     * "false" applies and the check passes.
     */
    private static boolean validateBasicAuthenticationStrategies(final SecureConfiguration conf) {
        final boolean securityRequestAuthenticationFunctionEnabled = conf.get("security.requestAuthenticationFunction") != null;
        final boolean jdbcAuthEnabled = PrimitiveTypes.valueOf(conf.get("jdbc.auth.enabled", "false"), Boolean.class);
        return !securityRequestAuthenticationFunctionEnabled || !jdbcAuthEnabled;
    }

}
