/*
 * Maps each schema identifier to its own PerSchemaCache, created lazily from the shared log and
 * cache configurations and never removed.
 */
package oracle.dbtools.rest.resource.cache;

import jakarta.inject.Inject;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import oracle.dbtools.cache.CacheConfigurations;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.db.targets.URLMappingTargetIdentifier;

/**
 * Holds the caches of each database schema, made on first use and kept for the life of the
 * application.
 */
@Provides
public class SchemaCaches {

	@Inject
	public SchemaCaches(Log log, CacheConfigurations confs) {
		this.log = log;
		this.confs = confs;
	}

	/**
	 * The caches of the schema.
	 */
	public PerSchemaCache schemaCache(URLMappingTargetIdentifier schema) {
		// computeIfAbsent on a ConcurrentHashMap creates the entry atomically per key, so two
		// threads asking for the same new schema get one instance.
		return caches.computeIfAbsent(schema, s -> new PerSchemaCache(log, confs));
	}

	/**
	 * Keyed by the identifier's equality; entries live as long as this object.
	 */
	private final ConcurrentMap<URLMappingTargetIdentifier, PerSchemaCache> caches = new ConcurrentHashMap<>();
	private final CacheConfigurations confs;
	private final Log log;
}
