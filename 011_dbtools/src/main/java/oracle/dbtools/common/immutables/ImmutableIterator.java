/*
 * Gives Iterator a default remove that calls Unsupported.unsupported, so implementations need to
 * supply only hasNext and next.
 */
package oracle.dbtools.common.immutables;

import java.util.Iterator;

import oracle.dbtools.common.util.Unsupported;

/**
 * An iterator that cannot remove items.
 */
public interface ImmutableIterator<V> extends Iterator<V> {
	/**
	 * @throws UnsupportedOperationException always
	 */
	@Override
	default void remove() {
		Unsupported.unsupported();
	}
}
