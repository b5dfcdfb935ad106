/*
 * Collects key-value pairs in a list, keeping the order they were added in and any duplicates, and
 * build passes a copy of that list, the ordering and the comparator to MultiMapImpl. Lookups,
 * removal and addIfAbsent all scan the list from the start and compare keys through matches. So
 * once a comparator is set, keys it ranks as equal count as the same key. Setting a comparator
 * also switches the ordering to sorted.
 */
package oracle.dbtools.common.immutables.impl;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.util.Ordering;
import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * Builds an {@link ImmutableMultiMap}; each {@link #build()} takes a copy of the pairs added so far.
 */
public final class MultiMapBuilder<K, V> implements ImmutableMultiMap.Builder<K, V> {
	/**
	 * Each pair is an immutable entry, and the same key may occur many times.
	 */
	private final List<Map.Entry<K, V>> values;
	private Ordering ordering = Ordering.INSERTION;
	private Comparator<? super K> comparator;

	private MultiMapBuilder(int size) {
		// A negative size hint becomes 0, since ArrayList rejects a negative capacity.
		this.values = new ArrayList<>(Math.max(size, 0));
	}

	@Override
	public MultiMapBuilder<K, V> add(K key, V value) {
		values.add(new AbstractMap.SimpleImmutableEntry<>(key, value));
		return this;
	}

	@Override
	public boolean addIfAbsent(K key, V value) {
		// This is a linear scan, so adding n pairs this way costs O(n²). A pair counts as present
		// only if both its key and its value match.
		for (Map.Entry<K, V> entry : values) {
			if (matches(entry.getKey(), key) && Objects.equals(entry.getValue(), value)) {
				return false;
			}
		}
		add(key, value);
		return true;
	}

	@Override
	public MultiMapBuilder<K, V> add(MultiMap<? extends K, ? extends V> values) {
		if (values != null) {
			for (Map.Entry<? extends K, ? extends V> entry : values.entries()) {
				add(entry.getKey(), entry.getValue());
			}
		}
		return this;
	}

	@Override
	public MultiMapBuilder<K, V> add(Map<? extends K, ? extends V> values) {
		if (values != null) {
			for (Map.Entry<? extends K, ? extends V> entry : values.entrySet()) {
				add(entry.getKey(), entry.getValue());
			}
		}
		return this;
	}

	@Override
	public MultiMapBuilder<K, V> remove(Object key) {
		// Removes every pair whose key matches, not just the first one.
		for (Iterator<Map.Entry<K, V>> iter = values.iterator(); iter.hasNext();) {
			if (matches(iter.next().getKey(), key)) {
				iter.remove();
			}
		}
		return this;
	}

	@Override
	public V get(Object key) {
		// Returns the value of the earliest pair with that key: after add("a", 1) and add("a", 2)
		// it gives 1.
		for (Map.Entry<K, V> entry : values) {
			if (matches(entry.getKey(), key)) {
				return entry.getValue();
			}
		}
		return null;
	}

	@Override
	public boolean containsKey(Object key) {
		for (Map.Entry<K, V> entry : values) {
			if (matches(entry.getKey(), key)) {
				return true;
			}
		}
		return false;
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
	public MultiMapBuilder<K, V> ordering(Ordering ordering) {
		this.ordering = ordering;
		return this;
	}

	@Override
	public MultiMapBuilder<K, V> comparator(Comparator<? super K> comparator) {
		this.comparator = comparator;
		// A null comparator leaves the ordering as it was, so it does not undo an earlier switch
		// to SORTED.
		if (comparator != null) {
			this.ordering = Ordering.SORTED;
		}
		return this;
	}

	@Override
	public ImmutableMultiMap<K, V> build() {
		return MultiMapImpl.newInstance(new ArrayList<>(values), ordering, comparator);
	}

	@SuppressWarnings("unchecked")
	private boolean matches(K key, Object other) {
		// A null on either side skips the comparator and goes to Objects.equals, so a null key
		// only matches null. With String.CASE_INSENSITIVE_ORDER, "A" matches the key "a".
		if (comparator != null && key != null && other != null) {
			try {
				return ((Comparator<Object>) comparator).compare(key, other) == 0;
			} catch (ClassCastException e) {
				return false;
			}
		}
		return Objects.equals(key, other);
	}

	/**
	 * Raw, so that a multi map can start a builder with its own comparator, whose type is a
	 * wildcard.
	 */
	@SuppressWarnings("rawtypes")
	public static MultiMapBuilder newInstance(int size) {
		return new MultiMapBuilder(size);
	}
}
