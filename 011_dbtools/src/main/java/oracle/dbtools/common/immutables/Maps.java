package oracle.dbtools.common.immutables;

import java.util.Map;

import jakarta.inject.Inject;

import oracle.dbtools.common.immutables.impl.MapBuilder;
import oracle.dbtools.common.util.Ordering;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Factory of {@link ImmutableMap}s. Maps keep the order in which keys were added unless told
 * otherwise.
 */
@Provides
public class Maps<K, V> {
	private static final Maps<?, ?> INSTANCE = new Maps<>();

	@Inject
	protected Maps() {
	}

	/**
	 * @return a builder of a map, the key and value types are taken from the target
	 */
	public <K1 extends K, V1 extends V> ImmutableMap.Builder<K1, V1> builder() {
		return MapBuilder.newInstance(16, Ordering.INSERTION, null);
	}

	/**
	 * @return the empty map
	 */
	public <K1 extends K, V1 extends V> ImmutableMap<K1, V1> empty() {
		return MapBuilder.<K1, V1>newInstance(0, Ordering.INSERTION, null).build();
	}

	/**
	 * @return an immutable copy of the map, in its iteration order
	 */
	public <K1 extends K, V1 extends V> ImmutableMap<K1, V1> map(Map<K1, V1> map) {
		if (map instanceof ImmutableMap<?, ?>) {
			return (ImmutableMap<K1, V1>) map;
		}
		return MapBuilder.<K1, V1>newInstance(map.size(), Ordering.INSERTION, null).add(map).build();
	}

	/**
	 * @param propertyPairs alternating names and values
	 * @return the map of each name to the value following it
	 * @throws IllegalArgumentException if a name has no value
	 */
	public ImmutableMap<String, String> map(CharSequence... propertyPairs) {
		if (propertyPairs.length % 2 != 0) {
			throw new IllegalArgumentException("Expected name, value pairs, got " + propertyPairs.length + " values");
		}
		MapBuilder<String, String> b = MapBuilder.newInstance(propertyPairs.length / 2, Ordering.INSERTION, null);
		for (int i = 0; i < propertyPairs.length; i += 2) {
			CharSequence name = propertyPairs[i];
			CharSequence value = propertyPairs[i + 1];
			b.add(name == null ? null : name.toString(), value == null ? null : value.toString());
		}
		return b.build();
	}

	@SuppressWarnings("unchecked")
	static <K, V> Maps<K, V> instance() {
		return (Maps<K, V>) INSTANCE;
	}
}
