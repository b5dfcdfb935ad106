package oracle.dbtools.core.collections;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * Utility to support {@code Iterable} instances.
 */
public class Iterables {
    /**
     * Convert an {@code iterable} into a {@code List}.
     * If {@code iterable} is already a {@code List}, it is returned directly.
     *
     * @param iterable  non-{@code null}, instance to convert
     * @param <T> type of elements contained in the {@code iterable}
     * @return a {@code List} instance
     */
    public static <T> List<T> list(Iterable<T> iterable) {
        // A List argument is returned as the same object, so changes made through the result reach
        // the caller's list; any other Iterable is copied into a new list in iteration order.
        if (iterable instanceof List) {
            return (List<T>)iterable;
        }
        return StreamSupport.stream(iterable.spliterator(), false)
                .collect(Collectors.toList());
    }

    /**
     * Determine the next index an element in {@code items} that satisfies {@code condition}.
     * @param items instance to search
     * @param condition conditional to test
     * @param <T> type of elements contained in {@code items}
     * @return the index when item is found; -1 otherwise
     */
    public static <T> int indexOf(Iterable<T> items, Predicate<T> condition) {
        return indexOf(items, condition, 0);
    }

    /**
     * Determine the next index an element in {@code items} that satisfies {@code condition}, starting from a given index.
     * @param items instance to search
     * @param condition conditional to test
     * @param fromIndex index to inspect
     * @param <T> type of elements contained in {@code items}
     * @return the index when item is found; -1 otherwise
     */
    public static <T> int indexOf(Iterable<T> items, Predicate<T> condition, int fromIndex) {
        // Elements before fromIndex are still iterated but never tested, so the cost grows with
        // fromIndex. A negative fromIndex behaves like 0, and a fromIndex past the end gives -1.
        int index = 0;
        for (T item : items) {
            // The returned index counts from the start of the iteration, not from fromIndex: with
            // fromIndex 2 and a match on the third element, the result is 2.
            if (index >= fromIndex && condition.test(item)) {
                return index;
            }
            index++;
        }
        return -1;
    }
}
