/*
 * Adds the reading methods of Map, with their Map signatures, to the key lookup of Lookup.
 */
package oracle.dbtools.common.util;

import java.util.Map;
import java.util.Set;

/**
 * A read only view of values by key, the reading half of {@link Map}.
 */
public interface KeyedLookup<K, V> extends Lookup<V> {

	boolean containsKey(Object key);

	Set<Map.Entry<K, V>> entrySet();

	boolean isEmpty();

	Set<K> keySet();

	int size();
}
