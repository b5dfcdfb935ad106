/*
 * Makes database URL mappings by handing the shared dependencies to a new
 * DatabaseURLMappingImpl.Builder on each call.
 */
package oracle.dbtools.url.mapping.db;

import jakarta.inject.Inject;

import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.url.mapping.RequestMapper;

/**
 * Makes database URL mappings.
 */
@Provides
public class DatabaseURLMappingsProvider {

	private final DatabaseURLMappingDependencies deps;

	@Inject
	public DatabaseURLMappingsProvider(DatabaseURLMappingDependencies deps) {
		this.deps = deps;
	}

	/**
	 * A mapping of the requests the mapper matches to the target.
	 */
	public DatabaseURLMapping mapping(RequestMapper mapper, DataSourceTarget target) {
		// Shorthand for builder() with the mapper and the target already set.
		return builder().mapper(mapper).target(target).build();
	}

	/**
	 * Starts a mapping of every request, which a target must be given to.
	 */
	public DatabaseURLMapping.Builder builder() {
		// Each call makes a new builder, so builders are never shared between mappings.
		return new DatabaseURLMappingImpl.Builder(deps);
	}
}
