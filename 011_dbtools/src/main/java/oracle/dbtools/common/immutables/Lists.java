/*
 * Makes immutable lists through ListBuilder, either as a builder to fill or from given items. It
 * can be injected or reached through Immutables.lists.
 */
package oracle.dbtools.common.immutables;

import jakarta.inject.Inject;

import oracle.dbtools.common.immutables.impl.ListBuilder;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Factory of {@link ImmutableList}s.
 */
@Provides
@SuppressWarnings({ "rawtypes", "unchecked" })
public class Lists {
	static final Lists INSTANCE = new Lists();

	@Inject
	protected Lists() {
	}

	/**
	 * @return a builder of a list; raw, so the item type is taken from where it is used
	 */
	public ImmutableList.Builder builder() {
		// Starts with room for 16 items; the backing ArrayList grows past that as needed.
		return ListBuilder.newInstance(16);
	}

	/**
	 * @return the empty list
	 */
	public <T> ImmutableList<T> empty() {
		return ListBuilder.<T>newInstance(0).build();
	}

	/**
	 * @return a list of the items, in order
	 */
	@SafeVarargs
	public final <T> ImmutableList<T> list(T... items) {
		// Sized to the number of items; a null array throws NullPointerException at items.length.
		ListBuilder<T> b = ListBuilder.newInstance(items.length);
		for (T item : items) {
			b.add(item);
		}
		return b.build();
	}

	/**
	 * @return a list of the items, in order
	 */
	public <T> ImmutableList<T> list(Iterable<? extends T> items) {
		// A null iterable gives an empty list, because ListBuilder skips null.
		return ListBuilder.<T>newInstance(16).add(items).build();
	}
}
