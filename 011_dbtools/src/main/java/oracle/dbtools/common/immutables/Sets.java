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
@SuppressWarnings("unchecked")
public class Sets<V> {
	private static final Sets<?> INSTANCE = new Sets<>();

	@Inject
	protected Sets() {
	}

	/**
	 * @return a builder of a set, the item type is taken from the target
	 */
	public <T extends V> ImmutableSet.Builder<T> builder() {
		return SetBuilder.newInstance(16, Ordering.INSERTION, null);
	}

	/**
	 * @return the empty set
	 */
	public <T extends V> ImmutableSet<T> empty() {
		return SetBuilder.newInstance(0, Ordering.INSERTION, null).build();
	}

	/**
	 * @return a set of the items
	 */
	@SafeVarargs
	public final <T extends V> ImmutableSet<T> set(T... items) {
		SetBuilder<T> b = SetBuilder.newInstance(items.length, Ordering.INSERTION, null);
		for (T item : items) {
			b.add(item);
		}
		return b.build();
	}

	/**
	 * @return a set of the items
	 */
	public <T extends V> ImmutableSet<T> set(Iterable<? extends T> items) {
		return SetBuilder.newInstance(16, Ordering.INSERTION, null).add(items).build();
	}

	@SuppressWarnings("unchecked")
	static <V> Sets<V> instance() {
		return (Sets<V>) INSTANCE;
	}
}
