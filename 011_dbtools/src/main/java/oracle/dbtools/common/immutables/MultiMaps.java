/*
 * Makes immutable multi maps through MultiMapBuilder: as a builder, as an empty multi map, or as a
 * copy whose keys are compared ignoring case.
 */
package oracle.dbtools.common.immutables;

import jakarta.inject.Inject;

import oracle.dbtools.common.immutables.impl.MultiMapBuilder;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Factory of {@link ImmutableMultiMap}s. Multi maps keep the order in which pairs were added.
 */
@Provides
@SuppressWarnings({ "rawtypes", "unchecked" })
public class MultiMaps {
	static final MultiMaps INSTANCE = new MultiMaps();

	@Inject
	protected MultiMaps() {
	}

	/**
	 * @return a builder of a multi map; raw, so the key and value types are taken from where it is
	 *         used
	 */
	public ImmutableMultiMap.Builder builder() {
		return MultiMapBuilder.newInstance(16);
	}

	/**
	 * @return the empty multi map
	 */
	public <K, V> ImmutableMultiMap<K, V> empty() {
		return MultiMapBuilder.newInstance(0).build();
	}

	/**
	 * @return a copy of the multi map whose keys are looked up ignoring case
	 */
	public <V> ImmutableMultiMap<String, V> caseInsensitive(MultiMap<String, ? extends V> map) {
		// The comparator is set before the pairs are added, so the builder takes them in under
		// case-insensitive key comparison.
		return MultiMapBuilder.newInstance(map.size()).comparator(String.CASE_INSENSITIVE_ORDER).add(map).build();
	}
}
