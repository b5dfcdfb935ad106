/*
 * Maps keys to lists of values, filled through a Builder and read only once built. The builder
 * groups values under their key in a LinkedHashMap, keeping first-insertion key order, and build
 * copies every list into unmodifiable form, so later builder calls do not reach arrays already
 * built.
 */
package oracle.dbtools.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An immutable association of keys to one or more values each, keys in the order they were first
 * added. Iterating gives the keys.
 *
 * @param <K> The key type.
 * @param <V> The value type.
 */
public final class MultiAssociativeArray<K, V> implements Iterable<K>, HasSize {
	private final Map<K, List<V>> values;

	private MultiAssociativeArray(Map<K, List<V>> values) {
		this.values = values;
	}

	public static <K, V> Builder<K, V> builder() {
		return new Builder<>();
	}

	public static final class Builder<K, V> {
		private final Map<K, List<V>> values = new LinkedHashMap<>();

		private Builder() {
		}

		/**
		 * Adds a value of the key, after any it already has.
		 */
		public Builder<K, V> add(K key, V value) {
			// Adding a with 1, then b with 2, then a with 3 gives keys a, b and values [1, 3] for
			// a.
			values.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
			return this;
		}

		public MultiAssociativeArray<K, V> build() {
			Map<K, List<V>> copy = new LinkedHashMap<>();
			for (Map.Entry<K, List<V>> e : values.entrySet()) {
				copy.put(e.getKey(), Collections.unmodifiableList(new ArrayList<>(e.getValue())));
			}
			return new MultiAssociativeArray<>(Collections.unmodifiableMap(copy));
		}
	}

	/**
	 * @return the first value of the key, or null
	 */
	public V get(Object key) {
		List<V> list = values.get(key);
		// An unknown key gives null; in the example above get(a) gives 1.
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/**
	 * @return the values of the key, none when it has none
	 */
	public List<V> getAll(Object key) {
		List<V> list = values.get(key);
		return list == null ? Collections.emptyList() : list;
	}

	@Override
	public boolean isEmpty() {
		return values.isEmpty();
	}

	@Override
	public int size() {
		// Counts keys, not values: the example above has size 2.
		return values.size();
	}

	@Override
	public Iterator<K> iterator() {
		return values.keySet().iterator();
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
