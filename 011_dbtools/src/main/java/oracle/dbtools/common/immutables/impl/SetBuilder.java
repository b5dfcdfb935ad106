/*
 * Gathers distinct items in a linked hash set, which keeps the first insertion of each. On build
 * they are copied into a new set made by CollectionFactory for the current ordering and
 * comparator, and SetImpl wraps that set. Setting a comparator switches the ordering to sorted,
 * while clearing it leaves the ordering as it was.
 */
package oracle.dbtools.common.immutables.impl;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.util.Ordering;

/**
 * Builds an {@link ImmutableSet}; each {@link #build()} takes a copy of the items added so far.
 */
public final class SetBuilder<V> implements ImmutableSet.Builder<V> {
	/**
	 * Duplicates here are judged by equals and hashCode. The comparator is not used until the copy
	 * is made at build.
	 */
	private final Set<V> values;
	private Ordering ordering;
	private Comparator<? super V> comparator;

	private SetBuilder(int size, Ordering ordering, Comparator<? super V> comparator) {
		// The set gets at least 16 slots, whatever smaller or negative size is given.
		this.values = new LinkedHashSet<>(Math.max(16, size));
		this.ordering = ordering;
		this.comparator = comparator;
	}

	@Override
	public SetBuilder<V> add(V value) {
		values.add(value);
		return this;
	}

	@Override
	public SetBuilder<V> add(Iterable<? extends V> values) {
		if (values != null) {
			for (V value : values) {
				this.values.add(value);
			}
		}
		return this;
	}

	@Override
	public SetBuilder<V> remove(Object value) {
		values.remove(value);
		return this;
	}

	@Override
	public boolean contains(Object value) {
		return values.contains(value);
	}

	@Override
	public boolean isEmpty() {
		return values.isEmpty();
	}

	@Override
	public int size() {
		return values.size();
	}

	@Override
	public SetBuilder<V> ordering(Ordering ordering) {
		this.ordering = ordering;
		return this;
	}

	@Override
	public SetBuilder<V> comparator(Comparator<? super V> comparator) {
		this.comparator = comparator;
		if (comparator != null) {
			this.ordering = Ordering.SORTED;
		}
		return this;
	}

	@Override
	public ImmutableSet<V> build() {
		Set<V> copy = CollectionFactory.set(values.size(), ordering, comparator);
		copy.addAll(values);
		return SetImpl.newInstance(copy, ordering, comparator);
	}

	/**
	 * Raw, so that a set can start a builder with its own comparator, whose type is a wildcard.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static SetBuilder newInstance(int size, Ordering ordering, Comparator comparator) {
		return new SetBuilder(size, ordering, comparator);
	}
}
