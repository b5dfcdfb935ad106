/*
 * A read-only indexed sequence with two implementations. Base derives iteration, element-wise
 * equality, hashing and copying slices from get and size alone. Immutable wraps an unmodifiable
 * list and slices by sharing a subList view instead of copying. The factories of, toSlice and
 * empty all produce Immutable instances, with one shared empty instance for every element type.
 */
package oracle.dbtools.core.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * An indexed, read-only view of a run of elements. Slicing a slice gives a view of part of it.
 *
 * @param <T> type of the elements
 */
public interface Slice<T> extends Iterable<T> {

    /**
     * @throws IndexOutOfBoundsException when {@code index} is not in {@code 0..size()-1}
     */
    T get(int index) throws IndexOutOfBoundsException;

    int size();

    default boolean isEmpty() {
        return size() == 0;
    }

    /**
     * @throws NoSuchElementException when the slice is empty
     */
    default T first() {
        if (isEmpty()) {
            throw new NoSuchElementException();
        }
        return get(0);
    }

    /**
     * @throws NoSuchElementException when the slice is empty
     */
    default T last() {
        if (isEmpty()) {
            throw new NoSuchElementException();
        }
        return get(size() - 1);
    }

    /**
     * @return the whole slice
     */
    default Slice<T> slice() {
        return this;
    }

    /**
     * @param offset index of the first element, in {@code 0..size()}
     * @param length number of elements, {@code offset + length <= size()}
     */
    Slice<T> slice(int offset, int length);

    /**
     * @return the elements from {@code offset} to the end
     */
    default Slice<T> slice(int offset) {
        // Example: on a slice of 5, slice(2) asks for slice(2, 3); an offset above size gives a
        // negative length, which Base and Immutable refuse.
        return slice(offset, size() - offset);
    }

    default Stream<T> stream() {
        // Built from Iterable's default spliterator, which reports no size; Immutable and
        // ListBuffer override this with their list's stream.
        return StreamSupport.stream(spliterator(), false);
    }

    /**
     * @return the text of the elements, one after the other
     */
    default String join() {
        return join("");
    }

    /**
     * @return the text of the elements separated by {@code delimiter}
     */
    default String join(CharSequence delimiter) {
        // Each element goes through String.valueOf, so a null element shows as "null"; elements 1,
        // 2, 3 joined with ", " give "1, 2, 3".
        return stream().map(String::valueOf).collect(Collectors.joining(delimiter));
    }

    @SuppressWarnings("unchecked")
    static <T> Immutable<T> empty() {
        // EMPTY holds no elements, so one instance can be returned for any T.
        return (Immutable<T>) Immutable.EMPTY;
    }

    @SafeVarargs
    static <T> Slice<T> of(T... elements) {
        // The array is cloned before wrapping, because Arrays.asList alone would share it and
        // later writes to the caller's array would show in the slice.
        return elements.length == 0 ? empty() : new Immutable<>(Arrays.asList(elements.clone()));
    }

    /**
     * @return a collector gathering stream elements into an immutable slice
     */
    static <T> Collector<T, ?, Slice<T>> toSlice() {
        // The list built by Collectors.toList is used without copying; an empty stream gives the
        // shared empty slice.
        return Collectors.collectingAndThen(Collectors.toList(), list -> list.isEmpty() ? empty() : new Immutable<>(list));
    }

    /**
     * Implements iteration, equality and slicing over {@link #get(int)} and {@link #size()}. Two
     * slices are equal when they hold equal elements in the same order.
     */
    abstract class Base<T> implements Slice<T> {

        @Override
        public boolean isEmpty() {
            return size() == 0;
        }

        @Override
        public Slice<T> slice(int offset, int length) {
            // Throws IndexOutOfBoundsException when offset or length is negative or offset+length
            // exceeds size; on size 4, (1, 3) passes and (2, 3) is refused.
            Objects.checkFromIndexSize(offset, length, size());
            List<T> elements = new ArrayList<>(length);
            for (int i = offset; i < offset + length; i++) {
                elements.add(get(i));
            }
            // The elements are copied into a new list, so the result does not follow later changes
            // of this slice, which is what keeps slices of a ListBuffer fixed.
            return new Immutable<>(elements);
        }

        @Override
        public Iterator<T> iterator() {
            return new Iterator<T>() {
                private int next;

                @Override
                public boolean hasNext() {
                    // The size is read on every call, so an iterator over a buffer that grows
                    // while it runs goes on to the new end.
                    return next < size();
                }

                @Override
                public T next() {
                    if (!hasNext()) {
                        throw new NoSuchElementException();
                    }
                    return get(next++);
                }
            };
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Accepts any Slice, not only Base, and compares element by element, so an Immutable
            // and a ListBuffer holding the same elements are equal.
            if (!(o instanceof Slice)) return false;
            Slice<?> other = (Slice<?>) o;
            if (size() != other.size()) return false;
            for (int i = 0; i < size(); i++) {
                if (!Objects.equals(get(i), other.get(i))) return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int hash = 1;
            for (T element : this) {
                // Same formula as List.hashCode, so equal slices get equal hashes; an empty slice
                // gives 1 and a single null element gives 31.
                hash = 31 * hash + Objects.hashCode(element);
            }
            return hash;
        }

        @Override
        public String toString() {
            // Joins with no delimiter, so a slice of "a" and "b" prints as "ab".
            return join();
        }
    }

    /**
     * A slice whose elements never change.
     */
    final class Immutable<T> extends Base<T> {
        private static final Immutable<Object> EMPTY = new Immutable<>(Collections.emptyList());

        private final List<T> elements;

        private Immutable(List<T> elements) {
            // Wraps without copying; callers pass either a list no one else keeps or a subList
            // view of a list that is already wrapped.
            this.elements = Collections.unmodifiableList(elements);
        }

        /**
         * @return an immutable copy of {@code slice}, or {@code slice} itself when it is already immutable
         */
        @SuppressWarnings("unchecked")
        public static <T> Immutable<T> copyOf(Slice<? extends T> slice) {
            // Already immutable, so it is returned as is, with no copy and no new wrapper.
            if (slice instanceof Immutable) {
                return (Immutable<T>) slice;
            }
            if (slice.isEmpty()) {
                return (Immutable<T>) EMPTY;
            }
            List<T> elements = new ArrayList<>(slice.size());
            for (T element : slice) {
                elements.add(element);
            }
            return new Immutable<>(elements);
        }

        @Override
        public T get(int index) throws IndexOutOfBoundsException {
            return elements.get(index);
        }

        @Override
        public int size() {
            return elements.size();
        }

        @Override
        public Immutable<T> slice(int offset, int length) {
            Objects.checkFromIndexSize(offset, length, size());
            // A full-range slice returns this instead of a new wrapper.
            if (offset == 0 && length == size()) {
                return this;
            }
            // subList shares the backing list, so slicing costs no copy; the backing list is never
            // changed, so the view stays valid.
            return new Immutable<>(elements.subList(offset, offset + length));
        }

        @Override
        public Stream<T> stream() {
            return elements.stream();
        }
    }
}
