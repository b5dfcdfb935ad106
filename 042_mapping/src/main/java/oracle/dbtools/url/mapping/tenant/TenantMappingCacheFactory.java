/*
 * Builds one TenantMappingCache per call around the given loader, passing each this factory's log
 * and cache configurations.
 */
package oracle.dbtools.url.mapping.tenant;

import jakarta.inject.Inject;

import oracle.dbtools.cache.CacheConfigurations;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Makes the caches that hold tenant mappings.
 */
@Provides
public class TenantMappingCacheFactory {

	private final Log log;
	private final CacheConfigurations cacheConfigurations;

	@Inject
	public TenantMappingCacheFactory(Log log, CacheConfigurations cacheConfigurations) {
		this.log = log;
		this.cacheConfigurations = cacheConfigurations;
	}

	public <K, V extends TenantMapping> TenantMappingCache<K, V> getTenantMappingCache(TenantMapping.Loader<K, V> loader) {
		// No cache is reused: two calls with the same loader give two separate caches.
		return new TenantMappingCache<>(log, loader, cacheConfigurations);
	}
}
