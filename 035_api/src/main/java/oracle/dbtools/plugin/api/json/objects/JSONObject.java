package oracle.dbtools.plugin.api.json.objects;

/**
 * A JSON object read into memory. Property values are {@code String}, {@code Number},
 * {@code Boolean}, {@link JSONObject}, {@link JSONArray} or null.
 */
public interface JSONObject extends JSONNode {

	/**
	 * The value of the property, or null when it is null or absent.
	 */
	Object get(String name);

	/**
	 * The names of the properties, in document order.
	 */
	Iterable<String> propertyNames();
}
