/*
 * Builds EntityHeaders from a flat list of name and value pairs kept in the order added. add
 * appends a pair, remove drops every pair whose HeaderName equals the given one, and set does
 * both. build copies the list into a multimap ordered by insertion.
 */
package oracle.dbtools.http.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Ordering;
import oracle.dbtools.ords.embed.http.HeaderName;

/**
 * Collects header values in the order added.
 */
final class EntityHeadersBuilder implements EntityHeaders.Builder {

	/**
	 * Each value is its own entry, so two adds with the same name keep two values.
	 */
	private final List<Map.Entry<HeaderName, String>> entries = new ArrayList<>();

	EntityHeadersBuilder() {
	}

	/**
	 * Starts from every value of an existing set, for building a changed copy.
	 */
	EntityHeadersBuilder(EntityHeaders existing) {
		for (Map.Entry<CharSequence, String> entry : existing.<CharSequence>entries()) {
			entries.add(Map.entry(HeaderName.from(entry.getKey()), entry.getValue()));
		}
	}

	@Override
	public EntityHeaders.Builder add(CharSequence name, String value) {
		// Null values are dropped, so set(name, null) ends up only removing the header.
		if (value != null) {
			entries.add(Map.entry(HeaderName.from(name), value));
		}
		return this;
	}

	@Override
	public EntityHeaders.Builder set(CharSequence name, String value) {
		remove(name);
		return add(name, value);
	}

	@Override
	public EntityHeaders.Builder remove(CharSequence name) {
		HeaderName key = HeaderName.from(name);
		entries.removeIf(entry -> entry.getKey().equals(key));
		return this;
	}

	@Override
	public boolean isEmpty() {
		return entries.isEmpty();
	}

	@Override
	public EntityHeaders build() {
		// Insertion ordering keeps the values in the order they were added, across all names.
		ImmutableMultiMap.Builder<HeaderName, String> headers = Immutables.multiMaps().<HeaderName, String>builder().ordering(Ordering.INSERTION);
		for (Map.Entry<HeaderName, String> entry : entries) {
			headers.add(entry.getKey(), entry.getValue());
		}
		return new EntityHeadersImpl(headers.build());
	}
}
