/*
 * Represents a database identity as a pool identifier and looks everything else up lazily: each
 * call to conf, connection or isValid finds the current data source target for that identifier in
 * the shared DataSourceTargets and delegates to it. The nested builder wraps a
 * DataSourceIdentifier builder, so modify() lets callers derive a principal for another container,
 * pool, schema or service that shares the same targets. The targets are not serialized; after
 * deserialization they are taken from LegacyDataSourceTargets.
 */
package oracle.dbtools.common.jdbc;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.jdbc.provider.LegacyDataSourceTargets;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.pools.DataSourceTargets;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.core.secrets.TextSecret;

public class JDBCPrincipalImpl implements JDBCPrincipal {
	protected final DataSourceIdentifier poolIdentifier;
	/**
	 * Transient, so it is null right after default deserialization until readObject assigns it.
	 */
	transient protected DataSourceTargets pools;
	private static final long serialVersionUID = -3030057605109122346L;
	
	/**
	 * Creates a principal for the given pool.
	 * 
	 * @param poolIdentifer the key for the pool
	 * @param pools the data source targets used to resolve the pool
	 */
	public JDBCPrincipalImpl(DataSourceIdentifier poolIdentifer, DataSourceTargets pools) {
		this.poolIdentifier = poolIdentifer;
		this.pools = pools;
	}

	@Override
	public SecureConfiguration conf() {
		DataSourceTarget ds = pools.target(poolIdentifier);
		return ds.conf();
	}

	@Override
	public Connection connection(String proxyUser) throws SQLException {
		DataSourceIdentifier id = poolIdentifier;
		// A null proxy user uses this principal's own pool; otherwise a new identifier with the
		// schema replaced is looked up, and the final poolIdentifier field stays unchanged.
		if ( proxyUser != null ) {
			// if a proxy is required, then modify the id with the proxy
			id = id.modify().schema(proxyUser).build();
		}
    	// The target is looked up on every call rather than cached, so the connection comes from
    	// whatever target the identifier maps to at that moment.
    	DataSourceTarget ds = pools.target(id);
        return ds.getConnection();
	}

	@Override
	public String getName() {
		return poolIdentifier.toString();
	}

	@Override
	public boolean isValid() {
    	DataSourceTarget ds = pools.target(poolIdentifier);
        return ds.isValid();
	}

	@Override
	public JDBCPrincipalImpl.Builder modify() {
		return new JDBCPrincipalImpl.Builder(poolIdentifier.modify(), pools);
	}

	/**
	 * @return The string value of this principal
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return poolIdentifier.toString();
	}
	
	/**
	 * Restores the non-transient fields, then fills the transient pools field from
	 * LegacyDataSourceTargets, since without it every method that calls pools.target would throw a
	 * NullPointerException.
	 */
	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		pools = LegacyDataSourceTargets.instance();
	}

	/**
	 * Builder class to set the optional parameters for <code>JDBCPrinicpal</code>
	 * 
	 */
	public static class Builder implements JDBCPrincipal.Builder {
		private final DataSourceIdentifier.Builder poolIdentifier;
		private final transient DataSourceTargets pools;

		protected Builder(DataSourceIdentifier.Builder poolIdentifer, DataSourceTargets pools) {
			this.poolIdentifier = poolIdentifer;
			this.pools = pools;
		}

		@Override
		public JDBCPrincipalImpl build() {
			return new JDBCPrincipalImpl(poolIdentifier.build(), pools);
		}

		@Override
		public JDBCPrincipalImpl.Builder container(String container) {
			poolIdentifier.container(container);
			return this;
		}

		@Override
		public JDBCPrincipalImpl.Builder pool(String name) {
			poolIdentifier.pool(name);
			return this;
		}

		@Override
		public JDBCPrincipalImpl.Builder poolType(PoolType poolType) {
			poolIdentifier.poolType(poolType);
			return this;
		}

		@Override
		public JDBCPrincipalImpl.Builder schema(String schema) {
			poolIdentifier.schema(schema);
			return this;
		}

		@Override
		public JDBCPrincipalImpl.Builder schema(String schema, TextSecret password) {
			poolIdentifier.schema(schema, password);
			return this;
		}

		@Override
		public JDBCPrincipalImpl.Builder schemaType(SchemaType schemaType) {
			poolIdentifier.schemaType(schemaType);
			return this;
		}

		@Override
		public JDBCPrincipalImpl.Builder service(String service) {
			poolIdentifier.service(service);
			return this;
		}

	}

}
