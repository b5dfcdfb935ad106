/*
 * Lazy iterator skeleton. hasNext pulls one item ahead from advance and caches it, and next hands
 * that item out and clears the cache. A null from advance ends the iteration for good, so
 * subclasses cannot yield null items.
 */
package oracle.dbtools.common.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Base of iterators that compute each item on demand: {@link #advance()} returns the next item, or
 * <code>null</code> when there are no more.
 */
public abstract class AbstractIterator<T> implements Iterator<T> {
	private T next;
	private boolean done;

	/**
	 * @return the next item, or <code>null</code> at the end
	 */
	protected abstract T advance();

	@Override
	public boolean hasNext() {
		// The done flag stops advance from being called again once it has returned null, and
		// repeated hasNext calls do not consume items.
		if (next == null && !done) {
			next = advance();
			if (next == null) {
				done = true;
			}
		}
		return next != null;
	}

	@Override
	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		T item = next;
		next = null;
		return item;
	}
}
