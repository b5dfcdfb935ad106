/*
 * Serves tenant mappings and data sources for hosts in a legacy configuration. Both load() and
 * dataSource() go through pool(), which looks up the PL/SQL pool whose identifier is the request's
 * host. load() wraps that pool in a DatabaseTenantMapping. Its mapper comes from the identifier
 * modified with an any-path mapper, and children are cached through the injected factory.
 * dataSource() wraps the same pool as a JDBCDataSourceImpl with the authenticated schemas and
 * schema override taken from the dependencies. When there is no host, the configuration is not
 * legacy, or there is no usable pool, both return empty.
 */
package oracle.dbtools.url.mapping.cloud;

import jakarta.inject.Inject;

import java.util.Optional;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.pools.DataSourceTargets;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.jdbc.JDBCDataSource;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.RequestMappers;
import oracle.dbtools.url.mapping.db.DatabaseTenantMapping;
import oracle.dbtools.url.mapping.db.DatabaseURLMappingDependencies;
import oracle.dbtools.url.mapping.db.DatabaseURLMappingsProvider;
import oracle.dbtools.url.mapping.db.JDBCDataSourceImpl;
import oracle.dbtools.url.mapping.tenant.TenantMapping;
import oracle.dbtools.url.mapping.tenant.TenantMappingCacheFactory;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifier;
import oracle.dbtools.url.mapping.tenant.TenantMappingLoader;

/**
 * In a legacy configuration holding one pool per tenant, maps the requests of a host to the pool
 * named after the host.
 */
@Provides
@ApplicationScoped
@Priority(TenantMappingLoader.Priority.LEGACY_REMOTE)
public class LegacyCloudTenantMappingLoader implements TenantMappingLoader {

	/**
	 * All fields are injected once and only read afterwards; pool() tolerates a null
	 * configurationContext.
	 */
	private final Log log;
	private final ConfigurationContext configurationContext;
	private final DataSourceTargets targets;
	private final DatabaseURLMappingsProvider mappings;
	private final DatabaseURLMappingDependencies deps;
	private final RequestMappers requestMappers;
	private final TenantMappingCacheFactory cacheFactory;

	@Inject
	public LegacyCloudTenantMappingLoader(Log log, ConfigurationContext configurationContext, DataSourceTargets targets,
			DatabaseURLMappingsProvider mappings, DatabaseURLMappingDependencies deps, RequestMappers requestMappers,
			TenantMappingCacheFactory cacheFactory) {
		this.log = log;
		this.configurationContext = configurationContext;
		this.targets = targets;
		this.mappings = mappings;
		this.deps = deps;
		this.requestMappers = requestMappers;
		this.cacheFactory = cacheFactory;
	}

	@Override
	public Optional<TenantMapping> load(TenantMappingIdentifier id) {
		// An absent pool yields an empty mapping, so no DatabaseTenantMapping is built for it.
		Optional<DataSourceTarget> target = pool(id);
		if (!target.isPresent()) {
			return Optional.empty();
		}
		// The mapper is the identifier modified with an any-path mapper, and the true flag and the
		// cache factory are passed on to DatabaseTenantMapping.
		return Optional.of(new DatabaseTenantMapping(log, mappings.mapping(id.modify(requestMappers.anyPath()), target.get()), true, cacheFactory));
	}

	@Override
	public Optional<JDBCDataSource> dataSource(TenantMappingIdentifier id) {
		// Nothing is cached here; every call builds a new JDBCDataSourceImpl around the pool that
		// is looked up.
		return pool(id).map(target -> new JDBCDataSourceImpl(target, deps.authenticatedSchemas, deps.schemaOverride));
	}

	private Optional<DataSourceTarget> pool(TenantMappingIdentifier id) {
		String host = TenantMappingIdentifier.host(id);
		// A null host, a null configuration context or a non-legacy configuration all end the
		// lookup early with empty.
		if (host == null || configurationContext == null || !configurationContext.isLegacy()) {
			return Optional.empty();
		}
		// The pool is named after the host and is always looked up as the PLSQL pool type. For
		// example, host tenant1 looks up the PLSQL pool with identifier tenant1.
		DataSourceTarget target = targets.target(DataSourceIdentifier.builder(host).poolType(PoolType.PLSQL).build());
		// A null target and a target that reports itself as not present both give empty, so
		// callers only ever receive a present target.
		return target == null || !target.isPresent() ? Optional.empty() : Optional.of(target);
	}
}
