/*
 * Holds string preferences in one shared default instance backed by a ConcurrentHashMap, so
 * threads read and write them without locking.
 */
package oracle.dbtools.crest.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The model's preferences (e.g. the ID prefixes of the object kinds), by key.
 */
public class MDPreferences {

	private static final MDPreferences DEFAULT_INSTANCE = new MDPreferences();

	private final Map<String, String> values = new ConcurrentHashMap<String, String>();

	public static MDPreferences getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/** The value of the preference, or null when it is not set. */
	public String get(String key) {
		return values.get(key);
	}

	/** Sets the preference; a null value removes it. */
	public void set(String key, String value) {
		// ConcurrentHashMap rejects null values, so a null value removes the key instead of being
		// stored.
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}
}
