/*
 * Holds a provider's properties as an unmodifiable, insertion-ordered copy and tests whether the
 * provider has every wanted property with an equal value.
 */
package oracle.dbtools.common.service;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The properties of a service provider.
 */
final class ServiceProperties {
	private final Map<String, String> properties;

	ServiceProperties(Map<String, String> properties) {
		// The copy keeps later changes to the caller's map out, and LinkedHashMap keeps its order
		// for toString.
		this.properties = Collections.unmodifiableMap(new LinkedHashMap<>(properties));
	}

	/**
	 * @return true if the provider has every one of the wanted properties with the same value
	 */
	boolean matches(Map<String, String> wanted) {
		// A null or empty wanted map matches any provider.
		if (wanted == null) {
			return true;
		}
		for (Map.Entry<String, String> entry : wanted.entrySet()) {
			// The containsKey test keeps a wanted null value from matching a missing key;
			// {mode=null} matches only a provider that has mode set to null.
			if (!properties.containsKey(entry.getKey()) || !Objects.equals(properties.get(entry.getKey()), entry.getValue())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return properties.toString();
	}
}
