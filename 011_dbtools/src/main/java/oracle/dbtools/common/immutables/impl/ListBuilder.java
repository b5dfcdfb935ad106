/*
 * Collects items in an ArrayList and turns them into an ImmutableList through ListImpl. The
 * builder stays usable after build, and further adds don't touch lists already built.
 */
package oracle.dbtools.common.immutables.impl;

import java.util.List;

import oracle.dbtools.common.immutables.ImmutableList;

/**
 * Builds an {@link ImmutableList}; each {@link #build()} takes a copy of the items added so far.
 */
public final class ListBuilder<V> implements ImmutableList.Builder<V> {
	private final List<V> values;

	private ListBuilder(int size) {
		values = CollectionFactory.list(size);
	}

	@Override
	public ListBuilder<V> add(V value) {
		values.add(value);
		return this;
	}

	@Override
	public ListBuilder<V> add(Iterable<? extends V> values) {
		// A null iterable adds nothing.
		if (values != null) {
			for (V value : values) {
				this.values.add(value);
			}
		}
		return this;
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
	public ImmutableList<V> build() {
		// A fresh copy goes to the list, so later adds on this builder don't appear in lists
		// already built.
		return ListImpl.newInstance(CollectionFactory.asList(values));
	}

	public static <V> ListBuilder<V> newInstance(int size) {
		return new ListBuilder<>(size);
	}

	public static <V> ListBuilder<V> newInstance(ImmutableList<V> existing) {
		// Starts sized to the existing list and holds all of its items, in order.
		return new ListBuilder<V>(existing.size()).add(existing);
	}
}
