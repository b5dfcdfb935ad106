/*
 * Caches the JDBCDataSource chosen for each host string in a Guava LoadingCache built from the
 * configured cache settings. On a miss, the loader turns the host into a TenantMappingIdentifier
 * and asks each JDBCDataSourceLoader in iteration order; the first one that returns a data source
 * wins. If none does, getDataSource returns null. removeDataSource drops a host's entry, so the
 * next lookup loads it again.
 */
package oracle.dbtools.url.mapping.db;

import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import jakarta.inject.Inject;

import java.util.Optional;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.cache.CacheConfigurations;
import oracle.dbtools.common.jdbc.JDBCDataSourceNotFoundException;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.jdbc.JDBCDataSource;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifier;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifiers;

@Provides(JDBCDataSourcesCache.class)
@ApplicationScoped
public final class JDBCDataSourcesCache {

	private final LoadingCache<String, JDBCDataSource> cache;	
	private Log log;
	@Inject
	public JDBCDataSourcesCache(Iterable<JDBCDataSourceLoader> loaders, final Log log, 
			final TenantMappingIdentifiers mappingIdentifiers, CacheConfigurations cacheConfs) {
		
		this.log = log;
		this.cache = cacheConfs.JDBCDataSources().cacheBuilder().build(new CacheLoader<String, JDBCDataSource>() {

			@Override
			public JDBCDataSource load(final String host)
					throws JDBCDataSourceNotFoundException {
				if (log!=null) {
	    			   log.fine("JDBCDataSource for "+host+" not found in cache. Will now iterate of JDBCDataSourceLoader instances to find one.");
	    		}
	    		
				// Loader order decides precedence: if two loaders both match, only the first one's
				// data source is cached.
				for (JDBCDataSourceLoader loader: loaders) {
					final HostRequest request = HostRequest.from(host);
					final TenantMappingIdentifier id = mappingIdentifiers.from(request);
							

					Optional<JDBCDataSource> dataSource = loader.dataSource(id);
					if (dataSource.isPresent()) {
						return dataSource.get();
					}
				}
	    		
	    		// Throwing here takes the place of returning null, which a Guava loader may not
	    		// do. Failed loads are not cached, so the next lookup for the same host searches
	    		// the loaders again.
	    		throw new JDBCDataSourceNotFoundException();
			}
			
		});
	}

	public JDBCDataSource getDataSource(final String host)
	{
		try {
			return cache.get(host);
		} catch (ExecutionException e) {
    		log.fine("No dataSource found for hostname: "+host);
			return null;
		}
	}
	
	public void removeDataSource(final String host) {
		try {
			// Invalidating a host that is not cached does nothing.
			cache.invalidate(host);
		} catch (Exception e) {
			log.fine("Error occurred removing the cached value for host: "+host+", Reason: "+e.getLocalizedMessage());
		}
	}
}
