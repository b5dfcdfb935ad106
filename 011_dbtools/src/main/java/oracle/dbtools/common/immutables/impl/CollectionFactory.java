/*
 * Chooses and sizes the JDK collections that the builders copy into, picking the type from the
 * requested Ordering: a tree for SORTED, a hash collection for UNSPECIFIED and a linked hash
 * collection otherwise. capacity keeps the hash tables from resizing while the copy is filled.
 */
package oracle.dbtools.common.immutables.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.util.Ordering;

/**
 * Makes the mutable collections that back the immutable ones.
 */
final class CollectionFactory {
	private CollectionFactory() {
	}

	static <V> List<V> list(int size) {
		// A negative size becomes zero, since ArrayList rejects a negative capacity.
		return new ArrayList<>(Math.max(size, 0));
	}

	static <V> List<V> asList(Iterable<V> elements) {
		// A Collection is copied in one step; any other iterable is walked item by item.
		if (elements instanceof Collection<?>) {
			return new ArrayList<>((Collection<V>) elements);
		}
		List<V> list = new ArrayList<>();
		for (V element : elements) {
			list.add(element);
		}
		return list;
	}

	static <K, V> Map<K, V> map(int size, Ordering ordering, Comparator<? super K> comparator) {
		switch (ordering) {
		case SORTED:
			// A null comparator gives the keys' natural order, which needs comparable keys and
			// refuses null keys.
			return new TreeMap<>(comparator);
		case UNSPECIFIED:
			return new HashMap<>(capacity(size));
		default:
			// Covers INSERTION and any other ordering, keeping the order in which keys were first
			// added.
			return new LinkedHashMap<>(capacity(size));
		}
	}

	static <V> Set<V> set(int size, Ordering ordering, Comparator<? super V> comparator) {
		switch (ordering) {
		case SORTED:
			return new TreeSet<>(comparator);
		case UNSPECIFIED:
			return new HashSet<>(capacity(size));
		default:
			return new LinkedHashSet<>(capacity(size));
		}
	}

	/**
	 * @return the entries as immutable entries, in the same order
	 */
	static <K, V> ImmutableSet<Map.Entry<K, V>> entrySet(Set<Map.Entry<K, V>> entries) {
		// Each entry goes through EntryImpl.newInstance, and the source order is kept.
		Set<Map.Entry<K, V>> copy = new LinkedHashSet<>(capacity(entries.size()));
		for (Map.Entry<K, V> entry : entries) {
			copy.add(EntryImpl.newInstance(entry));
		}
		return SetImpl.newInstance(copy, Ordering.INSERTION, null);
	}

	private static int capacity(int size) {
		// Sizes a hash table so the entries fit under its default 0.75 load factor, never below
		// 16. For example, 100 gives 100 / 0.75 = 133, plus one makes 134, while 0 gives 16.
		return Math.max(16, (int) (Math.max(size, 0) / 0.75f) + 1);
	}
}
