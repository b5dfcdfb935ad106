/*
 * Declares a list whose iterators can't change it. Changes go through a Builder that makes a new
 * list.
 */
package oracle.dbtools.common.immutables;

import java.util.List;

/**
 * A list that cannot be changed; {@link #modify()} starts a builder of a changed copy.
 */
public interface ImmutableList<V> extends List<V>, ImmutableCollection<V> {

	/**
	 * The narrowed return types make every iterator of the list one of the immutable iterator
	 * types.
	 */
	@Override
	ImmutableIterator<V> iterator();

	@Override
	ImmutableListIterator<V> listIterator();

	@Override
	ImmutableListIterator<V> listIterator(int index);

	/**
	 * @return a builder holding the items of this list
	 */
	Builder<V> modify();

	/**
	 * Builds an {@link ImmutableList}.
	 */
	interface Builder<V> {
		/**
		 * Returns the builder itself, so adds can be chained before build.
		 */
		Builder<V> add(V value);

		Builder<V> add(Iterable<? extends V> values);

		boolean isEmpty();

		int size();

		ImmutableList<V> build();
	}
}
