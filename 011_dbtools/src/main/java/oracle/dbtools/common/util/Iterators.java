/*
 * Gathers static helpers that wrap, combine, compare and drain iterators. The wrappers hold their
 * source and read it only when asked, so a source consumed elsewhere in the meantime changes what
 * they yield. The comparing, joining and adding helpers consume the iterators they are given.
 */
package oracle.dbtools.common.util;

import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * Static helpers over {@link Iterator}. The iterators returned are lazy views of their sources.
 */
public final class Iterators {
	private Iterators() {
	}

	/**
	 * Turns any value into its {@link Object#toString()}, <code>null</code> stays <code>null</code>.
	 */
	public static final Transform<Object, String> AS_STRING = x -> x == null ? null : x.toString();

	/**
	 * Adds the remaining items to the collection.
	 */
	public static <T> void add(final Collection<T> collection, final Iterator<? extends T> items) {
		add(collection, items, false);
	}

	/**
	 * Adds the remaining items to the collection. A <code>null</code> iterator adds nothing.
	 *
	 * @param ignoreNulls if <code>true</code> null items are skipped
	 */
	public static <T> void add(final Collection<T> collection, final Iterator<? extends T> items,
			final boolean ignoreNulls) {
		if (items == null) {
			return;
		}
		while (items.hasNext()) {
			final T item = items.next();
			// An item is added unless it is null and nulls are ignored; with ignoreNulls false a
			// null item is added like any other.
			if (item != null || !ignoreNulls) {
				collection.add(item);
			}
		}
	}

	/**
	 * Compares two sequences item by item in the items' natural order; a shorter prefix sorts first.
	 */
	@SuppressWarnings("unchecked")
	public static <T> int compare(final Iterator<? extends T> i1, final Iterator<? extends T> i2) {
		// Nulls sort before any item and two nulls are equal; items that are not Comparable raise
		// ClassCastException. For [1, 2] against [1, 3] the result is negative, from 2 compared
		// with 3.
		return compare((Iterator<T>) i1, (Iterator<T>) i2, (a, b) -> {
			if (a == b) {
				return 0;
			}
			if (a == null) {
				return -1;
			}
			if (b == null) {
				return 1;
			}
			return ((Comparable<Object>) a).compareTo(b);
		});
	}

	/**
	 * Compares two sequences item by item with the comparator; a shorter prefix sorts first.
	 */
	public static <T> int compare(final Iterator<T> i1, final Iterator<T> i2, final Comparator<T> comparator) {
		while (i1.hasNext() && i2.hasNext()) {
			final int diff = comparator.compare(i1.next(), i2.next());
			if (diff != 0) {
				return diff;
			}
		}
		// When all shared items are equal, the longer sequence sorts last: [1, 2, 3] against [1,
		// 2] gives 1.
		if (i1.hasNext()) {
			return 1;
		}
		if (i2.hasNext()) {
			return -1;
		}
		return 0;
	}

	/**
	 * @return an iterator without items
	 */
	public static <T> Iterator<T> empty() {
		return java.util.Collections.emptyIterator();
	}

	/**
	 * @return the remaining items as an enumeration
	 */
	public static <T> Enumeration<T> enumeration(final Iterator<T> items) {
		return new Enumeration<T>() {
			@Override
			public boolean hasMoreElements() {
				return items.hasNext();
			}

			@Override
			public T nextElement() {
				// No check is made here; the source iterator's own next decides what happens past
				// the end.
				return items.next();
			}
		};
	}

	/**
	 * @return true if both sequences hold equal items in the same order
	 */
	public static <T> boolean equals(final Iterator<? extends T> i1, final Iterator<? extends T> i2) {
		while (i1.hasNext() && i2.hasNext()) {
			if (!Objects.equals(i1.next(), i2.next())) {
				return false;
			}
		}
		// Equal only if both end together, so [a] and [a, b] differ.
		return !i1.hasNext() && !i2.hasNext();
	}

	/**
	 * @return the enumeration as an iterator
	 */
	public static <T> Iterator<T> iterator(final Enumeration<? extends T> items) {
		return new Iterator<T>() {
			@Override
			public boolean hasNext() {
				return items.hasMoreElements();
			}

			@Override
			public T next() {
				return items.nextElement();
			}
		};
	}

	/**
	 * @return an iterator over the items
	 */
	@SafeVarargs
	public static <T> Iterator<T> iterator(final T... items) {
		// The array is read in place, so later changes to it show through; remove falls to the
		// Iterator default, which throws UnsupportedOperationException.
		return new Iterator<T>() {
			private int next = 0;

			@Override
			public boolean hasNext() {
				return next < items.length;
			}

			@Override
			public T next() {
				if (next >= items.length) {
					throw new NoSuchElementException();
				}
				return items[next++];
			}
		};
	}

	/**
	 * @return the remaining items as text joined by the separator
	 */
	public static String join(final Iterator<?> items, final String separator) {
		final StringBuilder b = new StringBuilder();
		while (items.hasNext()) {
			b.append(items.next());
			// The separator goes only between items: a, b, c with ", " gives "a, b, c", and a null
			// item shows as "null".
			if (items.hasNext()) {
				b.append(separator);
			}
		}
		return b.toString();
	}

	/**
	 * @return the next item, or <code>null</code> if there is none
	 */
	public static <T> T nextOrNull(final Iterator<? extends T> items) {
		// A null or empty iterator gives null, as does a null item, so the caller cannot tell
		// these apart.
		if (items != null && items.hasNext()) {
			return items.next();
		}
		return null;
	}

	/**
	 * @return a view of the items for which the condition holds
	 */
	@SuppressWarnings("unchecked")
	public static <T> Iterator<T> select(final Iterator<? extends T> items, final Selector<? extends T> condition) {
		final Selector<T> test = (Selector<T>) condition;
		return new Iterator<T>() {
			private T next;
			private boolean ready;

			@Override
			public boolean hasNext() {
				// hasNext reads ahead until an item passes and keeps it, so repeated calls skip
				// nothing; only a result equal to Boolean.TRUE passes, so null counts as a fail.
				while (!ready && items.hasNext()) {
					final T item = items.next();
					if (Boolean.TRUE.equals(test.apply(item))) {
						next = item;
						ready = true;
					}
				}
				return ready;
			}

			@Override
			public T next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				ready = false;
				final T item = next;
				// The kept item is cleared so the iterator holds no reference to it after handing
				// it out.
				next = null;
				return item;
			}
		};
	}

	/**
	 * @return the items of each iterator in turn
	 */
	public static <T> Iterator<T> sequence(final Iterator<? extends Iterator<? extends T>> iterators) {
		return new Iterator<T>() {
			// Starting from an empty iterator lets the first hasNext call fetch the first source
			// with no special case.
			private Iterator<? extends T> current = empty();

			@Override
			public boolean hasNext() {
				// Empty inner iterators are skipped here, so hasNext is true only when an item is
				// really waiting; a null inner iterator raises NullPointerException.
				while (!current.hasNext() && iterators.hasNext()) {
					current = iterators.next();
				}
				return current.hasNext();
			}

			@Override
			public T next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				return current.next();
			}
		};
	}

	/**
	 * @return a view of the items transformed
	 */
	public static <X, Y> Iterator<Y> transform(final Iterator<X> items, final Transform<X, Y> transform) {
		return new Iterator<Y>() {
			@Override
			public boolean hasNext() {
				return items.hasNext();
			}

			@Override
			public Y next() {
				// The transform runs on every next call and nothing is cached; remove removes from
				// the source.
				return transform.apply(items.next());
			}

			@Override
			public void remove() {
				items.remove();
			}
		};
	}
}
