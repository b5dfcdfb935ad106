/*
 * Declares a read-only map that is also a KeyedLookup, with a recorded key order and a Builder
 * that makes changed copies. The view methods are narrowed to the immutable set and collection
 * types. comparator and ordering report how the keys are ordered, so a builder from modify can
 * rebuild the same ordering.
 */
package oracle.dbtools.common.immutables;

import java.util.Comparator;
import java.util.Map;

import oracle.dbtools.common.util.KeyedLookup;
import oracle.dbtools.common.util.Ordering;

/**
 * A map that cannot be changed; {@link #modify()} starts a builder of a changed copy.
 */
public interface ImmutableMap<K, V> extends Map<K, V>, KeyedLookup<K, V> {

	@Override
	V get(Object key);

	@Override
	boolean containsKey(Object key);

	@Override
	boolean isEmpty();

	@Override
	int size();

	@Override
	ImmutableSet<Map.Entry<K, V>> entrySet();

	@Override
	ImmutableSet<K> keySet();

	@Override
	ImmutableCollection<V> values();

	/**
	 * @return the key comparator of a {@link Ordering#SORTED} map, <code>null</code> for natural
	 *         order
	 */
	Comparator<? super K> comparator();

	/**
	 * @return the iteration order of the keys
	 */
	Ordering ordering();

	/**
	 * @return a builder holding the entries of this map
	 */
	Builder<K, V> modify();

	/**
	 * An entry that cannot be changed.
	 */
	interface ImmutableEntry<K, V> extends Map.Entry<K, V> {
	}

	/**
	 * Builds an {@link ImmutableMap}. Adding a key again replaces its value.
	 */
	interface Builder<K, V> {
		/**
		 * Returns the builder for chaining. In MapBuilder, a key that is already present keeps its
		 * place in insertion order and takes the new value.
		 */
		Builder<K, V> add(K key, V value);

		Builder<K, V> add(Map<? extends K, ? extends V> values);

		Builder<K, V> add(KeyedLookup<? extends K, ? extends V> values);

		/**
		 * A separate overload is needed because an ImmutableMap is both a Map and a KeyedLookup,
		 * and a call with one would otherwise match two overloads equally.
		 */
		Builder<K, V> add(ImmutableMap<? extends K, ? extends V> values);

		Builder<K, V> remove(Object key);

		V get(Object key);

		boolean containsKey(Object key);

		boolean isEmpty();

		int size();

		Builder<K, V> ordering(Ordering ordering);

		/**
		 * In MapBuilder, a non-null comparator also switches the ordering to SORTED.
		 */
		Builder<K, V> comparator(Comparator<? super K> comparator);

		ImmutableMap<K, V> build();
	}
}
