/*
 * A Properties subclass whose key and entry views are rebuilt on every call as sorted copies,
 * ordered by the text of each key, so listing and storing show keys in order. The views are
 * read-only snapshots, and changes go through put. The copying constructors skip null keys and
 * values wherever they check for them.
 */
package oracle.dbtools.common.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Properties that list, and so store, their keys in sorted order.
 */
public class SortedProperties extends Properties {
	private static final long serialVersionUID = 1L;

	/**
	 * Compares keys by String.valueOf, so non-string keys sort by their text; when two keys share
	 * a text, only one of them survives in the sorted views.
	 */
	private static final Comparator<Object> BY_TEXT = Comparator.comparing(String::valueOf);

	public SortedProperties() {
	}

	/**
	 * @param properties the properties to copy
	 */
	public SortedProperties(Properties properties) {
		if (properties != null) {
			for (Map.Entry<Object, Object> entry : properties.entrySet()) {
				put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * @param nameValuePairs names and values, alternating; a <code>null</code> value leaves its
	 *                       name out
	 */
	public SortedProperties(String... nameValuePairs) {
		// Pairs are read only while a value follows its name, so a trailing name without a value
		// is ignored; for (a, 1, b) only a is put.
		for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
			if (nameValuePairs[i] != null && nameValuePairs[i + 1] != null) {
				put(nameValuePairs[i], nameValuePairs[i + 1]);
			}
		}
	}

	/**
	 * @param values the values to copy, <code>null</code> values are left out
	 */
	public SortedProperties(Map<?, ?> values) {
		if (values != null) {
			for (Map.Entry<?, ?> entry : values.entrySet()) {
				if (entry.getKey() != null && entry.getValue() != null) {
					put(entry.getKey(), entry.getValue());
				}
			}
		}
	}

	@Override
	public synchronized Enumeration<Object> keys() {
		// The anonymous TreeSet fills itself from the unsorted key set, reached through super so
		// that this class's keySet override is bypassed.
		return Collections.enumeration(new TreeSet<>(BY_TEXT) {
			private static final long serialVersionUID = 1L;
			{
				addAll(SortedProperties.super.keySet());
			}
		});
	}

	@Override
	public Set<Object> keySet() {
		Set<Object> keys = new TreeSet<>(BY_TEXT);
		keys.addAll(super.keySet());
		return Collections.unmodifiableSet(keys);
	}

	@Override
	public Set<Map.Entry<Object, Object>> entrySet() {
		TreeMap<Object, Object> sorted = new TreeMap<>(BY_TEXT);
		for (Map.Entry<Object, Object> entry : super.entrySet()) {
			sorted.put(entry.getKey(), entry.getValue());
		}
		// Copying into a LinkedHashSet keeps the sorted order and detaches the result from the
		// temporary map.
		return Collections.unmodifiableSet(new LinkedHashSet<>(sorted.entrySet()));
	}

	@Override
	public Set<String> stringPropertyNames() {
		// These names use natural String order rather than BY_TEXT; for string names the two
		// orders agree.
		return Collections.unmodifiableSet(new TreeSet<>(super.stringPropertyNames()));
	}
}
