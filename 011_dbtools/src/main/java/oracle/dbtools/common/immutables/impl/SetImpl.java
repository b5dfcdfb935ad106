/*
 * Wraps a backing set in a read-only ImmutableSet that also answers SortedSet queries. newInstance
 * chooses that set: null is rejected, and empty input gives a shared instance per ordering. An
 * ImmutableSet that already matches the ordering and comparator is returned as is. Any other input
 * passes through ordered(), which yields a sorted set for SORTED and a LinkedHashSet otherwise.
 * Reads delegate to the backing set, add, remove, clear and their bulk forms call
 * Unsupported.unsupported, and first, last and the range views work only under SORTED.
 */
package oracle.dbtools.common.immutables.impl;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import oracle.dbtools.common.immutables.ImmutableIterator;
import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Ordering;
import oracle.dbtools.common.util.Unsupported;

class SetImpl<V> implements ImmutableSet<V>, SortedSet<V> {

  /**
   * Shared empty sets, one per ordering, built with a null comparator, so an empty set from
   * newInstance reports no comparator whatever was passed in.
   */
  private static  final ImmutableSet<?> EMPTY = new SetImpl<>(CollectionFactory.set(0, Ordering.UNSPECIFIED, null), Ordering.UNSPECIFIED, null);
  private static  final ImmutableSet<?> EMPTY_INSERTION = new SetImpl<>(CollectionFactory.set(0, Ordering.INSERTION, null), Ordering.INSERTION, null);
  private static  final ImmutableSet<?> EMPTY_SORTED = new SetImpl<>(CollectionFactory.set(0, Ordering.SORTED, null), Ordering.SORTED, null);
  private final transient Comparator<? super V> comparator;
  /**
   * Taken from the backing set at construction; newInstance keeps a set of the right type without
   * copying it, so the caller must leave that set unchanged or this value and equals go stale.
   */
  private final transient int hashCode;
  private final transient Ordering ordering;

  private final Set<V> target;

  private SetImpl(Set<V> target, Ordering ordering, Comparator<? super V> comparator) {
    this.target = target;
    this.ordering = ordering;
    this.comparator = comparator;
    this.hashCode = target.hashCode();
  }

  @Override
  public boolean add(V e) {
    Unsupported.unsupported();
    return false;
  }

  @Override
  public boolean addAll(Collection<? extends V> c) {
    Unsupported.unsupported();
    return false;
  }

  @Override
  public void clear() {
    Unsupported.unsupported();    
  }

  @Override
  public Comparator<? super V> comparator() {
    return comparator;
  }

  @Override
  public boolean contains(Object o) {
    return target.contains(o);
  }

  @Override
  public boolean containsAll(Collection<?> c) {
    return target.containsAll(c);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (obj instanceof SetImpl) {
      SetImpl<?> other = (SetImpl<?>) obj;
      // Matching cached hashes are a cheap pre-check before the backing sets are compared.
      return this.hashCode == other.hashCode && Objects.equals(this.target, other.target);
    } else if (obj instanceof Iterable) {
      @SuppressWarnings("unchecked")
      Iterable<Object> iterable = (Iterable<Object>) obj;
      return Iterables.equals(this, iterable);
    }
    // Only non-Iterable objects reach here, and Set.equals returns false for anything that is not
    // a Set.
    return target.equals(obj);
  }

  @Override
  public V first() {
    return sorted().first();
  }

  @Override
  public int hashCode() {
    return this.hashCode;
  }

  @Override
  public SortedSet<V> headSet(V toElement) {
    // The view taken from the sorted backing set is already a SortedSet, so newInstance wraps it
    // without copying, and an empty range returns the shared sorted empty set.
    SortedSet<V> sorted = sorted().headSet(toElement);
    @SuppressWarnings("unchecked")
    SortedSet<V> typed = (SortedSet<V>) newInstance(sorted, ordering, comparator);
    return typed;
  }

  @Override
  public boolean isEmpty() {
    return target.isEmpty();
  }

  @Override
  public ImmutableIterator<V> iterator() {
    return new IteratorImpl<>(target.iterator());
  }

  @Override
  public V last() {
    return sorted().last();
  }

  @Override
  public SetBuilder<V> modify() {
    return SetBuilder.newInstance(size(), ordering, comparator).add(this);
  }

  @Override
  public Ordering ordering() {
    return ordering;
  }

  @Override
  public boolean remove(Object o) {
    Unsupported.unsupported();
    return false;
  }

  @Override
  public boolean removeAll(Collection<?> c) {
    Unsupported.unsupported();
    return false;
  }

  @Override
  public boolean retainAll(Collection<?> c) {
    Unsupported.unsupported();
    return false;
  }

  @Override
  public int size() {
    return target.size();
  }

  @Override
  public SortedSet<V> subSet(V fromElement, V toElement) {
    SortedSet<V> sorted = sorted().subSet(fromElement, toElement);
    @SuppressWarnings("unchecked")
    SortedSet<V> typed = (SortedSet<V>) newInstance(sorted, ordering, comparator);
    return typed;
  }

  @Override
  public SortedSet<V> tailSet(V fromElement) {
    SortedSet<V> sorted = sorted().tailSet(fromElement);
    @SuppressWarnings("unchecked")
    SortedSet<V> typed = (SortedSet<V>) newInstance(sorted, ordering, comparator);
    return typed;
  }

  @Override
  public Object[] toArray() {
    return target.toArray();
  }

  @Override
  public <T> T[] toArray(T[] a) {
    return target.toArray(a);
  }

  @Override
  public String toString() {
    return target.toString();
  }

  /**
   * Non-empty SORTED sets made by newInstance hold what ordered() returned, which is a SortedSet;
   * under any other ordering the SortedSet methods throw here.
   */
  private SortedSet<V> sorted() {
    if (Ordering.SORTED == ordering) {
      @SuppressWarnings("unchecked")
      SortedSet<V> sorted = (SortedSet<V>) this.target;
      return sorted;
    }
    throw new IllegalStateException();
  }

  static <V> ImmutableSet<V> newInstance(Set<V> elements, Ordering ordering, Comparator<? super V> comparator) {
    if (elements == null)
      throw new NullPointerException();
    if (NullOrEmpty.nullOrEmpty(elements))
      return empty(ordering);
    if (elements instanceof ImmutableSet<?>) {
      @SuppressWarnings("unchecked")
      ImmutableSet<V> immutable = (ImmutableSet<V>) elements;
      // An existing immutable set is reused only when Ordering.equals finds that its ordering and
      // comparator match; otherwise it is copied like any other set.
      if (Ordering.equals(immutable, ordering, comparator)) {
        return immutable;
      }
    }
    elements = ordered(elements, ordering, comparator);
    return new SetImpl<V>(elements, ordering, comparator);
  }

  @SuppressWarnings("unchecked")
  private static <V> ImmutableSet<V> empty(Ordering ordering) {
    ImmutableSet<V> empty = null;
    switch (ordering) {
    case UNSPECIFIED:
      empty = (ImmutableSet<V>) EMPTY;
      break;
    case SORTED:
      empty = (ImmutableSet<V>) EMPTY_SORTED;
      break;
    default:
      empty = (ImmutableSet<V>) EMPTY_INSERTION;
      break;
    }
    return empty;  
  }

  private static <V> Set<V> ordered(Set<V> elements, Ordering ordering, Comparator<? super V> comparator) {
    switch (ordering) {
    case SORTED:
      // A set that is already sorted is kept as is; any other set is copied into a TreeSet, which
      // uses natural ordering when the comparator is null.
      if (!(elements instanceof SortedSet<?>)) {
        TreeSet<V> sorted = new TreeSet<V>(comparator);
        sorted.addAll(elements);
        elements = sorted;
      }
      break;
    case UNSPECIFIED:
      // UNSPECIFIED copies non-HashSet input into a HashSet and then falls into the next case,
      // which recopies it into a LinkedHashSet; so a TreeSet of 1, 2, 3 ends as a LinkedHashSet in
      // the HashSet's iteration order.
      if (!(elements instanceof HashSet<?>)) {
        elements = new HashSet<V>(elements);
      }
      // fall through to insertion
    default:
      // A LinkedHashSet is kept as is, and any other set is copied into one in its own iteration
      // order.
      if (!(elements instanceof LinkedHashSet<?>)) {
        elements = new LinkedHashSet<V>(elements);
      }
      break;
    }
    return elements;
  }
}
