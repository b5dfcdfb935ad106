package oracle.dbtools.common.pools;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import javax.servlet.ServletRequest;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.config.db.HostsToServiceName;
import oracle.dbtools.common.config.db.SchemaConnectionFactory;
import oracle.dbtools.common.functions.HasValidity;
import oracle.dbtools.common.jdbc.auth.JDBCAuthenticationMode;
import oracle.dbtools.common.util.RequestPathSegments;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plugin.api.conf.HostContext;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * A resolved database target. Connections come from getConnection, and get() delegates to it so a
 * target can serve as a validity-checked supplier.
 */
public interface DataSourceTarget extends SchemaConnectionFactory, HasValidity<Connection> {

    /**
     * An object that defines a {@link DataSourceTarget} or information sufficient to derive one such as, by looking up a pool name.
     *
     */
    public static interface Builder extends SchemaConnectionFactory.Builder {
        /**
         * Set a specific {@link SchemaType}.
         * <p>
         * Should not be called if a {@link #schema(String)}, {@link #schema(String, TextSecret)}, {@link #container(String)} or
         * {@link #pool(String)} has already defined a {@link SchemaType}.
         * 
         * @return this.
         */
        @Override
        Builder schemaType(SchemaType type);

        /**
         * Set a {@link PoolType}.
         * <p>
         * Should not be called if a {@link SchemaType} has already been defined and is not compatible.
         * 
         * @return this.
         */
        @Override
        Builder poolType(PoolType type);

        /** Target the database instance for a specific container. */
        @Override
        Builder container(String name);

        /** Target a specific database service. */
        @Override
        Builder service(String name);

        /** Target a specific database schema known to the operator. */
        @Override
        Builder schema(String name);

        /** Target a specific database schema. */
        @Override
        Builder schema(String name, TextSecret secret);

        /** Target a ConnectionPool using the following name, already defined by some configuration component. */
        @Override
        Builder pool(String name);

        /** Construct a {@link DataSourceTarget} from the built parameters. */
        @Override
        DataSourceTarget build();
    }

    @Override
    public default Connection get() throws SQLException {
        return getConnection();
    }

    /** <code>true</code> if this target has a live database instance. */
    public boolean isPresent();

    /**
     * The already defined {@link JDBCAuthenticationMode}.
     *
     */
    @Override
    public JDBCAuthenticationMode authenticationMode();

    /**
     * <ul>
     * <li>To support consistent handling of secret handles (e.g., passwords, wallets), this configuration value should be passed to
     * <code>getConnection()</code>.</li>
     * <li>The following secret handles are defined:
     * <ul>
     * <li><code>db.pass</code>
     * <li><code>db.jdbc.wallet</code>
     * </ul>
     * </ul>
     * 
     * @return a possibly empty configuration.
     */
    public SecureConfiguration conf();
    
    /**
     * Auto REST processed requires processedConfigurationSettings
     * @return
     */
    public Map<String, Object> processedConfigurationSettings() ;

    /**
     * Get the host and service name information
     */
    public default HostsToServiceName getHostsToServiceName() { return null; };

    /**
     * Get the host context
     */
    public default HostContext hostContext() { return null; };


    /**
     * Resolve the <code>request</code> to a reference <code>target</code>. If the request references a specific schema, return the
     * {@link DataSourceTarget} for the schema. If the request should use the reference <code>target</code>, return a
     * {@link DataSourceTarget#resolved(String, DataSourceTarget)}, indicating the reference <code>target</code> can be used whether
     * or not the request references a specific schema.
     * 
     * @param request the request under consideration.
     */
    public ResolvedTarget resolve(String request);

    /**
     * The first path segment of and HTTP <code>request</code> (e.g., the first token in a URL relative to the servlet
     * {@link ServletRequest#getContextPath()}).
     * <ul>
     * <li>In a request to <code>/ords/sys/database/stats</code>, the first path segment is <code>sys</code></li>
     * <li>In a request to <code>/ords/superzero</code>, the first path segment is <code>superzero</code></li>
     * <li>In a request to <code>/ords/</code>, the first path segment is the empty <code>String</code></li>
     * </ul>
     * 
     * @see RequestPathSegments#firstSegment(ServletRequest)
     * 
     * @param request
     */
    public default String firstPathSegment(ServletRequest request) {
        return RequestPathSegments.firstSegment(request);
    }

    /**
     * The log for the data source target
     * 
     * @return
     */
    public Log log();

    /**
     * A data source reference resolved from the <code>request</code>.
     * 
     *
     */
    static public class ResolvedTarget {
        private final DataSourceTarget target;
        private final String basePath;

        private ResolvedTarget(String basePath, DataSourceTarget target) {
            this.basePath = basePath;
            this.target = target;
        }

        /**
         * @return a <code>String</code> representing the specific part of the URL that was used to resolve this approximate reference. For
         *         example, the <code>schema.name</code> of <code>/ords/schema.name</code>. If this resolved target is an abstract
         *         reference, <code>basePath()</code> will return <code>null</code>.
         */
        public String basePath() {
            return basePath;
        }

        /**
         * @return The {@link DataSourceTarget} identified by the <code>request</code> used to resolve this {@link ResolvedTarget}.
         */
        public DataSourceTarget target() {
            return target;
        }

        /**
         * 
         * @return <code>true</code> if this resolved target has used an approximate reference target but, in fact, should use the exact
         *         target present supplied.
         */
        public boolean isSame(DataSourceTarget target) {
            // Compares by identity, not equals, and requires the null base path that marks an
            // abstract reference.
            return this.basePath == null && this.target == target;
        }
    }

    /**
     * Construct a resolved target.
     * 
     * @param basePath
     * @param target
     */
    public default ResolvedTarget resolved(String basePath, DataSourceTarget target) {
        // A null basePath marks an abstract reference, meaning the given target applies whatever
        // schema the request names.
        return new ResolvedTarget(basePath, target);
    }

    @Override
    public boolean equals(Object obj);

    @Override
    public int hashCode();

    public DataSourceIdentifier id();

    /** <code>true</code> if this target is still valid. */
    public boolean isValid();

    @Override
    public Builder modify();

    @Override
    public String toString();

    /**
     * Can perform additional schema resolutions
     * @return
     */
    public boolean supportsSchemaResolution();
}
