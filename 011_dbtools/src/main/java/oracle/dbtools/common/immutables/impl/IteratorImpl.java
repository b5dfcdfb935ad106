/*
 * Passes hasNext and next through to a wrapped iterator; remove comes from ImmutableIterator and
 * refuses the change.
 */
package oracle.dbtools.common.immutables.impl;

import java.util.Iterator;

import oracle.dbtools.common.immutables.ImmutableIterator;

/**
 * Read only view of an iterator.
 */
class IteratorImpl<V> implements ImmutableIterator<V> {
	private final Iterator<V> target;

	IteratorImpl(Iterator<V> target) {
		this.target = target;
	}

	@Override
	public boolean hasNext() {
		return target.hasNext();
	}

	@Override
	public V next() {
		return target.next();
	}
}
