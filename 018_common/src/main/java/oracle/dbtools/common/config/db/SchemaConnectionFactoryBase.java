package oracle.dbtools.common.config.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.jdbc.auth.JDBCAuthenticationMode;
import oracle.dbtools.common.jdbc.provider.ConnectionSchemaType;
import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.common.pools.DirectConnectionCredentialsSource;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.types.TypeQualifier;
import oracle.ucp.jdbc.PoolDataSource;

/**
 * Define base methods for a database connection factory.
 */
public abstract class SchemaConnectionFactoryBase implements SchemaConnectionFactory {

    protected final Log log;

    private final DataSourceIdentifier id;

    /**
     * The Log is shared with subclasses; the identifier stays private and is exposed only through
     * the final id().
     */
    protected SchemaConnectionFactoryBase(Log log, DataSourceIdentifier id) {
        this.log = log;
        this.id = id;

    }

    /**
     * The authentication mode associated with the schema pool identifier. It is
     * disabled for identifiers within a container, otherwise it is taken from the
     * configuration settings.
     *
     *
     * @return The authentication mode associated with the schema pool identifier
     */
    @Override
    public JDBCAuthenticationMode authenticationMode() {
        // Identifiers inside a container never use JDBC authentication, whatever the configuration
        // says.
        if (id().container() != null) {
            return JDBCAuthenticationMode.DISABLED;
        }
        return JDBCAuthenticationMode.authenticationMode(conf());
    }

    /**
     * Evaluate the possible user name based on the defined criteria for
     * authenticated users
     *
     * @param possibleUserName The possible user name associated with the security
     *                         token passed for authentication
     * @return true if the user name is not blocked from authentication, false
     *         otherwise
     */
    @Override
    public boolean canAuthenticate(String possibleUserName) {
        // A null name is always refused, before any configuration is read.
        if (possibleUserName == null)
            return false;
        // Trimmed and upper-cased so that " scott " and "SCOTT" match the same list entry.
        String userName = possibleUserName.trim().toUpperCase();
        // Rebuilt from the configuration on every call, so list changes take effect without a
        // restart.
        final Set<String> blackListed = blackListed();
        return !blackListed.contains(userName);
    }

    @Override
    public final DataSourceIdentifier id() {
        return id;
    }

    @Override
    public Connection inject(Services.Builder services, ConnectionSchemaType connectionType, Set<TypeQualifier<Connection>> constraints) throws ConnectionPoolException, SQLException, IllegalStateException {
        Connection conn = null;

        try {
            conn = getConnection(connectionType);

            // Each requested qualifier gets the connection, its descriptor and this factory, all
            // under the same qualifier with only the type changed.
            for (TypeQualifier<?> constraint : constraints) {
                services.set(constraint, conn);
                services.set(constraint.withType(ConnectionDescriptor.class), connectionDescriptor());
                services.set(constraint.withType(SchemaConnectionFactory.class), this);
            }

            final PoolDataSource ds = dataSource();
            if (ds != null) {
                // expose PoolDataSource when asked for REST_CONNECTION constraint/qualifier

                if (constraints.contains(REST_CONNECTION)) {
                    services.set(PoolDataSource.class, ds);
                }

            }
            return conn;

        } catch (ConnectionPoolException e) {
            // The connection is closed on every failure path before returning or rethrowing.
            Closeables.close(conn);
            switch (e.error()) {
                // A missing configuration yields null rather than an exception, so the caller sees
                // no connection.
                case CONFIGURATION_DOES_NOT_EXIST:
                    return null;
                default:
                    throw e;
            }
        } catch (SQLException e) {
            Closeables.close(conn);
            throw e;
        } catch (Throwable t) {
            Closeables.close(conn);
            if (t instanceof NullPointerException) {
                log.warning("The SchemaConnectionFactoryBase assosiated to: " + toString() + " , had an issue: ");
                log.warning(t);
            }
            throw new IllegalStateException(t);
        }
    }

    @Override
    public String toString() {
        return id.toString();
    }

    @Override
    public boolean useRequestCredentials() {
        // True only when the configured credentials source is exactly REQUEST.
        return DirectConnectionCredentialsSource.REQUEST == DirectConnectionCredentialsSource.from(conf());
    }

    /*
     * OVERRIDES
     */

    /**
     * The configuration representing the connection pool.
     *
     * @return database configuration
     */
    protected abstract SecureConfiguration conf();

    /**
     * We also want to supply the underlying PoolDataSource
     *
     * @return PoolDataSource which underlies Connection
     */
    protected abstract PoolDataSource dataSource() throws SQLException;

    /**
     * The users listed in the configuration as blocked from authentication.
     *
     * @return A collection of users that are blocked from authentication
     */
    private Set<String> blackListed() {
        // Entries from both settings are merged, and duplicates collapse in the set.
        final Set<String> blackListed = new LinkedHashSet<String>();
        Iterables.add(blackListed, Iterables.iterable(Text.commaDelimited(conf().get("db.proxyBlackList",""))));
        // The default list applies only when jdbc.auth.blackList is not set.
        Iterables.add(blackListed, Iterables.iterable(Text.commaDelimited(conf().get("jdbc.auth.blackList", "ORDS_PUBLIC_USER, ORDS_METADATA, APEX_REST_PUBLIC_USER, APEX_LISTENER, APEX_PUBLIC_USER"))));
        return blackListed;
    }

    /**
     * Matched against the requested constraints in inject() to decide whether the PoolDataSource
     * is published.
     */
    private static final TypeQualifier<Connection> REST_CONNECTION = TypeQualifier.provides(Connection.class);

}
