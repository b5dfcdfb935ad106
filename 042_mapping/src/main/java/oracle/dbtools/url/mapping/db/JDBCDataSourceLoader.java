/*
 * Looks up the JDBC data source that serves a named tenant, and optionally a default data source.
 */
package oracle.dbtools.url.mapping.db;

import java.util.Optional;

import oracle.dbtools.plugin.api.jdbc.JDBCDataSource;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifier;

/**
 * Finds the JDBC data source that serves a tenant.
 */
public interface JDBCDataSourceLoader {

	/**
	 * The data source of the tenant, if this loader knows it. A failure to look the tenant up is
	 * thrown as an {@link java.io.UncheckedIOException}.
	 */
	Optional<JDBCDataSource> dataSource(TenantMappingIdentifier id);

	/**
	 * The data source used when no tenant is named, if this loader has one.
	 */
	default Optional<JDBCDataSource> defaultDataSource() {
		// A loader has no default data source unless it overrides this, so loaders that only serve
		// named tenants need not implement it.
		return Optional.empty();
	}
}
