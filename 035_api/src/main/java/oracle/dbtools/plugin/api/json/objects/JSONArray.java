/*
 * An in-memory array whose elements come back as a list; isEmpty is worked out from that list.
 */
package oracle.dbtools.plugin.api.json.objects;

import java.util.List;

/**
 * A JSON array read into memory. Element values are {@code String}, {@code Number},
 * {@code Boolean}, {@link JSONObject}, {@link JSONArray} or null.
 */
public interface JSONArray extends JSONNode {

	/**
	 * The elements, in document order.
	 */
	List<Object> values();

	default boolean isEmpty() {
		return values().isEmpty();
	}
}
