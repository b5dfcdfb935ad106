/*
 * A growable slice that only adds at its end. buffer() returns a ListBuffer backed by an
 * ArrayList, whose add and clear change it in place. Reads, equality and slicing come from
 * Slice.Base over get and size.
 */
package oracle.dbtools.core.collections;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * A {@link Slice} that grows as elements are added at its end.
 *
 * @param <T> type of the elements
 */
public interface Buffer<T> extends Slice<T> {

    /**
     * @return a new empty buffer
     */
    static <T> Buffer<T> buffer() {
        return new ListBuffer<>();
    }

    /**
     * Adds an element at the end.
     * @return "this" to continue method chaining
     */
    Buffer<T> add(T element);

    /**
     * Removes every element.
     * @return "this" to continue method chaining
     */
    Buffer<T> clear();

    /**
     * A buffer over an {@code ArrayList}. Slices taken from it are copies, so they do not change as
     * the buffer does.
     */
    final class ListBuffer<T> extends Slice.Base<T> implements Buffer<T> {
        /**
         * Holds the elements in the order they were added; Base.slice copies elements out, so a
         * later add or clear leaves slices already taken unchanged.
         */
        private final List<T> elements = new ArrayList<>();

        /**
         * Private, so buffers are made only through Buffer.buffer().
         */
        private ListBuffer() {
        }

        @Override
        public ListBuffer<T> add(T element) {
            elements.add(element);
            return this;
        }

        @Override
        public ListBuffer<T> clear() {
            elements.clear();
            return this;
        }

        @Override
        public T get(int index) throws IndexOutOfBoundsException {
            // An index outside 0..size()-1 raises IndexOutOfBoundsException from ArrayList.get.
            return elements.get(index);
        }

        @Override
        public int size() {
            return elements.size();
        }

        @Override
        public Stream<T> stream() {
            // Streams the live list, not a copy.
            return elements.stream();
        }
    }
}
