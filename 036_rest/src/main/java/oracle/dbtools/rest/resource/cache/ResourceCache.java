/*
 * Keeps a Guava cache of request dispatchers and consults it before falling back to a loader.
 * canDispatch first lets a chooser pick among the cached dispatchers. When nothing is cached,
 * nothing matches, or a matched entry names a key to drop, it asks the loader instead. load then
 * stores the loader's dispatcher whenever the loader returns a matching cacheable score.
 */
package oracle.dbtools.rest.resource.cache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.servlet.ServletRequest;

import oracle.dbtools.dispatch.ChosenDispatcher;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.Dispatchable;
import oracle.dbtools.dispatch.DispatchableChooser;
import oracle.dbtools.http.dispatch.AllowedMethodsScore;
import oracle.dbtools.http.dispatch.HasAllowedMethods;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Caches the dispatchers for resource module definitions.
 */
class ResourceCache {

    /**
     * With caching off, the cache gets a maximum size of zero, which Guava evicts at once, so the
     * map stays empty and every call goes to the loader.
     */
    ResourceCache(Log log, boolean cachingEnabled) {
        this(log, cachingEnabled ?
                CacheBuilder.newBuilder().build()
                : CacheBuilder.newBuilder().maximumSize(0).build());
    }

	ResourceCache(Log log, Cache<Object, Dispatchable<ServletRequest>> dispatchers) {
        this.log = log;
        this.dispatchers = dispatchers;
    }

    private final Cache<Object, Dispatchable<ServletRequest>> dispatchers;

    private final Log log;

    /**
     * Chooses among the cached dispatchers for the request; falls back to the loader when nothing is cached,
     * nothing matches, or the matching entry has been invalidated.
     */
    public DispatchScore canDispatch(final Dispatchable<ServletRequest> loader, ServletRequest request) {
        // This is a live view of the cache values, so the chooser works over whatever entries are
        // present at this moment.
        Collection<Dispatchable<ServletRequest>> cached = dispatchers.asMap().values();
        if (cached.isEmpty()) return load(request, loader);
        DispatchableChooser<ServletRequest> chooser = new DispatchableChooser<>(log, cached);
        ChosenDispatcher<ServletRequest> chosen = chooser.choose(request);
        if (chosen.score().isMatch()) {
            DispatchScore score = chosen.score();
            if (score instanceof HasAllowedMethods) {
                // A matched score with a non-null handle names a cache key to evict. That entry is
                // dropped and the loader is asked afresh, so the evicted dispatcher's answer is
                // not returned.
                if (invalidate((AllowedMethodsScore) score)) {
                    return load(request, loader);
                }
            }
            return chosen.score();
        }
        return load(request, loader);
    }

    private boolean invalidate(AllowedMethodsScore score) {
        Object key = score.handle();
        if (key == null) return false;
        dispatchers.invalidate(key);
        return true;
    }

    private DispatchScore load(ServletRequest request, Dispatchable<ServletRequest> loader) {
        DispatchScore score = loader.canDispatch(request);
        // Only a matching CacheableScore is stored, and it supplies its own key and value.
        if (score.isMatch() && (score instanceof CacheableScore)) {
            CacheableScore cacheable = (CacheableScore) score;
            final Object key = cacheable.key();
            final Dispatchable<ServletRequest> value = cacheable.value();
            try {
                // get with a Callable inserts the value only when the key is absent, so a
                // dispatcher already stored under that key is kept and the new one is discarded.
                dispatchers.get(key, new Callable<Dispatchable<ServletRequest>>() {

                    @Override
                    public Dispatchable<ServletRequest> call() throws Exception {
                        return value;
                    }

                });
            } catch (ExecutionException ex) {
                // Unchecked causes are rethrown as they are, and checked ones are wrapped in
                // InternalServerException.
                Throwable cause = ex.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new InternalServerException(ex);
            }
        }
        // The loader's score is returned whether or not anything was cached.
        return score;
    }


}
