/*
 * Lazy single load using double-checked locking. A volatile flag lets callers skip the lock once
 * the value is loaded, and the lock makes concurrent first callers run the loader only once.
 */
package oracle.dbtools.common.util;

import java.util.Objects;
import java.util.concurrent.Callable;

import oracle.dbtools.common.UnrecoverableException;

/**
 * Loads a value once, on first use, and keeps it. Threads asking while it loads wait for the one
 * load. A failed load is not kept: the next {@link #get()} tries again.
 *
 * @param <T> type of the value
 */
public class AtomicLoader<T> {

	/**
	 * @param loader loads the value, which may be null
	 */
	public AtomicLoader(Callable<T> loader) {
		this.loader = Objects.requireNonNull(loader);
	}

	/**
	 * @return the value, loaded on the first call
	 * @throws UnrecoverableException if the load fails, with the failure as its cause
	 */
	public T get() {
		if (!loaded) {
			synchronized (this) {
				// Re-checked under the lock, so a thread that waited while another thread loaded
				// returns the stored value instead of loading again.
				if (!loaded) {
					try {
						value = loader.call();
					} catch (Exception e) {
						// loaded stays false on failure, so the next caller runs the loader again;
						// each failing call throws.
						throw UnrecoverableException.unrecoverable(e);
					}
					// Set after value is written. The volatile write publishes value to threads
					// that later read loaded as true without taking the lock.
					loaded = true;
				}
			}
		}
		return value;
	}

	@Override
	public String toString() {
		return "AtomicLoader [loaded=" + loaded + "]";
	}

	private final Callable<T> loader;
	/**
	 * Not volatile. It is read only after loaded has been seen true, or under the lock.
	 */
	private T value;
	private volatile boolean loaded;
}
