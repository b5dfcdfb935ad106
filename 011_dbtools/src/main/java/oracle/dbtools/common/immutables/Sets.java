/*
 * Makes immutable sets through SetBuilder, in insertion order and with no comparator, either as a
 * builder, as an empty set or from given items.
 */
package oracle.dbtools.common.immutables;

import jakarta.inject.Inject;

import oracle.dbtools.common.immutables.impl.SetBuilder;
import oracle.dbtools.common.util.Ordering;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Factory of {@link ImmutableSet}s. Sets keep the order in which items were added unless told
 * otherwise.
 */
@Provides
@SuppressWarnings({ "rawtypes", "unchecked" })
public class Sets {
	static final Sets INSTANCE = new Sets();

	@Inject
	protected Sets() {
	}

	/**
	 * @return a builder of a set; raw, so the item type is taken from where it is used
	 */
	public ImmutableSet.Builder builder() {
		// Calling ordering or comparator on the returned builder changes how the built set is
		// ordered.
		return SetBuilder.newInstance(16, Ordering.INSERTION, null);
	}

	/**
	 * @return the empty set
	 */
	public <T> ImmutableSet<T> empty() {
		return SetBuilder.newInstance(0, Ordering.INSERTION, null).build();
	}

	/**
	 * @return a set of the items
	 */
	@SafeVarargs
	public final <T> ImmutableSet<T> set(T... items) {
		// Sized to the item count; a null array throws NullPointerException at items.length.
		// Repeated items end up as one element of the set.
		SetBuilder<T> b = SetBuilder.newInstance(items.length, Ordering.INSERTION, null);
		for (T item : items) {
			b.add(item);
		}
		return b.build();
	}

	/**
	 * @return a set of the items
	 */
	public <T> ImmutableSet<T> set(Iterable<? extends T> items) {
		// Unlike the array form, this starts from a fixed hint of 16, whatever the iterable holds.
		return SetBuilder.newInstance(16, Ordering.INSERTION, null).add(items).build();
	}
}
