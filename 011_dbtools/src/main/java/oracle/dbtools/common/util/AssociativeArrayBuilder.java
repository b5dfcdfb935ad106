/*
 * Mutable counterpart of AssociativeArray. Keys are added, replaced or removed and their order is
 * chosen before build produces the immutable array. The self type B lets every fluent method
 * return the concrete builder, so methods specific to an implementation stay reachable within a
 * chain.
 */
package oracle.dbtools.common.util;

import java.util.Comparator;

/**
 * Builds an {@link AssociativeArray}. Iterating gives the keys added so far.
 *
 * @param <B> The type of the builder itself, returned by its fluent methods.
 * @param <K> The key type.
 * @param <V> The value type.
 */
public interface AssociativeArrayBuilder<B extends AssociativeArrayBuilder<B, K, V>, K, V> extends Iterable<K>, Lookup<V> {

	/**
	 * Adds every key and value of the array, replacing the values of keys already added.
	 */
	B add(AssociativeArray<K, V> values);

	/**
	 * Adds the key and value, replacing the value of the key if already added.
	 */
	B add(K key, V value);

	/**
	 * @return the array of the keys and values added
	 */
	AssociativeArray<K, V> build();

	/**
	 * Removes every key.
	 */
	B clear();

	@Override
	V get(Object key);

	boolean isEmpty();

	/**
	 * Orders the keys in their natural order.
	 */
	B naturalSortOrder();

	/**
	 * Removes the key.
	 */
	B remove(Object key);

	/**
	 * Orders the keys by the comparator, <code>null</code> for their natural order.
	 */
	B sortOrder(Comparator<? super K> comparator);
}
