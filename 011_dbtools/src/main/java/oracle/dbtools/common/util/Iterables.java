/*
 * Static helpers for working with Iterable values: copying into lists, sets and arrays, comparing,
 * hashing, joining, merging, sorting, filtering, transforming and reversing. Some results are
 * copies taken at call time (asList, asSet, sort, merge, and the Iterator and Enumeration forms of
 * iterable). Others are live views that call the source's iterator() again on each use (select,
 * transform, reverse, subsequent, and the varargs iterable). Element-level work such as copying,
 * comparing, selecting and joining is delegated to Iterators. The private nested classes implement
 * the views and expose size, first, last or close where they implement HasSize, TailedIterable or
 * Closeable.
 */
package oracle.dbtools.common.util;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class Iterables {

  private Iterables() {
    // no-op
  }

  /**
   * Adds the items to the specified collection.
   *
   * @param collection the collection
   * @param items the items
   */
  public static <T> void add(final Collection<T> collection, final Iterable<? extends T> items) {
    add(collection, items, false);
  }

  /**
   * Adds the items to the specified collection.
   *
   * @param collection the collection
   * @param items the items
   * @param ignoreNulls if <code>true</code> ignore null items
   */
  public static <T> void add(
      final Collection<T> collection,
      final Iterable<? extends T> items,
      final boolean ignoreNulls) {
    // A null items argument is forwarded as a null iterator, and Iterators.add decides what
    // happens with it.
    Iterators.add(collection, items == null ? null : items.iterator(), ignoreNulls);
  }

  /** Returns as array. */
  public static <T> T[] asArray(final Iterable<? extends T> items, final T[] array) {
    // Collections take the toArray path, which follows the Collection.toArray contract: an array
    // with enough room is filled and returned, otherwise a new array of the same runtime type is
    // created.
    if (items instanceof Collection<?>) {
      @SuppressWarnings("unchecked")
      final Collection<T> collection = (Collection<T>) items;
      return collection.toArray(array);
    }
    final List<T> holder = new ArrayList<>();
    add(holder, items);
    return holder.toArray(array);
  }

  /** Returns as list. */
  public static <T> List<T> asList(final Iterable<? extends T> items) {
    final List<T> list = new ArrayList<>();
    add(list, items);
    return list;
  }

  /** Returns as set. */
  public static <T> Set<T> asSet(final Iterable<? extends T> items) {
    // LinkedHashSet keeps first-occurrence order and drops later duplicates, so [b, a, b] becomes
    // [b, a].
    final Set<T> set = new LinkedHashSet<>();
    add(set, items);
    return set;
  }

  /** Returns as String. */
  public static String asString(Iterable<?> items) {
    // Wraps the separator-joined items in square brackets.
    StringBuilder b = new StringBuilder("[");
    b.append(join(items, ", "));
    b.append("]");
    return b.toString();
  }

  /** Returns items transformed to strings */
  public static <T> Iterable<String> asStrings(Iterable<T> items) {
    return transform(items, new AsString<T>());
  }

  /** Compares two iterables and returns comparison value */
  public static <T> int compare(final Iterable<? extends T> i1, final Iterable<? extends T> i2) {
    return Iterators.compare(i1.iterator(), i2.iterator());
  }

  /** Compares two iterables and returns comparison value */
  public static <T> int compare(
      final Iterable<T> i1, final Iterable<T> i2, final Comparator<T> comparator) {
    return Iterators.compare(i1.iterator(), i2.iterator(), comparator);
  }

  /** Returns <code>true</code> if any of the <code>items</code> equals any of the <code>values</code>. */
  public static <T> boolean contains(
      final Iterable<? extends T> items, final Iterable<? extends T> values) {
    // Each item is checked against values by a linear scan with Selectors.eq, so the cost grows
    // with the product of the two sizes.
    return contains(items, new EqualsAnyOf<T>(values));
  }

  /** Returns <code>true</code> if any of the <code>items</code> meets the <code>condition</code>. */
  public static <T> boolean contains(
      final Iterable<? extends T> items, final Selector<? extends T> condition) {
    return null != selectFirst(items, condition);
  }

  /**
   * Returns empty iterable.
   *
   * @return the empty iterable
   */
  public static <T> Iterable<T> empty() {
    // Creates a new zero-length array-backed iterable on each call.
    return iterable();
  }

  /** Returns <code>true</code> if the contents of two iterables are equal. */
  public static <T> boolean equals(final Iterable<? extends T> i1, final Iterable<? extends T> i2) {
    // The same instance, including both being null, is equal, and exactly one null is unequal.
    // Otherwise the elements are compared pairwise by Iterators.equals.
    if (i1 == i2) {
      return true;
    }
    if (null == i1) {
      return null == i2;
    }
    if (i2 == null) {
      return false;
    }
    return Iterators.equals(i1.iterator(), i2.iterator());
  }

  /** Returns first item. */
  public static final <T> T first(final Iterable<T> items) {
    if (items == null) {
      return null;
    }
    return Iterators.nextOrNull(items.iterator());
  }

  /** Returns hash code of iterable */
  public static final int hashCode(Iterable<?> items) {
    if (items == null) {
      return 0;
    }
    // Uses the same 31-based formula as List.hashCode, so an iterable hashes like a list with the
    // same elements in the same order. Example: [1, 2] gives 31 * (31 * 1 + 1) + 2 = 994. An empty
    // iterable gives 1, a null iterable gives 0, and null elements add 0.
    final int prime = 31;
    int result = 1;
    for (Object element : items) {
      result = prime * result + ((element == null) ? 0 : element.hashCode());
    }
    return result;
  }

  /** Provides iterable of items. */
  public static final <T> Iterable<T> iterable(final Enumeration<? extends T> items) {
    final Iterator<? extends T> iter = Iterators.iterator(items);
    return iterable(iter);
  }

  /** Provides iterable of items. */
  public static final <T> Iterable<T> iterable(final Iterator<? extends T> items) {
    // Drains the source at once into a list, so the result can be iterated many times. The
    // single-use iterator or enumeration is left exhausted.
    final List<T> values = new ArrayList<>();
    Iterators.add(values, items);
    return values;
  }

  /** Provides iterable of items. */
  @SafeVarargs
  public static final <T> Iterable<T> iterable(final T... items) {
    // The array is wrapped, not copied.
    return new ArrayIterable<>(items);
  }

  /** Returns items joined by delimiter */
  public static String join(final Iterable<?> items, final String separator) {
    return Iterators.join(items.iterator(), separator);
  }

  /** Returns existing items merged new items */
  public static <T> Iterable<T> merge(
      final Iterable<? extends T> existingItems, final Iterable<? extends T> items) {

    // The result holds the existing items in their order with duplicates removed, then the new
    // items not equal to any existing item. Example: existing [a, b] and new [b, c, c] give [a, b,
    // c], with the second c absorbed by the set. existingItems is iterated twice, so it must
    // support repeated iteration.
    final Collection<T> newItems = new ArrayList<>();
    add(newItems, items);
    final Collection<T> mergedItems = new LinkedHashSet<>();
    add(mergedItems, existingItems);

    for (final T existing : existingItems) {
      for (final Iterator<T> n = newItems.iterator(); n.hasNext(); ) {
        final T newItem = n.next();
        final boolean matched = existing == newItem || existing.equals(newItem);
        if (matched) {
          n.remove();
        }
      }
    }

    mergedItems.addAll(newItems);

    return mergedItems;
  }

  /** Returns items in reverse order */
  public static final <T> TailedIterable<T> reverse(final Deque<T> items) {
    return new ReverseDequeIterable<>(items);
  }

  /** Returns items in reverse order */
  public static final <T> TailedIterable<T> reverse(final LinkedList<T> items) {
    // LinkedList is both a List and a Deque, so this overload avoids an ambiguous call. The cast
    // picks the Deque version, which iterates with descendingIterator.
    return reverse((Deque<T>) items);
  }

  /** Returns items in reverse order */
  public static final <T> TailedIterable<T> reverse(final List<T> items) {
    return new ReverseListIterable<>(items);
  }

  /** Selects only items meeting the condition */
  public static final <T> Iterable<T> select(
      final Iterable<? extends T> items, final Selector<? extends T> condition) {
    // The condition is applied anew on every iteration, so changes to the source show up in later
    // passes.
    return new SelectedIterator<>(items, condition);
  }

  /** Returns first item selected. */
  public static final <T> T selectFirst(
      final Iterable<? extends T> items, final Selector<? extends T> condition) {
    return Iterators.nextOrNull(Iterators.select(items.iterator(), condition));
  }

  /** Returns size of iterable */
  @SuppressWarnings("unchecked")
  public static int size(Iterable<?> items) {
    // Collections and HasSize answer directly. Anything else is counted by a full pass, which uses
    // up one iterator of the source.
    if (items instanceof Collection) {
      return ((Collection<?>) items).size();
    } else if (items instanceof HasSize) {
      return ((HasSize) items).size();
    } else {
      int count = 0;
      for (Object item : items) {
        count++;
      }
      return count;
    }
  }

  /** Returns sorted copy */
  public static final <T> Iterable<T> sort(
      final Iterable<T> items, final Comparator<T> sortOrder) {
    // Sorts a copy and leaves the source untouched. Collections.sort is stable, so equal elements
    // keep their relative order.
    final List<T> tosort = new ArrayList<>();
    add(tosort, items);
    java.util.Collections.sort(tosort, sortOrder);
    return tosort;
  }

  /** Returns all items after the first */
  public static final <T> Iterable<T> subsequent(final Iterable<T> items) {
    // Probes with one iterator to choose between a view and empty(). The view calls
    // items.iterator() again later, so items must be re-iterable.
    final Iterator<T> iter = items.iterator();
    if (iter.hasNext()) {
      iter.next();
      return new SubsequentIterable<>(items);
    } else {
      return empty();
    }
  }

  /** Transforms into a new iterable */
  public static final <X, Y> Iterable<Y> transform(
      final Iterable<X> items, final Transform<X, Y> transform) {
    // The transform runs as elements are read, and size and close are passed through to the
    // source.
    return new IterableTransform<>(items, transform);
  }

  private static final class ArrayIterable<T> implements TailedIterable<T> {

    private final transient int hashCode;
    private final T[] items;

    private ArrayIterable(final T[] items) {
      this.items = items;
      // Objects.hash receives the array itself as its varargs, which gives the same value as
      // Arrays.hashCode and as Iterables.hashCode over the same elements. It is computed once
      // here, so it reflects the array's contents at construction.
      this.hashCode = Objects.hash(items);
    }

    @Override
    public boolean equals(Object obj) {
      // Compares element-wise with any Iterable, so it can equal a List with the same elements in
      // the same order.
      if (obj instanceof Iterable<?>) {
        return Iterables.equals(this, (Iterable<?>) obj);
      }
      return super.equals(obj);
    }

    @Override
    public T first() {
      if (isEmpty()) {
        return null;
      }
      return items[0];
    }

    @Override
    public int hashCode() {
      return this.hashCode;
    }

    @Override
    public boolean isEmpty() {
      return size() == 0;
    }

    @Override
    public Iterator<T> iterator() {
      return Iterators.iterator(items);
    }

    @Override
    public T last() {
      if (isEmpty()) {
        return null;
      }
      return items[items.length - 1];
    }

    @Override
    public int size() {
      return items.length;
    }

    @Override
    public String toString() {
      return java.util.Arrays.toString(items);
    }
  }

  private static final class AsString<T> implements Transform<T, String> {

    @Override
    public String apply(final Object x) {
      // Null elements stay null instead of becoming the text "null".
      if (x == null) {
        return null;
      }
      return x.toString();
    }
  }

  private static final class EqualsAnyOf<T> implements Selector<T> {

    private final Iterable<? extends T> values;

    private EqualsAnyOf(final Iterable<? extends T> values) {
      this.values = values;
    }

    @Override
    public Boolean apply(final T item) {
      // The item matches when any value satisfies Selectors.eq(item).
      return null != selectFirst(values, Selectors.eq(item));
    }
  }

  private static final class IterableTransform<X, Y> implements Iterable<Y>, HasSize, Closeable {

    private final Iterable<X> items;
    private final Transform<X, Y> transform;

    private IterableTransform(final Iterable<X> items, final Transform<X, Y> transform) {
      this.items = items;
      this.transform = transform;
    }

    @Override
    public void close() throws IOException {
      Closeables.close(items);
    }

    @Override
    public boolean isEmpty() {
      return size() == 0;
    }

    @Override
    public Iterator<Y> iterator() {
      return Iterators.transform(items.iterator(), transform);
    }

    @Override
    public int size() {
      return Iterables.size(items);
    }

    @Override
    public String toString() {
      return "[" + items + "," + transform + "]";
    }
  }

  private static final class ReverseDequeIterable<T> implements TailedIterable<T>, Closeable {

    private final Deque<T> items;

    private ReverseDequeIterable(final Deque<T> items) {
      this.items = items;
    }

    @Override
    public void close() throws IOException {
      Closeables.close(items);
    }

    @Override
    public boolean equals(Object obj) {
      if (obj instanceof Iterable<?>) {
        return Iterables.equals(this, (Iterable<?>) obj);
      }
      return super.equals(obj);
    }

    @Override
    public T first() {
      // Unlike the list version, first and last here use getLast and getFirst, which throw
      // NoSuchElementException on an empty deque instead of returning null.
      return items.getLast();
    }

    @Override
    public int hashCode() {
      return items.hashCode();
    }

    @Override
    public boolean isEmpty() {
      return items.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
      return items.descendingIterator();
    }

    @Override
    public T last() {
      return items.getFirst();
    }

    @Override
    public int size() {
      return items.size();
    }

    @Override
    public String toString() {
      final StringBuilder builder = new StringBuilder();
      builder.append("[");
      builder.append(Iterables.join(this, ", "));
      builder.append("]");
      return builder.toString();
    }
  }

  private static final class ReverseListIterable<T> implements TailedIterable<T>, Closeable {

    private final List<T> items;

    ReverseListIterable(final List<T> items) {
      this.items = items;
    }

    @Override
    public void close() throws IOException {
      Closeables.close(items);
    }

    @Override
    public boolean equals(Object obj) {
      if (obj instanceof Iterable<?>) {
        return Iterables.equals(this, (Iterable<?>) obj);
      }
      return super.equals(obj);
    }

    @Override
    public T first() {
      if (isEmpty()) {
        return null;
      }
      // Because the order is reversed, first is the list's last element and last is index 0; both
      // return null when the list is empty.
      return items.get(size() - 1);
    }

    @Override
    public int hashCode() {
      return items.hashCode();
    }

    @Override
    public boolean isEmpty() {
      return items.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
      return Collections.reverseIterator(items);
    }

    @Override
    public T last() {
      if (isEmpty()) {
        return null;
      }
      return items.get(0);
    }

    @Override
    public int size() {
      return items.size();
    }

    @Override
    public String toString() {
      final StringBuilder builder = new StringBuilder();
      builder.append("[");
      builder.append(Iterables.join(this, ", "));
      builder.append("]");
      return builder.toString();
    }
  }

  private static final class SelectedIterator<T> implements Iterable<T> {

    private final Selector<? extends T> condition;
    private final Iterable<? extends T> items;

    private SelectedIterator(final Iterable<? extends T> items, final Selector<? extends T> condition) {
      this.items = items;
      this.condition = condition;
    }

    @Override
    public Iterator<T> iterator() {
      // Each call starts a fresh filtered pass over items.
      return Iterators.select(items.iterator(), condition);
    }

    @Override
    public String toString() {
      return "[" + items + "," + condition + "]";
    }
  }

  private static final class SubsequentIterable<T> implements Iterable<T>, HasSize {

    private final Iterable<T> items;

    private SubsequentIterable(final Iterable<T> items) {
      this.items = items;
    }

    @Override
    public boolean isEmpty() {
      return size() == 0;
    }

    @Override
    public Iterator<T> iterator() {
      // Skips the first element again on every iteration; an empty source gives an empty iterator.
      final Iterator<T> iter = items.iterator();
      if (iter.hasNext()) {
        iter.next();
        return iter;
      }
      return Iterators.empty();
    }

    @Override
    public int size() {
      // Clamped at zero so that an empty source reports size 0 rather than -1.
      int size = Iterables.size(items) - 1;
      if (size < 0) {
        size = 0;
      }
      return size;
    }

    @Override
    public String toString() {
      return asString(this);
    }
  }
}
