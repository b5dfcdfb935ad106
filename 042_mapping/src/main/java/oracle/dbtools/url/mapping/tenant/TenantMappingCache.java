/*
 * Keeps tenant mappings keyed by K in a Caffeine loading cache, built from the tenantMapping cache
 * configuration, and fills misses through a TenantMapping.Loader. The inner loader turns an empty
 * or null Optional into null, which Caffeine treats as no entry, so unknown keys come back as an
 * empty Optional and are not stored. Callers choose between a loading and a cache-only lookup, and
 * can refresh, remove or clear entries.
 */
package oracle.dbtools.url.mapping.tenant;

import com.github.benmanes.caffeine.cache.LoadingCache;
import com.google.common.util.concurrent.ExecutionError;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.CompletionException;

import oracle.dbtools.cache.CacheConfigurations;
import oracle.dbtools.plugin.api.logging.Log;

public class TenantMappingCache<K, V extends TenantMapping> {

    private final LoadingCache<K, V> mappings;

    TenantMappingCache( Log log, TenantMapping.Loader<K, V> loader, CacheConfigurations cacheConfs ) {
        mappings = cacheConfs.tenantMapping().caffeineCacheBuilder().build(new CacheLoader(log, loader));
    }

    public TenantMappingCache<K, V> clear() {
        mappings.invalidateAll();
        // cleanUp runs pending cache maintenance at once, so the invalidated entries are evicted
        // before this returns.
        mappings.cleanUp();
        return this;
    }

    /**
     * With load false only cached entries are read and the loader is not called; with load true a
     * miss runs the loader on the calling thread.
     */
    public Optional<V> mapping( K key, boolean load ) throws IOException {
        if (load) {
            try {
                V match = mappings.get(key);
                if (match == null) {
                    return Optional.empty();
                } else {
                    return Optional.of(match);
                }
            } catch (ExecutionError | UncheckedExecutionException | CompletionException e ) {
                // Loader failures arrive wrapped by the cache; unwrapping lets callers catch the
                // original RuntimeException or IOException, while any other cause, or none,
                // becomes an IllegalStateException.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException)cause;
                } else if (cause instanceof IOException) {
                    throw (IOException)cause;
                }
                throw new IllegalStateException(e);
            }
        } else {
            V match = mappings.getIfPresent(key);
            return Optional.ofNullable(match);
        }
    }

    public Optional<V> refresh( K id, V existing ) {
        // Caffeine refreshes in the background, so the value read next may still be the old one or
        // absent; in the absent case the caller's existing value is returned, so the result is
        // never empty.
        mappings.refresh(id);
        V refreshed = mappings.getIfPresent(id);
        if (refreshed == null) {
            return Optional.of(existing);
        } else {
            return Optional.of(refreshed);
        }
    }

    /**
     * Returns what was cached before invalidation, or empty when nothing was cached; the loader is
     * never consulted.
     */
    public Optional<V> remove( K id ) {
        V present = mappings.getIfPresent(id);
        if (present == null) {
            return Optional.empty();
        } else {
            mappings.invalidate(id);
            return Optional.of(present);
        }
    }

    private final class CacheLoader implements com.github.benmanes.caffeine.cache.CacheLoader<K, V> {

        private final TenantMapping.Loader<K, V> loader;
        private final Log log;

        private CacheLoader( Log log, TenantMapping.Loader<K, V> loader ) {
            this.log = log;
            this.loader = loader;
        }

        @Override
        public V load( K key ) throws IOException {
            Optional<V> mapping = loader.load(key);
            if (mapping != null && mapping.isPresent()) {
                return mapping.get();
            } else {
                return null;
            }
        }
    }

}
