/*
 * Combines key iteration with Lookup and HasSize into one immutable map contract. Both put
 * variants return derived arrays, so callers must use the returned value. Key order follows
 * ordering, and a comparator applies only to sorted arrays.
 */
package oracle.dbtools.common.util;

import java.util.Comparator;

/**
 * An immutable association of keys to values. Iterating gives the keys; {@link #put(Object, Object)}
 * gives a new array and leaves this one unchanged.
 *
 * @param <K> The key type.
 * @param <V> The value type.
 */
public interface AssociativeArray<K, V> extends Iterable<K>, Lookup<V>, HasSize {

	/**
	 * @return the key comparator of a {@link Ordering#SORTED} array, <code>null</code> otherwise or
	 *         for natural order
	 */
	Comparator<? super K> comparator();

	/**
	 * @return the value of the key, or <code>null</code>
	 */
	@Override
	V get(Object key);

	@Override
	boolean isEmpty();

	/**
	 * @return the order of the keys
	 */
	Ordering ordering();

	/**
	 * @return a new array holding these values overridden by <code>values</code>
	 */
	AssociativeArray<K, V> put(AssociativeArray<K, V> values);

	/**
	 * @return a new array holding these values with <code>key</code> set to <code>value</code>
	 */
	AssociativeArray<K, V> put(K key, V value);

	@Override
	int size();
}
