/*
 * Wraps a DatabasePool as a UCP PoolDataSource: the pool goes to the PoolDataSourceThunk
 * superclass, and calls for configuration, credentials, descriptor, validity and the UCP pool are
 * answered by delegating to that same pool. Each instance also carries module, privilege and
 * tenant values, which are only exposed through getters. Instances are created only through the
 * nested Builder, which requires a non-null pool; modify() seeds a new Builder from an existing
 * instance so a changed copy can be built. The no-argument getConnection() asks for a connection
 * carrying a default label built from the configuration.
 */
package oracle.dbtools.jdbc.pools;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Properties;

import oracle.dbtools.common.config.db.ConfiguredPoolDataSource;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.config.db.DatabasePool;
import oracle.dbtools.common.config.db.DatabasePoolConfiguration;
import oracle.dbtools.common.config.db.PoolDataSourceThunk;
import oracle.dbtools.common.identifiers.TenantIdentifier;
import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.common.ucp.ConnectionCleanupMode;
import oracle.dbtools.common.wallet.ServiceCredentials;
import oracle.ucp.UniversalConnectionPool;
import oracle.ucp.jdbc.PoolDataSource;

public class JDBCPool extends PoolDataSourceThunk implements ConfiguredPoolDataSource {

	private final JDBCPoolModules modules;
	
	private final DatabasePool pool;
	
	private final JDBCPoolPrivileges privileges;

	private final TenantIdentifier tenant;
	
	private JDBCPool(
		final DatabasePool pool,
		final JDBCPoolPrivileges privileges,
		final JDBCPoolModules modules,
		final TenantIdentifier tenant
	) {
		// The same pool is given to the superclass and also kept here for the delegating getters.
		super(pool);
		
		this.pool = pool;
		this.privileges = privileges;
		this.modules = modules;
		this.tenant = tenant;
	}
	
	@Override
	public DatabasePoolConfiguration conf() {
		return pool().conf();
	}
	
	@Override
	public ServiceCredentials credentials() {
		return pool().credentials();
	}
	
	@Override
	public ConnectionDescriptor descriptor() {
		return pool().descriptor();
	}
	
	@Override
	public ConnectionDescriptor descriptor(DataSourceIdentifier id) {
		// Unlike descriptor(), this narrows the pool's descriptor to the given identifier through
		// schema(id).
		return pool().descriptor().schema(id);
	}
	
	@Override
	public PoolDataSource dataSource() {
		// The wrapper is itself the PoolDataSource, so callers get this object and its labelled
		// getConnection() rather than a separate data source.
		return this;
	}

	@Override
	public Connection getConnection() throws SQLException {
		// Sends the plain call through the labelled variant, so it asks for a connection matching
		// the label from defaultLabel().
		return super.getConnection(defaultLabel());
	}
	
	@Override
	public boolean isValid() {
		return pool().isValid();
	}
	
	/**
	 * The tenant is not carried over, so a copy built from this Builder has a null tenant unless
	 * tenant() is called on it.
	 */
	public Builder modify() {
		return builder(pool())
			.modules(modules)
			.privileges(privileges);
	}
	
	public JDBCPoolModules modules() {
		return modules;
	}
	
	public DatabasePool pool() {
		return pool;
	}
	
	public JDBCPoolPrivileges privileges() {
		return privileges;
	}
	
	@Override
	public boolean supportsContainerSwitch() {
		return pool().descriptor().supportsContainerSwitch();
	}
	
	@Override
	public boolean supportsSchemaProxy() {
		return pool().descriptor().supportsSchemaProxy();
	}
	
	public TenantIdentifier tenant() {
		return tenant;
	}
	
	@Override
	public UniversalConnectionPool universalConnectionPool() {
		return pool().universalConnectionPool();
	}
	
	static Builder builder(final DatabasePool pool) {
		return new Builder(pool);
	}

	/**
	 * Starts from the label on the configuration's identifier and lets the cleanup mode derived
	 * from the same configuration add its entry to it.
	 */
	private Properties defaultLabel() {
		Properties label = conf().id().label();
		ConnectionCleanupMode mode = ConnectionCleanupMode.from(conf());
		return mode.addLabel(label);
	}
	
	public static class Builder {

		private JDBCPoolModules modules;
		
		private DatabasePool pool;
		
		private JDBCPoolPrivileges privileges;
		
		private TenantIdentifier tenant;
		
		private Builder(final DatabasePool pool) {
			// Only the pool must be non-null; modules, privileges and tenant may stay null and are
			// passed to the constructor as they are.
			Objects.requireNonNull(pool);
			
			this.pool = pool;
		}
		
		public JDBCPool build() {
			return new JDBCPool(
				pool,
				privileges,
				modules,
				tenant
			);
		}
		
		public Builder modules(final JDBCPoolModules modules) {
			this.modules = modules;
			
			return this;
		}
		
		/**
		 * Applies the same non-null rule as the constructor, so a Builder never holds a null pool.
		 */
		public Builder pool(final DatabasePool pool) {
			Objects.requireNonNull(pool);
			
			this.pool = pool;
			
			return this;
		}
		
		public Builder privileges(final JDBCPoolPrivileges privileges) {
			this.privileges = privileges;
			
			return this;
		}
		
		public Builder tenant(final TenantIdentifier tenant) {
			this.tenant = tenant;

			return this;
		}

	}

}
