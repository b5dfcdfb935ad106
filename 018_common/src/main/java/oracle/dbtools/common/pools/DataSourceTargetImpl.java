/*
 * Represents one database pool target, named by a DataSourceIdentifier, and answers questions
 * about it by delegating to the DataSourceProvider, log and processed-settings provider held in a
 * shared Dependencies object. Configuration, validity, the pool and its connections are looked up
 * again through that provider for the current identifier on each call; the target itself caches
 * none of them. Variants such as a pluggable-database service or container are derived with
 * modify(), which seeds a Builder from this identifier. resolve() uses this to turn a path prefix
 * into a resolved target only when the derived pool is valid.
 */
package oracle.dbtools.common.pools;

import jakarta.inject.Provider;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Objects;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.config.db.DatabasePool;
import oracle.dbtools.common.config.db.SchemaConnectionFactoryBase;
import oracle.dbtools.common.functions.MaybeValid;
import oracle.dbtools.common.functions.Validity;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.jdbc.DataSourceConnection;
import oracle.dbtools.common.jdbc.HasConfiguration;
import oracle.dbtools.common.jdbc.provider.ConnectionSchemaType;
import oracle.dbtools.common.jdbc.provider.DataSourceProvider;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.conf.ProcessedConfigurationSettingsProvider;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.jdbc.PoolDataSource;

class DataSourceTargetImpl extends SchemaConnectionFactoryBase implements DataSourceTarget {
	
	/**
	 * Shared collaborators; modify() and Builder pass this same instance on to every derived
	 * target.
	 */
	private final Dependencies deps;
	
	DataSourceTargetImpl(Dependencies deps, DataSourceIdentifier id) {
		super(deps.log(), id);
		this.deps = deps;
	}
	
	/**
	 * May be null, because Dependencies.conf logs and swallows lookup failures unless the
	 * exception carries its own configuration.
	 */
	@Override
	public SecureConfiguration conf() {
		return deps.conf(id());
	}

	/**
	 * The configuration is handed to the processed-settings provider as is, null included.
	 */
	@Override
	public Map<String, Object> processedConfigurationSettings() {
		final SecureConfiguration conf = conf();
		return deps.processedConfigurationSetingsProvider().processedConfiguration(conf);
	}
	
	/**
	 * Builds a fresh DataSourceConnection on every call; a SQLException from looking up the pool
	 * propagates.
	 */
	@Override
	public ConnectionDescriptor connectionDescriptor() throws SQLException {
		return dataSourceConnection().descriptor();
	}
	
	/**
	 * error() and validity() both read the provider's MaybeValid record for this identifier.
	 */
	@Override
	public Throwable error() {
		return validity(id()).error();
	}

	@Override
	public Connection get() throws SQLException {
		return getConnection();
	}
	
	@Override
	public Connection getConnection(ConnectionSchemaType userType) throws SQLException {
		final DataSourceConnection dataSourceConnection = dataSourceConnection();
		return dataSourceConnection.getConnection(userType);
	}
	
	/**
	 * Presence and validity are asked separately of the same Validity; checkValidity shows it has
	 * VALID, NOT_PRESENT and further error states.
	 */
	@Override
	public boolean isPresent() {
		return validity(id()).validity().isPresent();
	}
	
	@Override
	public boolean isValid() {
		return validity().isValid();
	}

	@Override
	public Log log() {
		return deps.log();
	}

	/**
	 * The builder starts from this target's identifier; build() returns this same instance if no
	 * setter is called.
	 */
	@Override
	public DataSourceTargetImpl.Builder modify() {
		return new DataSourceTargetImpl.Builder(deps, this);
	}

	public DatabasePool pool() throws SQLException {
		return deps.dataSources().dataSource(id());
	}

	/**
	 * Reads prefix as a pluggable database name. A configured db.serviceNameSuffix is preferred,
	 * so prefix "hr" with suffix "_pdb" becomes service "hr_pdb". Otherwise the upper-cased prefix
	 * is used as the container name, provided the connection supports switching. Returns null for
	 * a null or empty prefix, an already resolved identifier, no applicable strategy, or a derived
	 * pool that is absent or failing.
	 */
	@Override
	public ResolvedTarget resolve(String prefix) {
		if (prefix != null) {
			final String maybePDBIdentifier = prefix;
			// An identifier that already names a service or container counts as resolved, so a
			// prefix is never applied on top of it.
			final boolean resolved = id().service() != null || id().container() != null;
			if (!resolved && !NullOrEmpty.nullOrEmpty(maybePDBIdentifier)) {
				final String serviceNameSuffix = serviceNameSuffix();
				if (serviceNameSuffix != null) {
					final StringBuilder b = new StringBuilder();
					b.append(maybePDBIdentifier);
					b.append(serviceNameSuffix);
					final String fullyQualifiedServiceName = b.toString();
					// The derived target starts from this identifier, with only the service set
					// through the builder.
					final DataSourceTarget pdbPool = modify().service(fullyQualifiedServiceName).build();
					return checkValidity(maybePDBIdentifier, pdbPool);
				} else if (supportsContainerSwitch()) {
					// Container names are upper-cased, so prefix "hr" selects container "HR".
					final DataSourceTarget pdbPool = modify().container(maybePDBIdentifier.toUpperCase()).build();
					return checkValidity(maybePDBIdentifier, pdbPool);
				}
			}
		}
		return null;
	}

	/**
	 * True when the descriptor supports schema resolution itself or, for a PLSQL pool, when a
	 * sibling APEX_LISTENER pool is present; a SQLException while getting the descriptor is logged
	 * at fine level and read as false.
	 */
	@Override
	public boolean supportsSchemaResolution() {
		final Log log = deps.log();
		try {
			final ConnectionDescriptor descriptor = dataSourceConnection().descriptor();
			return descriptor.supportsSchemaResolution() || resolvePLSQLChildrenViaApexListener();
		} catch (SQLException e) {
			log.fine(e);
			return false;
		}
	}

	@Override
	public Validity validity() {
		return validity(id()).validity();
	}

	/**
	 * Gives the base class the UCP PoolDataSource of the current pool, looked up on each call.
	 */
	@Override
	protected PoolDataSource dataSource() throws SQLException {
		return pool().dataSource();
	}

	/**
	 * Maps the derived pool's validity to an outcome. VALID yields a resolved target, and
	 * NOT_PRESENT or a non-pool error is logged and gives null. A ConnectionPoolException is
	 * rethrown to the caller of resolve instead of becoming null.
	 */
	private ResolvedTarget checkValidity(String maybePDBIdentifier, DataSourceTarget pdbPool) {
		switch (pdbPool.validity()) {
		case VALID:
			return resolved(maybePDBIdentifier, pdbPool);
		case NOT_PRESENT:
			deps.log().fine("No PDB named: " + pdbPool.id() + " exists");
			return null;
		default:
			final Throwable error = pdbPool.error();
			if (error instanceof ConnectionPoolException) {
				throw (ConnectionPoolException) pdbPool.errorAs(ConnectionPoolException.class);
			} else {
				deps.log().fine("Error accessing PDB named: " + pdbPool.id());
				deps.log().fine(error);
				return null;
			}
		}	
	}

	/**
	 * Wraps the pool, log and identifier in a new DataSourceConnection each time; nothing is kept
	 * between calls.
	 */
	private DataSourceConnection dataSourceConnection() throws SQLException {
		final DatabasePool pool = pool();
		final Log log = deps.log();
		return new DataSourceConnection(log, pool, id());
	}
	
	/**
	 * Only PLSQL pools qualify: the same identifier with pool type APEX_LISTENER is built and
	 * checked for presence.
	 */
	private boolean resolvePLSQLChildrenViaApexListener() {
		if (PoolType.PLSQL == id().poolType()) {
			final DataSourceTarget apexListener = modify().poolType(PoolType.APEX_LISTENER).build();
			return apexListener.isPresent();
		}
		return false;
	}

	/**
	 * Null when configuration could not be loaded; otherwise whatever the configuration holds for
	 * db.serviceNameSuffix.
	 */
	private final String serviceNameSuffix() {
		final SecureConfiguration conf = conf();
		if (conf != null) {
			return conf.get("db.serviceNameSuffix");
		}
		return null;
	}
	
	/**
	 * A ConnectionPoolException or SQLException while reaching the descriptor is logged and read
	 * as no container switching, in which case resolve returns null.
	 */
	private boolean supportsContainerSwitch() {
		final Log log = deps.log();
		try {
			return dataSourceConnection().descriptor().supportsContainerSwitch();
		} catch (ConnectionPoolException | SQLException e) {
			log.fine(e);
			return false;
		}
	}
	
	private MaybeValid<DataSourceIdentifier> validity(DataSourceIdentifier id) {
		return deps.dataSources().validity(id);
	}
	
	/**
	 * Wraps a bare identifier for the named pool, so the Builder has an existing target to copy
	 * and to fall back to.
	 */
	public static DataSourceTargetImpl.Builder builder(Dependencies deps, String pool) {
		DataSourceTargetImpl existing = new DataSourceTargetImpl(deps, DataSourceIdentifier.builder(pool).build());
		return new Builder(deps, existing);
	}
	
	/**
	 * Collects changes on an identifier builder taken from the existing target and creates a new
	 * target only when something changed; every setter returns this for chaining.
	 */
	static class Builder implements DataSourceTarget.Builder {
		
		private final DataSourceIdentifier.Builder connection;
		private final Dependencies deps;
		private final DataSourceTargetImpl existing;
		
		private Builder(Dependencies deps, DataSourceTargetImpl existing) {
			Objects.requireNonNull(deps);
			Objects.requireNonNull(existing);
			this.deps = deps;
			this.existing = existing;
			connection = existing.id().modify();
		}
	
		@Override
		public DataSourceTarget build() {
			// An unmodified builder returns the existing target, so modify().build() with no
			// setters gives back the same instance.
			if (connection.isModified()) {
				return new DataSourceTargetImpl(deps, connection.build());
			} else {
				return existing;
			}
		}

		@Override
		public DataSourceTargetImpl.Builder container(String container) {
			connection.container(container);
			return this;
		}

		@Override
		public DataSourceTargetImpl.Builder pool(String pool) {
			connection.pool(pool);
			return this;
		}

		@Override
		public DataSourceTargetImpl.Builder poolType(PoolType poolType) {
			connection.poolType(poolType);
			return this;
		}

		@Override
		public DataSourceTargetImpl.Builder schema(String schema) {
			connection.schema(schema);
			return this;
		}
		
		@Override
		public DataSourceTargetImpl.Builder schema(String schema, TextSecret secret) {
			connection.schema(schema, secret);
			return this;
		}

		@Override
		public DataSourceTargetImpl.Builder schemaType(SchemaType schemaType) {
			connection.schemaType(schemaType);
			return this;
		}
		
		@Override
		public DataSourceTargetImpl.Builder service(String service) {
			connection.service(service);
			return this;
		}
	}

	/**
	 * Holds jakarta Providers rather than instances, so each accessor calls get() at the time of
	 * use.
	 */
	static class Dependencies {

		private final Provider<DataSourceProvider> dataSources;
		private final Provider<Log> log;
		private final Provider<ProcessedConfigurationSettingsProvider> processedConfigurationSettingsProvider;

		Dependencies(Provider<Log> log, Provider<DataSourceProvider> dataSources,
				Provider<ProcessedConfigurationSettingsProvider> processedConfigurationSettingsProvider) {
			this.log = log;
			this.dataSources = dataSources;
			this.processedConfigurationSettingsProvider = processedConfigurationSettingsProvider;
		}

		public Log log() {
			return log.get();
		}
		
		public ProcessedConfigurationSettingsProvider processedConfigurationSetingsProvider() {
			return processedConfigurationSettingsProvider.get();
		}
		
		/**
		 * Reads configuration from the pool. A ConnectionPoolException that implements
		 * HasConfiguration still yields its configuration, so settings can be read even when the
		 * pool lookup fails. Any other failure is logged at fine level and gives null.
		 */
		SecureConfiguration conf(DataSourceIdentifier id) {
			try {
				return dataSources().dataSource(id).conf();
			} catch (ConnectionPoolException e) {
				if (e instanceof HasConfiguration) {
					return ((HasConfiguration) e).conf();
				}
				log.get().fine(e);
				return null;
			} catch (Throwable t) {
				log.get().fine(t);
				return null;
			}
		}
		
		private DataSourceProvider dataSources() {
			return dataSources.get();
		}

	}
		
}
