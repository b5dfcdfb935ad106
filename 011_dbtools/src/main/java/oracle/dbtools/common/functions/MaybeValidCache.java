/*
 * Wraps a Guava Cache of MaybeValid values so that each key is filled by a loader the caller
 * passes with each get, and the Guava ticker reads the supplied Clock, so idle expiry follows that
 * clock. get hands the caller's Callable to MaybeValidCacheLoader, which loads a MaybeValidImpl
 * using this cache's clock, not-present error types and retry interval. A NOT_PRESENT result is
 * thrown as NotPresentException so Guava never stores it, and get turns that exception back into a
 * return value. An INVALID value that asks for a retry is evicted and loaded again, up to
 * MAX_RETRIES times. Removals reach an optional client RemovalListener through
 * RemovalListenerAdaptor, and instances come from Builder, whose constructor rejects a null clock.
 */
package oracle.dbtools.common.functions;

import com.google.common.base.Ticker;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalNotification;

import java.time.Clock;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import oracle.dbtools.common.timing.Clocks;
import oracle.dbtools.common.timing.TimingClock;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.plugin.api.conf.TimeDuration;

/**
 * Managed cache of {@link MaybeValid} values. Clients may choose to use the
 * built-in idle timeout ({@link Builder#expireAfterAccess(TimeDuration)})
 * or manage evictions explicitly using {@link #invalidate(Object)}.
 * 
 * In addition to minimizing contention by isolating calls to any cache
 * loaders over the set of keys:
 * <ul>
 * <li>when the value for the accessed key is invalid, retry up to 3 times</li>
 * <li>if search request is already pending for a key, wait for its result rather than retrying</li>
 * </ul>
 * 
 * Cache loader failures which the client has configured to indicate the
 * absence of a valid value are returned as {@link Validity#NOT_PRESENT}
 * values and are not cached.
 * 
 * Weak and soft references are not supported.
 */
public class MaybeValidCache<K,V> implements AutoCloseable {

    private final Cache<K,MaybeValid<V>> cache;
    
    /**
     * Used for every MaybeValidImpl load and, through TimingClockTicker, for the Guava cache's
     * expiry timing.
     */
    private final transient Clock clock;

    /**
     * Copied from the builder's set in the constructor, so error types added to the builder later
     * do not reach this cache.
     */
    private final Set<Class<?>> notPresentErrorTypes;
    
    /**
     * Null unless retryAfter was called; this class only forwards it to each load and never waits
     * on it itself.
     */
    private final TimeDuration retryInterval;
    
    /**
     * Limits evict-and-reload rounds per get call: the counter goes 0, 1, 2, 3, and at 3 an
     * INVALID value is returned instead of being reloaded.
     */
    private static final int MAX_RETRIES = 3;
    
    private MaybeValidCache(Clock clock, TimeDuration retryInterval, Set<Class<?>> notPresentErrorTypes, RemovalListener<?,?> onRemoval, TimeDuration expireAfterAccess) {
        this.clock = clock;
        this.retryInterval = retryInterval;
        this.notPresentErrorTypes = new LinkedHashSet<>(notPresentErrorTypes);
        // Without this ticker Guava would time idle expiry with System.nanoTime. The adaptor is
        // installed even when no listener was given, and in that case it ignores notifications.
        CacheBuilder<K,MaybeValid<V>> cacheBuilder = CacheBuilder.newBuilder()
            .ticker(new TimingClockTicker(clock))
            .removalListener(new RemovalListenerAdaptor<>(onRemoval));
        // Without an idle timeout, entries stay until invalidate or close removes them.
        this.cache = (expireAfterAccess != null)
            ? cacheBuilder.expireAfterAccess(expireAfterAccess.duration(), expireAfterAccess.unit()).build()
            : cacheBuilder.build();
    }  

    /**
     * Live read-only view: it shows later loads and removals, but writes through it throw.
     */
    public Map<K,MaybeValid<V>> asMap() {
        return Collections.unmodifiableMap(cache.asMap());
    }
    
    public Set<Map.Entry<K,MaybeValid<V>>> cached() {
        // Copies the entries present at call time into an insertion-ordered set, so entries added
        // to or removed from the cache later do not change the result.
        Set<Map.Entry<K,MaybeValid<V>>> snapshot = new LinkedHashSet<>(cache.asMap().entrySet());
        return snapshot;
    }
    
    @Override
    public void close() {
        // Removes every entry, which also reports each one to the removal listener; cleanUp then
        // makes Guava run its pending maintenance at once.
        cache.invalidateAll();
        cache.cleanUp();
    }
    
    public MaybeValid<V> get(K key, Callable<V> loader) {
        return get(key, loader, 0);
    }
    
    /**
     * Returns the cached value if there is one, otherwise loads it. Guava runs at most one load
     * per key at a time, and other callers for that key wait for its result.
     */
    private MaybeValid<V> get(K key, Callable<V> loader, int retryCounter) {
        Objects.requireNonNull(key);
        
        try {
            MaybeValidImpl<V> value = (MaybeValidImpl<V>)cache.get(key, new MaybeValidCacheLoader<V>(loader));
            return switch(value.validity()) {
            case INVALID -> {
                // Example: with a first value that is INVALID and asks for a retry, the key is
                // evicted and reloaded at counters 1, 2 and 3, and the value from the last load is
                // returned whatever its state.
                if(value.shouldRetry() && retryCounter < MAX_RETRIES) {
                    cache.invalidate(key);
                    yield get(key, loader, retryCounter + 1);
                } else {
                    // After at least one retry, the invalid value is returned unchanged. If no
                    // retry happened, it goes through value.invalid with an
                    // InvalidNoRetryException that wraps the original error.
                    yield (retryCounter > 0) ? value : value.invalid(new InvalidNoRetryException(value.error()));
                }
            }
            /* should never be NOT_PRESENT */
            case NOT_PRESENT -> throw new IllegalStateException();
            default -> {
                /* Valid */
                yield value;
            }
            };
        } catch (ExecutionException e) {
            /* NotPresentException */
            Throwable cause = e.getCause();
            // A NotPresentException cause carries the NOT_PRESENT value built by the loader.
            // Because that load ended with an exception, nothing was stored for the key, so the
            // next get loads again.
            if (cause instanceof NotPresentException npe) {
                @SuppressWarnings("unchecked")
                MaybeValid<V> value = (MaybeValid<V>) npe.value();
                return value;
            } else if (cause instanceof RuntimeException) {
                // Runtime causes are rethrown without their wrapper, and any other cause becomes
                // an IllegalStateException.
                throw (RuntimeException)cause;
            } else {
                throw new IllegalStateException(e);
            }
        }
    }
    
    /**
     * Get the {@link MaybeValid value} currently cached for {@code key},
     * or {@code null} if there is none. No value is loaded.
     */
    public MaybeValid<V> getIfPresent(Object key) {
        return cache.getIfPresent(key);
    }
    
    /**
     * Returns the value cached before removal, or null if there was none. The removal also goes to
     * the removal listener.
     */
    public MaybeValid<V> invalidate(K key) {
        Objects.requireNonNull(key);
        MaybeValidImpl<V> existing = (MaybeValidImpl<V>)cache.getIfPresent(key);
        cache.invalidate(key);
        return existing;
    }
    

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("MaybeValidCache [notPresentErrorTypes=");
        b.append(notPresentErrorTypes);
        b.append(", retryInterval=");
        b.append(retryInterval);
        b.append(", cache=");
        // Prints every cached entry through the live map view.
        b.append(cache.asMap());
        b.append("]");
        return b.toString();
    }

    public static Builder builder(Clock clock) {
        return new Builder(clock);
    }
    
    /**
     * Converts the TimingClock with Clocks.asClock, so both overloads build from the same
     * Clock-based builder.
     */
    public static Builder builder(TimingClock clock) {
        return builder(Clocks.asClock(clock));
    }

    /**
     * Collects settings for build. Error types add up over repeated notPresentIndicatedBy calls,
     * while every other setting keeps the last value given.
     */
    public static class Builder {
        private Clock clock;
        private final Set<Class<?>> notPresentErrorTypes;
        private RemovalListener<?,?> onRemoval;
        private TimeDuration retryInterval;
        private TimeDuration expireAfterAccess;

        Builder(Clock clock) {
            Objects.requireNonNull(clock);
            this.notPresentErrorTypes = new LinkedHashSet<>();
            this.clock = clock;
        }

        /**
         * The constructor copies the current error types, so one builder can produce several
         * caches; K and V are chosen at the call site.
         */
        public <K,V> MaybeValidCache<K,V> build() {
            return new MaybeValidCache<K, V>(clock, retryInterval, notPresentErrorTypes, onRemoval, expireAfterAccess);
        }
        
        public Builder clock(Clock clock) {
            this.clock = clock;
            return this;
        }
        
        public Builder notPresentIndicatedBy(Class<?>... errorTypes) {
            return notPresentIndicatedBy(Iterables.iterable(errorTypes));
        }
        /**
         * Adds to the types given earlier rather than replacing them; the whole set is passed to
         * every load as its not-present indicators.
         */
        public Builder notPresentIndicatedBy(Iterable<Class<?>> errorTypes) {
            Iterables.add(notPresentErrorTypes, errorTypes);
            return this;
        }

        /**
         * Only one listener is kept, and a later call replaces it. Its type parameters are not
         * checked against the cache's; they are cast only when an event is delivered.
         */
        public Builder onRemoval(RemovalListener<?, ?> onRemoval) {
            this.onRemoval = onRemoval;
            return this;
        }
        
        /**
         * Null, the default, leaves entries without an idle timeout.
         */
        public Builder expireAfterAccess(TimeDuration idleTimeout) {
            this.expireAfterAccess = idleTimeout;
            return this;
        }
        
        public Builder retryAfter(TimeDuration retryInterval) {
            this.retryInterval = retryInterval;
            return this;
        }
    }
    
    /**
     * Pairs a removed key with its MaybeValid and answers the HasValidity calls by forwarding them
     * to that value.
     */
    public static class RemovalEvent<K,V> implements HasValidity<V> {
        private final K key;
        private final MaybeValid<V> value;

        public RemovalEvent(K key, MaybeValid<V> value) {
            this.key = key;
            this.value = value;
        }

        /* HasValidity overrides below */

        @Override
        public Throwable error() {
            return value.error();
        }

        @Override
        public V get() throws Exception {
            return value.get();
        }

        /**
         * get declares Exception, so this variant wraps any failure in IllegalStateException for
         * callers that cannot handle checked exceptions.
         */
        public V getUnchecked() {
            try {
                return get();
            } catch(Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public K key() {
            return key;
        }
        
        @Override
        public String toString() {
            return "RemovalEvent [key=" + key + ", value=" + value + "]";
        }

        @Override
        public Validity validity() {
            return value.validity();
        }

        public MaybeValid<V> value() {
            return value;
        }

    }
    
    /**
     * Client callback that receives one RemovalEvent for each entry the Guava cache reports as
     * removed, including explicit invalidation, close and idle expiry.
     */
    @FunctionalInterface
    public interface RemovalListener<K,V> {
        
        void onRemoval(RemovalEvent<K,V> onRemoval);
      
    }
    
    /**
     * Non-static, so each instance reads the enclosing cache's clock, error types and retry
     * interval. get creates a new one around every caller loader.
     */
    private final class MaybeValidCacheLoader<T> implements Callable<MaybeValidImpl<T>> {
        private final Callable<T> loader;

        private MaybeValidCacheLoader(Callable<T> loader) {
            this.loader = loader;
        }

        @Override
        public MaybeValidImpl<T> call() throws Exception {
            MaybeValidImpl<T> loaded = MaybeValidImpl.loader(clock, Functions.checked(loader))
                .notPresentIndicatedBy(notPresentErrorTypes)
                .retryAfter(retryInterval)
                .load();

            // Throwing keeps NOT_PRESENT out of the cache, because Guava stores nothing when a
            // loader throws; get recovers the value from the exception.
            if(Validity.NOT_PRESENT == loaded.validity()) {
                throw new NotPresentException(loaded);
            } else {
                return loaded;
            }
        }
    }
    
    private static final class RemovalListenerAdaptor<K,V> implements com.google.common.cache.RemovalListener<K, MaybeValid<V>> {
        private final RemovalListener<?, ?> onRemoval;

        private RemovalListenerAdaptor(RemovalListener<?, ?> onRemoval) {
            this.onRemoval = onRemoval;
        }
        
        @SuppressWarnings("unchecked")
        @Override
        public void onRemoval(RemovalNotification<K, MaybeValid<V>> notification) {
            if(onRemoval != null) {
                K key = notification.getKey();
                MaybeValid<V> value = notification.getValue();
                RemovalEvent<K,V> removalEvent = new RemovalEvent<>(key, value);
                // Unchecked cast of the wildcard listener stored by the builder, so no type check
                // happens here.
                RemovalListener<K, V> typed = (RemovalListener<K, V>)onRemoval;
                typed.onRemoval(removalEvent);
            }
        }
    }
    
    /**
     * Guava reads time in nanoseconds, but the clock gives milliseconds, so expiry has a
     * resolution of one millisecond. For example, 1500 ms reads as 1,500,000,000 ns.
     */
    private static final class TimingClockTicker extends Ticker {
        private final Clock clock;

        private TimingClockTicker(Clock clock) {
            this.clock = clock;
        }

        @Override
        public long read() {
            return TimeUnit.MILLISECONDS.toNanos(clock.millis());
        }
    };
}
