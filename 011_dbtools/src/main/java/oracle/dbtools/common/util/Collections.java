/*
 * Supplies a backward iterator over a list without copying the list.
 */
package oracle.dbtools.common.util;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Helpers over {@link java.util.Collection}s.
 */
public final class Collections {
	private Collections() {
	}

	/**
	 * @return an iterator over the list from its last item to its first
	 */
	public static <T> Iterator<T> reverseIterator(final List<T> items) {
		// Starting the list iterator at size places it after the last item, so each previous call
		// walks back; for [a, b, c] the items come as c, b, a, and remove drops the item last
		// returned.
		final ListIterator<T> iter = items.listIterator(items.size());
		return new Iterator<T>() {
			@Override
			public boolean hasNext() {
				return iter.hasPrevious();
			}

			@Override
			public T next() {
				if (!iter.hasPrevious()) {
					throw new NoSuchElementException();
				}
				return iter.previous();
			}

			@Override
			public void remove() {
				iter.remove();
			}
		};
	}
}
