/*
 * Read-only view of a map from each key to many values. Lookups return either the first value or
 * all values of a key, and size counts pairs, so a key with three values adds three.
 */
package oracle.dbtools.plugin.api.collections;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A map that holds any number of values for each key.
 */
public interface MultiMap<K, V> {

	boolean containsKey(Object key);

	/**
	 * Every key and value pair, in the map's order.
	 */
	Collection<Map.Entry<K, V>> entries();

	/**
	 * The first value of the key, or null when the key has no value.
	 */
	V get(Object key);

	boolean isEmpty();

	Set<K> keySet();

	/**
	 * The values grouped by key.
	 */
	Map<K, Collection<V>> map();

	/**
	 * The number of key and value pairs.
	 */
	int size();

	/**
	 * The values of the key, empty when it has none.
	 */
	Collection<V> values(Object key);
}
