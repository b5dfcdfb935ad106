/*
 * Builds tenant mappings that route requests to JDBC pools, and data sources for those mappings.
 * For a locator, a pool resolver is made from the shared pool cache and wrapped in a pool URL
 * mapping. That mapping then becomes a local-path tenant mapping when path mappings are supplied,
 * and a plain tenant mapping when they are not. The request mapper comes either from a base path
 * derived from the identifier's host or from an any-path mapper. The
 * "security.externalMappingPathPrefix" setting picks between them once, at construction. The
 * instance is application-scoped, so all mappings share its cache and dependencies.
 */
package oracle.dbtools.jdbc.pools;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import oracle.dbtools.common.config.db.SchemaOverride;
import oracle.dbtools.jdbc.pools.local.LocalPathMappings;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.jdbc.JDBCDataSource;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.db.DatabaseTenantMappingBase;
import oracle.dbtools.url.mapping.db.DatabaseURLMappingDependencies;
import oracle.dbtools.url.mapping.db.HostsToServiceNameCache;
import oracle.dbtools.url.mapping.db.JDBCDataSourceImpl;
import oracle.dbtools.url.mapping.tenant.TenantMapping;
import oracle.dbtools.url.mapping.tenant.TenantMappingCacheFactory;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifier;

@Provides @ApplicationScoped
public class JDBCTenantMappings {
	
	private final JDBCPoolCache poolCache;
	
	private final DatabaseURLMappingDependencies deps;
	
	private final TenantMappingCacheFactory cacheFactory;

	private final Boolean mappingPrefix;
	
	private final SchemaOverride schemaOverride;

	/**
	 * Variant without a schema override; it passes null for it.
	 */
	public JDBCTenantMappings(DatabaseURLMappingDependencies deps, JDBCPoolCache poolCache, TenantMappingCacheFactory cacheFactory, @Named("security.externalMappingPathPrefix") @Optional String externalMappingPrefix) {
		this(deps, poolCache, cacheFactory, externalMappingPrefix, null);
	}
	@Inject
	public JDBCTenantMappings(DatabaseURLMappingDependencies deps, JDBCPoolCache poolCache, TenantMappingCacheFactory cacheFactory, @Named("security.externalMappingPathPrefix") @Optional String externalMappingPrefix, SchemaOverride schemaOverride) {
		this.deps = deps;
		this.poolCache = poolCache;
		this.cacheFactory = cacheFactory;
		// Boolean.parseBoolean gives true only for "true" in any letter case; an absent setting
		// (null) or any other text gives false, which selects defaultMapping.
		mappingPrefix = Boolean.parseBoolean(externalMappingPrefix);
		this.schemaOverride = schemaOverride;
	}
	
	/**
	 * Only a DatabaseTenantMappingBase can yield a data source, built from its target, the
	 * authenticated schemas and the schema override; any other mapping type raises
	 * IllegalArgumentException.
	 */
	public JDBCDataSource dataSource(TenantMapping mapping) {
		if (mapping instanceof DatabaseTenantMappingBase) {
			return new JDBCDataSourceImpl(((DatabaseTenantMappingBase)mapping).target(), deps.authenticatedSchemas, schemaOverride);
		} else {
			throw new IllegalArgumentException();
		}
	}

	public JDBCTenantMapping mapping(RequestMapper mapper, JDBCPoolLocator locator) {
		return mapping(mapper, locator, null);
	}
	public JDBCTenantMapping mapping(RequestMapper mapper, JDBCPoolLocator locator, LocalPathMappings pathMappings) {
		return mapping(mapper, locator, pathMappings, null);
	}
	/**
	 * The shorter overloads pass null for pathMappings and hostsToServiceNameCache. The local
	 * variant also receives this instance and the locator, and the plain variant takes the
	 * locator's tenant, or null when it has none.
	 */
	public JDBCTenantMapping mapping(RequestMapper mapper, JDBCPoolLocator locator, LocalPathMappings pathMappings, HostsToServiceNameCache hostsToServiceNameCache) {
		JDBCPoolResolver pool = JDBCPoolResolver.of(poolCache, locator, hostsToServiceNameCache);
		JDBCPoolURLMapping target = new JDBCPoolURLMapping(deps, mapper, locator.id(), pool);
		if (pathMappings != null) {
			return new JDBCLocalTenantMapping(deps.log, target, true, cacheFactory, pathMappings, this, locator);
		} else {
			return new JDBCTenantMapping(deps.log, locator.tenant().orElse(null), target, true, cacheFactory);
		}
	}

	
	public JDBCTenantMapping mapping(TenantMappingIdentifier id, JDBCPoolLocator locator) {
		// For example, with the setting "TRUE" the mapper matches only under the base path taken
		// from the identifier's host; with it unset, any path matches.
		RequestMapper mapper = mappingPrefix ? prefixURLMapping(id) : defaultMapping(id);
		return mapping(mapper, locator);
	}

	public RequestMapper prefixURLMapping(TenantMappingIdentifier id) {
		return id.modify(deps.requestMappers.basePath(TenantMappingIdentifier.host(id)));
	}

	public RequestMapper defaultMapping(TenantMappingIdentifier id) {
		return id.modify(deps.requestMappers.anyPath());
	}
}
