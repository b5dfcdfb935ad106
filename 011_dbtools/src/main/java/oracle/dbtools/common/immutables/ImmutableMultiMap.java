/*
 * Declares a read-only map from each key to one or more values, held as key and value pairs.
 * entries shows the pairs one by one, map shows them grouped per key, and get and values read a
 * single key. size counts pairs rather than keys, so a key with three values adds three. Changes
 * go through a Builder that makes a new multi map.
 */
package oracle.dbtools.common.immutables;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;

import oracle.dbtools.common.util.Ordering;
import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * A multi map that cannot be changed; {@link #modify()} starts a builder of a changed copy.
 */
public interface ImmutableMultiMap<K, V> extends MultiMap<K, V> {

	Comparator<? super K> comparator();

	boolean containsKey(Object key);

	/**
	 * @return every key and value pair, in the order added
	 */
	ImmutableCollection<Map.Entry<K, V>> entries();

	/**
	 * @return the first value of the key, or <code>null</code>
	 */
	V get(Object key);

	boolean isEmpty();

	ImmutableSet<K> keySet();

	/**
	 * @return the values grouped by key
	 */
	ImmutableMap<K, Collection<V>> map();

	/**
	 * @return a builder holding the entries of this multi map
	 */
	Builder<K, V> modify();

	Ordering ordering();

	/**
	 * @return the number of key and value pairs
	 */
	int size();

	/**
	 * @return the values of the key, empty if none
	 */
	ImmutableCollection<V> values(Object key);

	/**
	 * Builds an {@link ImmutableMultiMap}.
	 */
	interface Builder<K, V> {
		/**
		 * Returns the builder for chaining, so several pairs can be added before build.
		 */
		Builder<K, V> add(K key, V value);

		/**
		 * Adds the pair unless the builder already holds an equal pair.
		 *
		 * @return true if the pair was added
		 */
		boolean addIfAbsent(K key, V value);

		Builder<K, V> add(MultiMap<? extends K, ? extends V> values);

		Builder<K, V> add(Map<? extends K, ? extends V> values);

		Builder<K, V> remove(Object key);

		V get(Object key);

		boolean containsKey(Object key);

		boolean isEmpty();

		int size();

		Builder<K, V> ordering(Ordering ordering);

		Builder<K, V> comparator(Comparator<? super K> comparator);

		ImmutableMultiMap<K, V> build();
	}
}
