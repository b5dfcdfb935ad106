/*
 * Forwards the moves and index queries of a ListIterator. remove, set and add fall to the refusing
 * defaults of ImmutableListIterator.
 */
package oracle.dbtools.common.immutables.impl;

import java.util.List;
import java.util.ListIterator;

import oracle.dbtools.common.immutables.ImmutableListIterator;

/**
 * Read only view of a list iterator.
 */
class ListIteratorImpl<V> implements ImmutableListIterator<V> {
	private final ListIterator<V> target;

	private ListIteratorImpl(ListIterator<V> target) {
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

	@Override
	public boolean hasPrevious() {
		return target.hasPrevious();
	}

	@Override
	public V previous() {
		return target.previous();
	}

	@Override
	public int nextIndex() {
		return target.nextIndex();
	}

	@Override
	public int previousIndex() {
		return target.previousIndex();
	}

	/**
	 * The index is where the first call to next starts, so 0 begins at the head and size begins at
	 * the end; an index outside 0 to size makes the list throw IndexOutOfBoundsException.
	 */
	static <V> ImmutableListIterator<V> newInstance(List<V> list, int index) {
		return new ListIteratorImpl<>(list.listIterator(index));
	}
}
