/*
 * Provides a schema-level connection target whose connections come from a pool supplied by a
 * JDBCPoolResolver. The constructor resolves the pool at once and keeps the outcome, success or
 * error, in a MaybeValid. Later accessors either unwrap that outcome or rethrow its error. Targets
 * are never changed in place; modify returns a Builder seeded with every current value, and build
 * creates a new target. resolve(prefix) derives a per-database target, by container switch or
 * service name suffix, and returns it only if a connection can be opened.
 */
package oracle.dbtools.jdbc.pools;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import oracle.dbtools.auth.crypto.CryptoKeys;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.config.db.HostsToServiceName;
import oracle.dbtools.common.config.db.SchemaConnectionFactory;
import oracle.dbtools.common.config.db.SchemaConnectionFactoryBase;
import oracle.dbtools.common.functions.MaybeValid;
import oracle.dbtools.common.functions.Validity;
import oracle.dbtools.common.jdbc.ConfigurationIsTemplateException;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.jdbc.DataSourceConnection;
import oracle.dbtools.common.jdbc.provider.ConnectionSchemaType;
import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plugin.api.conf.HostContext;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.db.targets.SchemaTarget;
import oracle.ucp.jdbc.PoolDataSource;

/**
 * A {@link SchemaTarget} whose connections come from a JDBC pool obtained through a {@link JDBCPoolResolver}.
 *
 */
public class JDBCSchemaTarget extends SchemaConnectionFactoryBase implements DataSourceTarget, SchemaTarget, SchemaConnectionFactory {
    private final BigInteger apexWorkspaceIdentifier;
    private final String basePath;
    private final CryptoKeys cryptoKeys;
    /**
     * Loaded once in the constructor; being transient, it is not part of the serialized form.
     */
    private final transient MaybeValid<DataSourceConnection> ds;
    private final IdentityDomain identityDomain;
    private transient final Log log;
    private final JDBCPoolResolver poolResolver;

    private JDBCSchemaTarget(Log log, JDBCPoolResolver poolResolver, DataSourceIdentifier schema, IdentityDomain identityDomain, String basePath, CryptoKeys cryptoKeys, BigInteger apexWorkspaceIdentifier) {
        super(log, schema);
        this.log = log;
        this.poolResolver = poolResolver;
        this.identityDomain = identityDomain;
        this.basePath = basePath;
        this.cryptoKeys = cryptoKeys;
        this.apexWorkspaceIdentifier = apexWorkspaceIdentifier;
        // poolResolver.resolve() runs here, during construction, so building a target already
        // contacts the resolver. Any failure is kept in ds, where error() and the accessors reach
        // it.
        this.ds = MaybeValid.loader(poolResolver.clock(), ()->new DataSourceConnection(log, poolResolver.resolve(), schema)).load();
    }

    @Override
    public BigInteger apexWorkspaceIdentifier() {
        return apexWorkspaceIdentifier;
    }

    @Override
    public String basePath() {
        return basePath;
    }

    public SecureConfiguration conf() {
        return poolResolver.conf();
    }

    /**
     * Narrows the pool's descriptor to this target's schema identifier. It throws the stored load
     * error when ds is invalid.
     */
    public ConnectionDescriptor connectionDescriptor() {
        return pool().descriptor().schema(id());
    }

    @Override
    public CryptoKeys cryptoKeys() {
        return cryptoKeys;
    }

    public Throwable error() {
        return ds.error();
    }

    /**
     * Delegates to the loaded connection; the stored load error is thrown as a RuntimeException
     * when loading failed.
     */
    public Connection getConnection(ConnectionSchemaType userType) throws SQLException {
    	return dataSourceConnection().getConnection(userType);
    }

    public HostsToServiceName getHostsToServiceName() {
        return poolResolver.getHostsToServiceName();
    }

    public HostContext hostContext() {
        return poolResolver.hostContext();
    }

    @Override
    public IdentityDomain identityDomain() {
        return identityDomain;
    }

    /**
     * Always reports present; whether the pool works is given by isValid.
     */
    public boolean isPresent() {
        return true;
    }

    /**
     * A template configuration is reported as invalid rather than thrown. Other errors from pool()
     * propagate to the caller.
     */
    public boolean isValid() {
        JDBCPool pool;
        try {
            pool = pool();
        } catch (ConfigurationIsTemplateException e) {
            return false;
        }
        return pool.isValid();
    }

    public Log log() {
        return log;
    }

    /**
     * Keeps this target's resolver and identifier and takes the other four settings from the given
     * schema. A null identity domain there becomes none.
     */
    public JDBCSchemaTarget merge(SchemaTarget schema) {
        JDBCSchemaTarget merged = modify().apexWorkspaceIdentifier(schema.apexWorkspaceIdentifier())
                                    .basePath(schema.basePath())
                                    .cryptoKeys(schema.cryptoKeys())
                                    .identityDomain(schema.identityDomain())
                                    .build();
        return merged;
    }

    @Override
    public JDBCSchemaTarget.Builder modify() {
        return new JDBCSchemaTarget.Builder(log, poolResolver, id())
            	.identityDomain(identityDomain)
                .cryptoKeys(cryptoKeys)
                .basePath(basePath)
                .apexWorkspaceIdentifier(apexWorkspaceIdentifier);
    }

    /**
     * The connection's data source is cast to JDBCPool; any other type raises ClassCastException.
     */
    public JDBCPool pool() {
        return (JDBCPool)dataSourceConnection().dataSource();
    }

    /**
     * Returns null when the prefix is null or when the identifier already names a service or
     * container. Otherwise it tries a container switch using the upper-cased prefix, or a service
     * named prefix plus suffix. For example, "hr" with suffix ".svc" gives service "HR.svc".
     */
    public DataSourceTarget.ResolvedTarget resolve(String prefix) {
        if (prefix == null) {
            return null;
        }
        String maybePDBIdentifier = prefix.toUpperCase();

        boolean resolved = id().service() != null || id().container() != null;

        if (resolved) {
            return null;
        }
        // Container switching requires that no suffix is configured, so this branch and the suffix
        // branch below never both apply.
        if (supportsContainerSwitch()) {
            JDBCSchemaTarget pdb = modify().container(maybePDBIdentifier).build();
            return resolve(prefix, pdb);
        }

        String serviceNameSuffix = conf().get("db.serviceNameSuffix");
        // Prefixes starting with "_" are never turned into service names.
        if (serviceNameSuffix != null && !prefix.startsWith("_")) {
            String service = maybePDBIdentifier + serviceNameSuffix;
            JDBCSchemaTarget pdb = modify().service(service).build();
            return resolve(prefix, pdb);
        }
        return null;
    }

    public boolean supportsSchemaResolution() {
        return connectionDescriptor().supportsSchemaResolution();
    }

    @Override
    public String toString() {
        return "JDBCSchemaTarget [apexWorkspaceIdentifier=" + apexWorkspaceIdentifier + ", cryptoKeys=" + cryptoKeys + ", ds=" + ds + ", id=" + id() + ", identityDomain="
            + identityDomain + ", log=" + log + "]";
    }

    /**
     * Only VALID or INVALID is returned, never NOT_PRESENT.
     */
    public Validity validity() {
        return isValid() ? Validity.VALID : Validity.INVALID;
    }

    /**
     * Gives the base class the pool as its PoolDataSource.
     */
    protected PoolDataSource dataSource() throws SQLException {
        return pool();
    }

    public Map<String, Object> processedConfigurationSettings() {
        return poolResolver.processedConfigurationSettings();
    }

    /**
     * Returns the loaded connection when valid. Otherwise it rethrows the stored error unchanged
     * if it is a RuntimeException, or wraps it in IllegalStateException.
     */
    private DataSourceConnection dataSourceConnection() {
        if (ds == null) {
            log.warning("The DataSourceConnection assosiated to: " + toString() + " , was " + ds);
        }
        if (ds.isValid()) {
            return ds.get();
        }
        Throwable error = ds.error();
        if (error instanceof RuntimeException) {
            throw (RuntimeException)error;
        }
        throw new IllegalStateException(error);
    }

    private DataSourceTarget.ResolvedTarget resolve(String prefix, JDBCSchemaTarget pdb) {
        try {
            // The connection is opened only to prove the candidate is reachable, and
            // try-with-resources closes it straight away.
            try (Connection conn = pdb.getConnection()) {
                return resolved(prefix, pdb);
            } 
        } catch (ConnectionPoolException e) {
        	// Invalid credentials (ORA-01017, ORA-01005) are rethrown; any other failure only means
        	// this target could not be resolved
        	Throwable cause = e.getCause();
        	if(cause instanceof SQLException) {
        		SQLException sqlCause = (SQLException) cause;
        		if(sqlCause.getErrorCode() == 1017 || sqlCause.getErrorCode() == 1005) {
        			throw e;
        		}
        	}
        } catch (SQLException e) {
        	// Not resolvable
        }
        return null;
    }

    /**
     * Requires both that no service name suffix is configured and that the descriptor allows
     * container switching.
     */
    private boolean supportsContainerSwitch() {
        String serviceNameSuffix = conf().get("db.serviceNameSuffix");
        return serviceNameSuffix == null && connectionDescriptor().supportsContainerSwitch();
    }

    /**
     * Builds a target with an identity domain of none and with a null base path, null crypto keys
     * and a null workspace identifier.
     */
    public static JDBCSchemaTarget schemaTarget(Log log, JDBCPoolResolver pool, DataSourceIdentifier id) {
        return new JDBCSchemaTarget.Builder(log, pool, id).build();
    }

    /**
     * The Builder for {@link JDBCSchemaTarget} objects.
     *
     */
    public static class Builder implements DataSourceTarget.Builder, SchemaTarget.Builder, SchemaConnectionFactory.Builder {
        /**
         * Defaults to none, and identityDomain(null) resets it to none. Only this Builder calls
         * the private constructor, so a target never holds a null identity domain.
         */
        private IdentityDomain identityDomain = IdentityDomain.none();
        private final Log log;
        /**
         * Both builders come from modify() on the resolver and the identifier; their settings take
         * effect only at build().
         */
        private final JDBCPoolResolver.Builder pool;
        private final DataSourceIdentifier.Builder schema;
        private BigInteger apexWorkspaceIdentifier;
        private String basePath;
        private CryptoKeys cryptoKeys;

        Builder(Log log, JDBCPoolResolver pool, DataSourceIdentifier schema) {
            this.log = log;
            this.pool = pool.modify();
            this.schema = schema.modify();
        }

        @Override
        public Builder apexWorkspaceIdentifier(BigInteger apexWorkspaceIdentifier) {
            this.apexWorkspaceIdentifier = apexWorkspaceIdentifier;
            return this;
        }

        @Override
        public Builder basePath(String basePath) {
            this.basePath = basePath;
            return this;
        }

        @Override
        public JDBCSchemaTarget build() {
            // Builds a fresh resolver on every call, so each new target loads its own connection.
            JDBCPoolResolver pool = this.pool.build();
            return new JDBCSchemaTarget(log, pool, schema.build(), identityDomain, basePath, cryptoKeys, apexWorkspaceIdentifier);
        }

        @Override
        public Builder container(String container) {
            this.schema.container(container);
            return this;
        }

        @Override
        public Builder cryptoKeys(CryptoKeys cryptoKeys) {
            this.cryptoKeys = cryptoKeys;
            return this;
        }

        @Override
        public Builder identityDomain(IdentityDomain identityDomain) {
            if(identityDomain == null) {
                this.identityDomain = IdentityDomain.none();
            } else {
                this.identityDomain = identityDomain;
            }
            return this;
        }

        @Override
        public Builder pool(String pool) {
            // Ignored: the pool comes from the resolver
            return this;
        }

        @Override
        public Builder poolType(PoolType poolType) {
            // Ignored: the pool comes from the resolver
            return this;
        }

        @Override
        public Builder schema(String schema) {
            this.schema.schema(schema);
            return this;
        }

        @Override
        public Builder schema(String schema, TextSecret password) {
            this.schema.schema(schema, password);
            return this;
        }

        @Override
        public Builder schemaType(SchemaType schemaType) {
            this.schema.schemaType(schemaType);
            return this;
        }

        /**
         * Sets the service on both the resolver and the identifier so that the pool and the
         * identifier name the same service. The suffix branch of resolve relies on this.
         */
        @Override
        public Builder service(String service) {
            pool.service(service);
            schema.service(service);
            return this;
        }
    }
}
