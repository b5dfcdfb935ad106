package oracle.dbtools.common.immutables;

import jakarta.inject.Inject;

import oracle.dbtools.common.immutables.impl.MultiMapBuilder;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Factory of {@link ImmutableMultiMap}s. Multi maps keep the order in which pairs were added.
 */
@Provides
@SuppressWarnings("unchecked")
public class MultiMaps<K, V> {
	private static final MultiMaps<?, ?> INSTANCE = new MultiMaps<>();

	@Inject
	protected MultiMaps() {
	}

	/**
	 * @return a builder of a multi map, the key and value types are taken from the target
	 */
	public <K1 extends K, V1 extends V> ImmutableMultiMap.Builder<K1, V1> builder() {
		return MultiMapBuilder.newInstance(16);
	}

	/**
	 * @return the empty multi map
	 */
	public <K1 extends K, V1 extends V> ImmutableMultiMap<K1, V1> empty() {
		return MultiMapBuilder.newInstance(0).build();
	}

	/**
	 * @return a copy of the multi map whose keys are looked up ignoring case
	 */
	public <V1 extends V> ImmutableMultiMap<String, V1> caseInsensitive(MultiMap<String, ? extends V1> map) {
		return MultiMapBuilder.newInstance(map.size()).comparator(String.CASE_INSENSITIVE_ORDER).add(map).build();
	}

	@SuppressWarnings("unchecked")
	static <K, V> MultiMaps<K, V> instance() {
		return (MultiMaps<K, V>) INSTANCE;
	}
}
