/*
 * Wraps a Guava Cache. get() returns the cached value or loads it. refresh() drops and reloads a
 * key only once its value is at least the minimum interval old.
 */
package oracle.dbtools.common.cache;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import com.google.common.cache.Cache;

import oracle.dbtools.plugin.api.conf.TimeDuration;

/**
 * A cache whose entries can be refreshed on demand, but not more often than a minimum interval: a
 * refresh asked for while the cached value is younger than the interval gives the cached value.
 */
public final class RefreshRateControlledCache<K, V extends HasAge> {
	private final Cache<K, V> cache;
	private final Duration minInterval;

	/**
	 * @param cache       the cache holding the values
	 * @param minInterval the minimum interval between refreshes of a key; null or disabled for none
	 */
	public RefreshRateControlledCache(Cache<K, V> cache, TimeDuration minInterval) {
		this.cache = cache;
		// A null or disabled interval becomes zero, so refresh reloads any value whose age is zero
		// or more.
		this.minInterval = minInterval == null || !minInterval.enabled() ? Duration.ZERO
				: Duration.ofMillis(minInterval.toMillis());
	}

	/**
	 * @return the cached value of the key, loaded first when there is none
	 */
	public V get(K key, Callable<? extends V> loader) throws ExecutionException {
		return cache.get(key, loader);
	}

	/**
	 * Loads the value of the key again, unless the cached value is younger than the minimum
	 * interval.
	 *
	 * @return the value of the key
	 */
	public V refresh(K key, Callable<? extends V> loader) throws ExecutionException {
		// The age check and the invalidation run together under this object's lock. The reload
		// happens after the lock is released.
		synchronized (this) {
			V current = cache.getIfPresent(key);
			// With a 30-second interval, a value aged 10 seconds is returned as is. A value aged
			// 30 seconds or more is invalidated and loaded again.
			if (current != null && current.age().compareTo(minInterval) < 0) {
				return current;
			}
			cache.invalidate(key);
		}
		return cache.get(key, loader);
	}
}
