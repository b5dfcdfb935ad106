/*
 * Declares a read-only set with a recorded iteration order and a Builder that makes changed
 * copies.
 */
package oracle.dbtools.common.immutables;

import java.util.Comparator;
import java.util.Set;

import oracle.dbtools.common.util.Ordering;

/**
 * A set that cannot be changed; {@link #modify()} starts a builder of a changed copy.
 */
public interface ImmutableSet<V> extends Set<V>, ImmutableCollection<V> {

	/**
	 * Narrowed so that the set's iterator is an ImmutableIterator.
	 */
	@Override
	ImmutableIterator<V> iterator();

	/**
	 * @return the comparator of a {@link Ordering#SORTED} set, <code>null</code> for natural order
	 */
	Comparator<? super V> comparator();

	/**
	 * @return the iteration order
	 */
	Ordering ordering();

	/**
	 * @return a builder holding the items of this set
	 */
	Builder<V> modify();

	/**
	 * Builds an {@link ImmutableSet}.
	 */
	interface Builder<V> {
		/**
		 * Returns the builder for chaining.
		 */
		Builder<V> add(V value);

		Builder<V> add(Iterable<? extends V> values);

		/**
		 * Unlike the set itself, the builder can drop an item before build.
		 */
		Builder<V> remove(Object value);

		boolean contains(Object value);

		boolean isEmpty();

		int size();

		Builder<V> ordering(Ordering ordering);

		Builder<V> comparator(Comparator<? super V> comparator);

		ImmutableSet<V> build();
	}
}
