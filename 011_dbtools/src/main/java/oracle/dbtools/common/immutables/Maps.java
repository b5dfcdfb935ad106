/*
 * Makes immutable maps through MapBuilder, in insertion order and with no comparator unless the
 * caller changes that on a builder.
 */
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
@SuppressWarnings({ "rawtypes", "unchecked" })
public class Maps {
	static final Maps INSTANCE = new Maps();

	@Inject
	protected Maps() {
	}

	/**
	 * @return a builder of a map; raw, so the key and value types are taken from where it is used
	 */
	public ImmutableMap.Builder builder() {
		// Insertion order and no comparator; calling comparator on the returned builder switches
		// it to sorted order.
		return MapBuilder.newInstance(16, Ordering.INSERTION, null);
	}

	/**
	 * @return the empty map
	 */
	public <K, V> ImmutableMap<K, V> empty() {
		return MapBuilder.<K, V>newInstance(0, Ordering.INSERTION, null).build();
	}

	/**
	 * @return an immutable copy of the map, in its iteration order
	 */
	public <K, V> ImmutableMap<K, V> map(Map<K, V> map) {
		// An ImmutableMap is returned as it is, not copied.
		if (map instanceof ImmutableMap<?, ?>) {
			return (ImmutableMap<K, V>) map;
		}
		// A null map throws NullPointerException at map.size(). The copy keeps the source's
		// iteration order.
		return MapBuilder.<K, V>newInstance(map.size(), Ordering.INSERTION, null).add(map).build();
	}

	/**
	 * @param propertyPairs alternating names and values
	 * @return the map of each name to the value following it
	 * @throws IllegalArgumentException if a name has no value
	 */
	public ImmutableMap<String, String> map(CharSequence... propertyPairs) {
		// An odd count means the last name has no value; for example ("a","1","b") has length 3
		// and is refused.
		if (propertyPairs.length % 2 != 0) {
			throw new IllegalArgumentException("Expected name, value pairs, got " + propertyPairs.length + " values");
		}
		MapBuilder<String, String> b = MapBuilder.newInstance(propertyPairs.length / 2, Ordering.INSERTION, null);
		for (int i = 0; i < propertyPairs.length; i += 2) {
			CharSequence name = propertyPairs[i];
			CharSequence value = propertyPairs[i + 1];
			// Names and values are stored as text and nulls are kept. A name given twice keeps its
			// first position and its last value, so ("a","1","a","2") gives {a=2}.
			b.add(name == null ? null : name.toString(), value == null ? null : value.toString());
		}
		return b.build();
	}
}
