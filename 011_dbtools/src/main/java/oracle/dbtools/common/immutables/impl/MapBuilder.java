/*
 * Gathers entries in a LinkedHashMap in insertion order, whatever ordering is requested. The
 * ordering is applied only at build time, by copying into the collection that CollectionFactory
 * chooses. The builder stays usable after build, and ordering and comparator may be set at any
 * point before it.
 */
package oracle.dbtools.common.immutables.impl;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.util.KeyedLookup;
import oracle.dbtools.common.util.Ordering;

/**
 * Builds an {@link ImmutableMap}; each {@link #build()} takes a copy of the entries added so far.
 */
public final class MapBuilder<K, V> implements ImmutableMap.Builder<K, V> {
	private final Map<K, V> values;
	private Ordering ordering;
	private Comparator<? super K> comparator;

	private MapBuilder(int size, Ordering ordering, Comparator<? super K> comparator) {
		// The capacity is at least 16; a larger size hint becomes the initial capacity.
		this.values = new LinkedHashMap<>(Math.max(16, size));
		this.ordering = ordering;
		this.comparator = comparator;
	}

	@Override
	public MapBuilder<K, V> add(K key, V value) {
		// A key that is already present keeps its first position and takes the new value.
		values.put(key, value);
		return this;
	}

	@Override
	public MapBuilder<K, V> add(Map<? extends K, ? extends V> values) {
		if (values != null) {
			// A null source adds nothing.
			this.values.putAll(values);
		}
		return this;
	}

	@Override
	public MapBuilder<K, V> add(KeyedLookup<? extends K, ? extends V> values) {
		if (values != null) {
			for (Map.Entry<? extends K, ? extends V> entry : values.entrySet()) {
				this.values.put(entry.getKey(), entry.getValue());
			}
		}
		return this;
	}

	@Override
	public MapBuilder<K, V> add(ImmutableMap<? extends K, ? extends V> values) {
		// Without the cast, the call would pick this same overload again and recurse; the cast
		// selects the Map overload.
		return add((Map<? extends K, ? extends V>) values);
	}

	@Override
	public MapBuilder<K, V> remove(Object key) {
		values.remove(key);
		return this;
	}

	@Override
	public V get(Object key) {
		return values.get(key);
	}

	@Override
	public boolean containsKey(Object key) {
		return values.containsKey(key);
	}

	@Override
	public boolean isEmpty() {
		return values.isEmpty();
	}

	@Override
	public int size() {
		return values.size();
	}

	@Override
	public MapBuilder<K, V> ordering(Ordering ordering) {
		this.ordering = ordering;
		return this;
	}

	@Override
	public MapBuilder<K, V> comparator(Comparator<? super K> comparator) {
		this.comparator = comparator;
		// A null comparator leaves the ordering as it was. A later ordering call can still replace
		// SORTED, after which CollectionFactory builds an unsorted map and ignores the comparator.
		if (comparator != null) {
			this.ordering = Ordering.SORTED;
		}
		return this;
	}

	@Override
	public ImmutableMap<K, V> build() {
		// Copying into a fresh collection lets the builder keep changing after build. With SORTED,
		// the entries are sorted again by the comparator, or by natural key order when it is null.
		Map<K, V> copy = CollectionFactory.map(values.size(), ordering, comparator);
		copy.putAll(values);
		return MapImpl.newInstance(copy, ordering, comparator);
	}

	public static <K, V> MapBuilder<K, V> newInstance(int size, Ordering ordering, Comparator<? super K> comparator) {
		return new MapBuilder<>(size, ordering, comparator);
	}
}
