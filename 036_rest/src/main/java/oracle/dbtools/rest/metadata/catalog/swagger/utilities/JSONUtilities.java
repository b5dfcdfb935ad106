/*
 * Holds static helpers for writing OpenAPI JSON; the class cannot be instantiated.
 */
package oracle.dbtools.rest.metadata.catalog.swagger.utilities;

import oracle.dbtools.plugin.api.json.JSONWriter;

/**
 * Helpers for writing OpenAPI documents.
 */
public final class JSONUtilities {

	private JSONUtilities() {
	}

	/**
	 * Writes the property only when it has a value.
	 */
	public static void includeIfExists(JSONWriter json, String name, String value) {
		// Only null is skipped, so empty text is still written.
		if (value != null) {
			json.property(name, value);
		}
	}
}
