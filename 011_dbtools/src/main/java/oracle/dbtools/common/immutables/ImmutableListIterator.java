/*
 * Adds default refusals for the three changing methods of ListIterator, so implementations supply
 * only the movement and index methods.
 */
package oracle.dbtools.common.immutables;

import java.util.ListIterator;

import oracle.dbtools.common.util.Unsupported;

/**
 * A list iterator that cannot change the list.
 */
public interface ImmutableListIterator<V> extends ListIterator<V>, ImmutableIterator<V> {
	/**
	 * @throws UnsupportedOperationException always
	 */
	@Override
	default void remove() {
		// Declared again here because ListIterator and ImmutableIterator both bring a remove, and
		// Java requires this interface to settle on one.
		Unsupported.unsupported();
	}

	/**
	 * @throws UnsupportedOperationException always
	 */
	@Override
	default void set(V e) {
		Unsupported.unsupported();
	}

	/**
	 * @throws UnsupportedOperationException always
	 */
	@Override
	default void add(V e) {
		Unsupported.unsupported();
	}
}
