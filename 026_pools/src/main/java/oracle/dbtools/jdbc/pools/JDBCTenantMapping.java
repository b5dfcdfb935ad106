/*
 * A tenant mapping that serves matched requests through a pool's database mapping and reports the
 * pool's tenant, when it has one.
 */
package oracle.dbtools.jdbc.pools;

import java.util.Optional;

import oracle.dbtools.common.identifiers.TenantIdentifier;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.db.DatabaseTenantMapping;
import oracle.dbtools.url.mapping.db.DatabaseURLMapping;
import oracle.dbtools.url.mapping.tenant.TenantMappingCacheFactory;

/**
 * The tenant mapping of a pool: requests it matches are served through the pool's database
 * mapping, on behalf of the pool's tenant when it has one.
 */
public class JDBCTenantMapping extends DatabaseTenantMapping {
	/**
	 * Null when the pool has no tenant.
	 */
	private final TenantIdentifier tenant;

	public JDBCTenantMapping(Log log, TenantIdentifier tenant, DatabaseURLMapping mapping, boolean root, TenantMappingCacheFactory cacheFactory) {
		super(log, mapping, root, cacheFactory);
		this.tenant = tenant;
	}

	@Override
	public Optional<TenantIdentifier> tenant() {
		// Turns the stored null into an empty Optional.
		return Optional.ofNullable(tenant);
	}
}
