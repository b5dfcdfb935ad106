/*
 * Expands each source item into zero or more output items held in a first-in, first-out queue.
 * hasNext feeds source items to process until the queue holds something or the source ends, and
 * next takes from the head, so outputs keep the order in which process added them.
 */
package oracle.dbtools.common.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator that turns each item of a source into any number of items, none included:
 * {@link #process(Object)} is given each source item in turn and {@link #add(Object)}s the items it
 * yields. Source items are processed only as the items are asked for.
 *
 * @param <M> The type of the source items.
 * @param <N> The type of the items yielded.
 */
public abstract class M2NIterator<M, N> implements Iterator<N> {
	private final Iterator<? extends M> source;
	private final Deque<N> pending = new ArrayDeque<>();

	protected M2NIterator(Iterator<? extends M> source) {
		this.source = source;
	}

	/**
	 * Processes one source item, adding the items it yields.
	 */
	protected abstract void process(M item);

	/**
	 * Yields an item.
	 */
	protected final void add(N item) {
		// ArrayDeque holds no nulls, so adding null throws NullPointerException.
		pending.add(item);
	}

	@Override
	public boolean hasNext() {
		// A process call that adds nothing just moves on to the next source item.
		while (pending.isEmpty() && source.hasNext()) {
			process(source.next());
		}
		return !pending.isEmpty();
	}

	@Override
	public N next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return pending.remove();
	}
}
