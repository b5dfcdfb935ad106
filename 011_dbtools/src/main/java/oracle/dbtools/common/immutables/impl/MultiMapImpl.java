/*
 * Keeps an immutable multimap as two views that the constructor builds from the same entries. One
 * is a flat list of copied entries in their given order. The other is a per-key map of value
 * lists, keyed under the requested ordering and comparator. Size, emptiness, entries, hashing and
 * equality use the flat list, and lookups use the per-key map. newInstance rejects null and
 * returns one shared empty instance per ordering; changes go through a builder obtained from
 * modify.
 */
package oracle.dbtools.common.immutables.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

import oracle.dbtools.common.immutables.ImmutableCollection;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Ordering;

class MultiMapImpl<K, V> implements ImmutableMultiMap<K, V> {

  private static final Collection<Entry<Object, Object>> _EMPTY_VALUES = Collections.emptyList();
  /**
   * Shared empty instances, one per ordering, each built with a null comparator; empty() chooses
   * among them.
   */
  private static final MultiMapImpl<?, ?> EMPTY = new MultiMapImpl<>(_EMPTY_VALUES, Ordering.UNSPECIFIED, null);
  private static final MultiMapImpl<?, ?> EMPTY_INSERTION = new MultiMapImpl<>(_EMPTY_VALUES, Ordering.INSERTION, null);
  private static final MultiMapImpl<?, ?> EMPTY_SORTED = new MultiMapImpl<>(_EMPTY_VALUES, Ordering.SORTED, null);

  private final transient ImmutableMap<K, Collection<V>> byKey;
  private final transient Comparator<? super K> comparator;
  private final ImmutableCollection<Entry<K, V>> elements;
  /**
   * Computed once from elements, so equals can reject instances whose cached hashes differ without
   * walking their entries.
   */
  private final transient int hashCode;
  private final transient Ordering ordering;

  protected MultiMapImpl(Collection<Entry<K, V>> values, Ordering ordering, Comparator<? super K> comparator) {
    this.ordering = ordering;
    this.comparator = comparator;
    ListBuilder<Entry<K, V>> immutable = ListBuilder.newInstance(values.size());
    for (Entry<K, V> entry : values) {
      immutable.add(EntryImpl.newInstance(entry));
    }
    this.elements = immutable.build();
    // Groups values by key in entry order, so entries (a,1),(b,2),(a,3) give a=[1,3] and b=[2].
    Map<K, Collection<V>> map = CollectionFactory.map(values.size(), ordering, comparator);
    for (Entry<K, V> element : values) {
      K key = element.getKey();
      Collection<V> vals = map.get(key);
      if (vals == null) {
        vals = new ArrayList<>();
        map.put(key, vals);
      }
      vals.add(element.getValue());
    }

    // Replaces each mutable ArrayList with the ListImpl result before the map is wrapped, which is
    // what lets values(key) cast what byKey returns.
    for (Entry<K, Collection<V>> entry : map.entrySet()) {
      @SuppressWarnings("unchecked")
      ImmutableCollection<V> vals = (ImmutableCollection<V>) ListImpl.newInstance(entry.getValue());
      entry.setValue(vals);
    }
    this.byKey = MapImpl.newInstance(map, ordering, comparator);
    this.hashCode = Objects.hash(this.elements);
  }

  @Override
  public Comparator<? super K> comparator() {
    return comparator;
  }

  @Override
  public boolean containsKey(Object key) {
    return byKey.containsKey(key);
  }

  @Override
  public ImmutableCollection<Entry<K, V>> entries() {
    return elements;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (obj instanceof MultiMapImpl) {
      MultiMapImpl<?, ?> other = (MultiMapImpl<?, ?>) obj;
      // Equal cached hashes are only a cheap pre-check; the entry lists decide.
      return this.hashCode == other.hashCode && Objects.equals(this.elements, other.elements);
    } else if (obj instanceof ImmutableMultiMap) {
      ImmutableMultiMap<?, ?> other = (ImmutableMultiMap<?, ?>) obj;
      return Objects.equals(this.entries(), other.entries());
    }
    // Other types fall to Object.equals, which is identity and was already ruled out above, so
    // this yields false.
    return super.equals(obj);
  }

  @Override
  public V get(Object key) {
    // For an absent key, values returns the shared empty list, and that list is what
    // Iterables.first receives.
    ImmutableCollection<V> values = values(key);
    return Iterables.first(values);
  }

  @Override
  public int hashCode() {
    return this.hashCode;
  }

  @Override
  public boolean isEmpty() {
    return elements.isEmpty();
  }

  @Override
  public ImmutableSet<K> keySet() {
    // A set is built on every call; SetImpl.newInstance reuses the key set when it is already an
    // ImmutableSet with this ordering and comparator, and otherwise copies it.
    return SetImpl.newInstance(byKey.keySet(), ordering, comparator);
  }

  @Override
  public ImmutableMap<K, Collection<V>> map() {
    return byKey;
  }

  @Override
  public Builder<K, V> modify() {
    // The builder is sized for the current entry count and keeps the ordering and comparator
    // before this multimap's contents are added.
    return MultiMapBuilder.newInstance(size()).ordering(this.ordering).comparator(this.comparator).add(this);
  }

  @Override
  public Ordering ordering() {
    return ordering;
  }

  @Override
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
      // Guards against a multimap that holds itself as a key or value, which would otherwise
      // recurse forever; entries (a,1),(a,2) print as {a=1, a=2}.
      sb.append(key == this ? "(this MultiMap)" : key);
      sb.append('=');
      sb.append(value == this ? "(this MultiMap)" : value);
      if (!i.hasNext())
        return sb.append('}').toString();
      sb.append(',').append(' ');
    }
  }

  @Override
  public ImmutableCollection<V> values(Object key) {
    @SuppressWarnings("unchecked")
    // the per-key collections were replaced by immutable lists in the constructor
    ImmutableCollection<V> values = (ImmutableCollection<V>) byKey.get(key);
    if (null == values) {
      @SuppressWarnings("unchecked")
      ImmutableCollection<V> typed = (ImmutableCollection<V>) ListImpl.EMPTY;
      return typed;
    }
    return values;
  }

  static <K, V> ImmutableMultiMap<K, V> newInstance(Collection<Entry<K, V>> values, Ordering ordering, Comparator<? super K> comparator) {
    // Null input fails fast, while empty input returns a shared instance that drops the given
    // comparator.
    if (values == null)
      throw new NullPointerException();
    if (NullOrEmpty.nullOrEmpty(values))
      return empty(ordering);
    return new MultiMapImpl<K, V>(values, ordering, comparator);
  }

  @SuppressWarnings("unchecked")
  private static <K, V> ImmutableMultiMap<K, V> empty(Ordering ordering) {
    ImmutableMultiMap<K, V> empty = null;
    switch (ordering) {
    case UNSPECIFIED:
      empty = (ImmutableMultiMap<K, V>) EMPTY;
      break;
    case SORTED:
      empty = (ImmutableMultiMap<K, V>) EMPTY_SORTED;
      break;
    // INSERTION and any ordering other than UNSPECIFIED or SORTED share the insertion-ordered
    // empty instance.
    default:
      empty = (ImmutableMultiMap<K, V>) EMPTY_INSERTION;
      break;
    }
    return empty;
  }
}
