/*
 * Keeps objects in a bounded queue of idle objects. It counts how many were created, up to size. A
 * subclass supplies createObject. Callers pair borrowObject with returnObject.
 */
package oracle.dbtools.graphql.engine;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A pool of at most a given number of objects, made on demand: borrowing waits while all of them
 * are borrowed.
 *
 * @param <T> the type of the objects
 */
public abstract class ObjectPool<T> {

	protected ObjectPool(int size) {
		if (size < 1) {
			throw new IllegalArgumentException("size: " + size);
		}
		this.size = size;
		this.idle = new LinkedBlockingQueue<>(size);
	}

	/**
	 * An object of the pool: an idle one, a new one while fewer than the size exist, or else the
	 * next one returned.
	 */
	public T borrowObject() throws InterruptedException {
		T object = idle.poll();
		if (object != null) {
			return object;
		}
		// Counting and creating happen under the lock, so two threads cannot both pass the limit.
		// With a size of 2, a third borrower waits in take.
		synchronized (this) {
			if (created < size) {
				created++;
				return createObject();
			}
		}
		return idle.take();
	}

	/**
	 * Gives an object back to the pool; null, as when borrowing failed, is ignored.
	 */
	public void returnObject(T object) {
		if (object != null) {
			// offer does not block. The queue's capacity equals size.
			idle.offer(object);
		}
	}

	/**
	 * Makes a new object for the pool.
	 */
	protected abstract T createObject();

	private int created;
	private final BlockingQueue<T> idle;
	private final int size;
}
