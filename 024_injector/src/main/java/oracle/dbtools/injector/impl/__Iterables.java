/*
 * Helpers for plain Iterables: counting, element-by-element comparison, first element, joining
 * into text, empty checks and copying into a collection. Two private read-only wrappers sit behind
 * the factory methods. iterable wraps a varargs array and reports its size, and reverse presents a
 * Deque from last to first without copying it. Both wrappers compare equal to any Iterable that
 * yields the same elements in the same order, through equivalent.
 */
package oracle.dbtools.injector.impl;

import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;

class __Iterables {

    /**
     * Only Collection and __HasSize instances are counted; any other Iterable throws
     * IllegalStateException rather than being walked, so this call never consumes an iterator.
     */
    static int size(Iterable<?> items) {
        if (items instanceof Collection) {
            return ((Collection<?>) items).size();
        } else if (items instanceof __HasSize) {
            return ((__HasSize) items).size();
        } else {
            // a general iterable has no size operation; it is not counted
            throw new IllegalStateException();
        }
    }

    @SafeVarargs
	static <T> Iterable<T> iterable(T... items) {
        // The varargs array is stored as is, so when a caller passes an existing array, later
        // writes to that array show through the returned Iterable.
        return new ArrayIterable<T>(items);
    }

    private static final class ArrayIterable<T> implements Iterable<T>, __HasSize {
        private final T[] items;

        private ArrayIterable(T[] items) {
            this.items = items;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality is by content and order against any Iterable, so iterable(1, 2) equals a
            // List holding 1 and 2; hashCode uses Arrays.hashCode, which gives the same result as
            // List.hashCode for the same elements.
            if (obj instanceof Iterable<?>) {
                Iterable<?> other = (Iterable<?>) obj;
                return __Iterables.equivalent(this, other);
            }

            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(items);
        }

        @Override
        public boolean isEmpty() {
            return size() == 0;
        }

        @Override
        public Iterator<T> iterator() {
            return new ArrayIterator<T>(items);
        }

        @Override
        public int size() {
            return items.length;
        }

        @Override
        public String toString() {
            return Arrays.toString(items);
        }
    }

    /**
     * A fresh iterator with pos at zero is made on each iterator call, so separate iterations over
     * the same ArrayIterable do not affect each other.
     */
    private static final class ArrayIterator<T> implements Iterator<T> {
        @SafeVarargs
		private ArrayIterator(T... items) {
            this.items = items;
        }

        @Override
        public boolean hasNext() {
            return pos < items.length;
        }

        @Override
        public T next() {
            T item = items[pos];
            pos++;

            return item;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public String toString() {
            return Arrays.toString(items);
        }

        private final T[] items;

        /**
         * Index of the next element to return; hasNext stays true while it is below the array
         * length.
         */
        private int pos = 0;
    }

    static <T> boolean equivalent(Iterable<? extends T> i1, Iterable<? extends T> i2) {
        if (null == i1) {
            return null == i2;
        } else if (i2 == null) {
            return false;
        } else {
            return equivalent(i1.iterator(), i2.iterator());
        }
    }

    /**
     * Walks both iterators in step and fails at the first unequal pair or when one side runs out
     * first. For example, [1, 2] against [1, 2, 3] matches twice and leaves the loop, then fails
     * because i2 still has 3. Two empty iterators are equivalent.
     */
    static <T> boolean equivalent(Iterator<? extends T> i1, Iterator<? extends T> i2) {
        while (i1.hasNext()) {
            T v1 = i1.next();

            if (!i2.hasNext()) {
                return false;
            }

            /*
             * iterators may contain null values, so a null element must not
             * be dereferenced.
             */
            T v2 = i2.next();
            boolean equal = v1 == v2 || (v1 != null && v1.equals(v2));

            if (!equal) {
                return false;
            }
        }

        if (i2.hasNext()) {
            return false;
        }

        return true;
    }

    /**
     * Returns null for a null Iterable, for an empty one, and when the first element is itself
     * null, so callers cannot tell these cases apart.
     */
    static final <T> T first(Iterable<T> values) {
        if (values == null) {
            return null;
        }

        Iterator<T> iter = values.iterator();

        if (iter.hasNext()) {
            return iter.next();
        }

        return null;
    }

    /**
     * Separators go only between items, so [a, b, c] with ", " gives "a, b, c", one item gives no
     * separator, and a null item is appended as the text null.
     */
    static String join(Iterable<?> items, String separator) {
        Iterator<?> iter = items.iterator();
        StringBuilder b = new StringBuilder();

        while (iter.hasNext()) {
            Object i = iter.next();

            b.append(i);

            if (iter.hasNext()) {
                b.append(separator);
            }
        }

        return b.toString();
    }

    static boolean nullOrEmpty(Iterable<?> values) {
        // Asks for a single hasNext, so it works on any Iterable without needing a size.
        return (values == null) || !values.iterator().hasNext();
    }

    static <T> Iterable<T> reverse(Deque<T> items) {
        // The Deque is wrapped, not copied, so later changes to it show in later iterations, each
        // running from last element to first.
        return new ReverseDequeIterable<T>(items);
    }

    private static final class ReverseDequeIterable<T> implements Iterable<T> {
        private ReverseDequeIterable(Deque<T> items) {
            this.items = items;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Iterable<?>) {
                Iterable<?> other = (Iterable<?>) obj;
                return __Iterables.equivalent(this, other);
            }

            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            return items.hashCode();
        }

        @Override
        public Iterator<T> iterator() {
            return items.descendingIterator();
        }

        @Override
        public String toString() {
            // Prints in reversed order, so a deque holding 1, 2, 3 from first to last prints [3,
            // 2, 1].
            StringBuilder builder = new StringBuilder();
            builder.append("[");
            builder.append(__Iterables.join(this, ", "));
            builder.append("]");

            return builder.toString();
        }

        private final Deque<T> items;
    }

    static <T> void add(Collection<T> collection, Iterable<T> items) {
        for (T item : items) {
            collection.add(item);
        }
    }
}
