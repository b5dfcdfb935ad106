package oracle.dbtools.common.immutables;

import jakarta.inject.Inject;

import oracle.dbtools.common.immutables.impl.ListBuilder;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Factory of {@link ImmutableList}s.
 */
@Provides
public class Lists<V> {
	private static final Lists<?> INSTANCE = new Lists<>();

	@Inject
	protected Lists() {
	}

	/**
	 * @return a builder of a list, the item type is taken from the target
	 */
	public <T extends V> ImmutableList.Builder<T> builder() {
		return ListBuilder.newInstance(16);
	}

	/**
	 * @return the empty list
	 */
	public <T extends V> ImmutableList<T> empty() {
		return ListBuilder.<T>newInstance(0).build();
	}

	/**
	 * @return a list of the items, in order
	 */
	@SafeVarargs
	public final <T extends V> ImmutableList<T> list(T... items) {
		ListBuilder<T> b = ListBuilder.newInstance(items.length);
		for (T item : items) {
			b.add(item);
		}
		return b.build();
	}

	/**
	 * @return a list of the items, in order
	 */
	public <T extends V> ImmutableList<T> list(Iterable<? extends T> items) {
		return ListBuilder.<T>newInstance(16).add(items).build();
	}

	@SuppressWarnings("unchecked")
	static <V> Lists<V> instance() {
		return (Lists<V>) INSTANCE;
	}
}
