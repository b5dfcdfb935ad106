/*
 * A multimap in which each key maps to a list of values, with a flat list of key-value entries
 * kept beside it for size, equality, hashing and printing. Builder gathers values per key in
 * insertion order, and build hands that map to the constructor, which copies every value list and
 * flattens the pairs. Ordering picks how keys are held: SORTED uses a TreeMap with the given
 * comparator, and any other value uses a LinkedHashMap in insertion order. modify goes the other
 * way, feeding every entry back into a new Builder.
 */
package oracle.dbtools.injector.impl;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

class __MultiMap<K, V> {
	private final Map<K, Collection<V>> byKey;
	private final Comparator<? super K> comparator;
	private final Collection<Entry<K, V>> elements;
	private final Ordering ordering;

	protected __MultiMap(Map<K, Collection<V>> values, Ordering ordering, Comparator<? super K> comparator) {
		this.ordering = ordering;
		this.comparator = comparator;

		// The entries list is filled in the input map's iteration order, not the sorted map's, so
		// with SORTED the entries can follow insertion order while keySet and map are sorted.
		Collection<Entry<K, V>> elements = new ArrayList<Entry<K, V>>(values.size());
		Map<K, Collection<V>> map = map(values.size(), ordering, comparator);

		for (Entry<K, Collection<V>> element : values.entrySet()) {
			K key = element.getKey();
			// Each value list is copied, so later changes to the Builder's lists do not reach this
			// map.
			Collection<V> vals = new ArrayList<V>(element.getValue());
			map.put(key, vals);

			for (V value : vals) {
				elements.add(new SimpleEntry<K, V>(key, value));
			}
		}

		byKey = map;
		this.elements = elements;
	}

	public Comparator<? super K> comparator() {
		return comparator;
	}

	public boolean containsKey(Object key) {
		return byKey.containsKey(key);
	}

	public Collection<Entry<K, V>> entries() {
		return elements;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof __MultiMap<?, ?>) {
			__MultiMap<?, ?> other = (__MultiMap<?, ?>) obj;
			// Compares the flat entry lists in order; ordering and comparator play no part. Maps
			// with the same pairs added in a different order, such as a=1, a=2 versus a=2, a=1,
			// are unequal.
			return elements.equals(other.entries());
		}

		return super.equals(obj);
	}

	/**
	 * Returns the first value for the key, or null when the key is absent or its list is empty.
	 */
	public V get(Object key) {
		Collection<V> values = values(key);
		return __Iterables.first(values);
	}

	@Override
	public int hashCode() {
		return elements.hashCode();
	}

	public boolean isEmpty() {
		return elements.isEmpty();
	}

	public Set<K> keySet() {
		// For SORTED a new TreeSet copy is returned; otherwise the result is a read-only view over
		// the live key set in insertion order.
		switch (ordering) {
		case SORTED:
			SortedSet<K> keys = new TreeSet<K>(comparator);
			keys.addAll(byKey.keySet());
			return keys;
		default:
			return Collections.unmodifiableSet(byKey.keySet());
		}

	}

	/**
	 * Hands out the backing map itself, not a read-only view as values and keySet do.
	 */
	public Map<K, Collection<V>> map() {
		return byKey;
	}

	public Builder<K, V> modify() {
		// The new builder receives each pair in entries order but starts with INSERTION ordering
		// and no comparator, since only the pairs are carried over.
		return new Builder<K, V>(elements.size()).add(this);
	}

	public Ordering ordering() {
		return ordering;
	}

	/**
	 * Counts key-value pairs, not keys: a=1, a=2, b=3 gives 3, whereas Builder.size counts keys
	 * and gives 2.
	 */
	public int size() {
		return elements.size();
	}

	@Override
	public String toString() {
		Iterator<Entry<K, V>> i = entries().iterator();
		if (!i.hasNext())
			return "{}";

		StringBuilder sb = new StringBuilder();
		sb.append('{');
		for (;;) {
			Entry<K, V> e = i.next();
			K key = e.getKey();
			V value = e.getValue();
			// A key or value that is this map itself prints as a placeholder, which stops endless
			// recursion; output looks like {a=1, a=2, b=3}.
			sb.append(key == this ? "(this MultiMap)" : key);
			sb.append('=');
			sb.append(value == this ? "(this MultiMap)" : value);
			if (!i.hasNext())
				return sb.append('}').toString();
			sb.append(',').append(' ');
		}
	}

	public Collection<V> values(Object key) {
		Collection<V> values = byKey.get(key);

		if (values == null) {
			return null;
		}

		return Collections.unmodifiableCollection(values);
	}

	/* private interface */

	private Map<K, Collection<V>> map(int size, Ordering ordering, Comparator<? super K> comparator) {
		// A TreeMap given a null comparator uses the keys' natural ordering, so the keys must then
		// be Comparable.
		if (Ordering.SORTED == ordering) {
			return new TreeMap<K, Collection<V>>(comparator);
		}

		return new LinkedHashMap<K, Collection<V>>(size);
	}

	static <K, V> Builder<K, V> builder() {
		// 100 is only the initial capacity of the builder's map, not a limit.
		return new Builder<K, V>(100);
	}

	static class Builder<K, V> {
		Builder(int size) {
			elements = new LinkedHashMap<K, Collection<V>>(size);
		}

		public Builder<K, V> add(__MultiMap<? extends K, ? extends V> m) {
			for (Entry<? extends K, ? extends V> entry : m.entries()) {
				add(entry.getKey(), entry.getValue());
			}

			return this;
		}

		/**
		 * Creates the key's list on first use and keeps duplicates, so adding a=1 twice leaves [1,
		 * 1].
		 */
		public Builder<K, V> add(K key, V value) {
			Collection<V> values = elements.get(key);

			if (values == null) {
				values = new ArrayList<V>();
				elements.put(key, values);
			}

			values.add(value);

			return this;
		}

		/**
		 * A plain Map contributes exactly one value per key.
		 */
		public Builder<K, V> add(Map<? extends K, ? extends V> m) {
			for (Entry<? extends K, ? extends V> entry : m.entrySet()) {
				add(entry.getKey(), entry.getValue());
			}

			return this;
		}

		public __MultiMap<K, V> build() {
			// Passes the live element map; the constructor copies each list, so the builder can go
			// on being changed and reused after build.
			return new __MultiMap<K, V>(elements, ordering, comparator);
		}

		public Builder<K, V> clear() {
			elements.clear();
			return this;
		}

		public Builder<K, V> comparator(Comparator<? super K> comparator) {
			this.comparator = comparator;
			return this;
		}

		public boolean contains(Object key, Object value) {
			Collection<V> values = values(key);

			if (values == null) {
				return false;
			}

			return values.contains(value);
		}

		public boolean containsKey(Object key) {
			return elements.containsKey(key);
		}

		@Override
		public boolean equals(Object obj) {
			// Only the gathered elements count here; ordering and comparator are ignored.
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			@SuppressWarnings("rawtypes")
			Builder other = (Builder) obj;
			if (elements == null) {
				if (other.elements != null)
					return false;
			} else if (!elements.equals(other.elements))
				return false;
			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((elements == null) ? 0 : elements.hashCode());
			return result;
		}

		public boolean isEmpty() {
			return elements.isEmpty();
		}

		public Builder<K, V> ordering(Ordering ordering) {
			this.ordering = ordering;
			return this;
		}

		public Builder<K, V> remove(Object key) {
			elements.remove(key);
			return this;
		}

		public Builder<K, V> remove(Object key, Object value) {
			// Removes one occurrence of the value. The key stays even when its list becomes empty,
			// so the built map still reports containsKey true while get returns null.
			Collection<V> values = values(key);

			if (values != null) {
				values.remove(value);
			}

			return this;
		}

		public int size() {
			return elements.size();
		}

		@Override
		public String toString() {
			// Builds a whole multimap on every call just to print it.
			return build().toString();
		}

		public Collection<V> values(Object key) {
			return elements.get(key);
		}

		private Comparator<? super K> comparator = null;
		private final Map<K, Collection<V>> elements;
		/**
		 * Defaults used by build until ordering or comparator is called: insertion order and no
		 * comparator.
		 */
		private Ordering ordering = Ordering.INSERTION;
	}
}
