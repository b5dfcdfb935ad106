/*
 * Collects the OpenAPI paths a route pattern expands to and the path parameters they use. Both
 * lists start empty and the getters return the lists themselves, so a transformation fills them by
 * adding to what the getters give.
 */
package oracle.dbtools.rest.metadata.catalog.swagger.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A route pattern as OpenAPI paths: the paths it expands to, such as {@code /} and {@code /{id}}
 * for an optional parameter, and the path parameters they use.
 */
public class TransformedURIEntity {

	public List<SwaggerURIParameter> getParameters() {
		return parameters;
	}

	public List<String> getURIs() {
		return uris;
	}

	@Override
	public String toString() {
		return "TransformedURIEntity [uris=" + uris + ", parameters=" + parameters + "]";
	}

	private final List<SwaggerURIParameter> parameters = new ArrayList<>();
	private final List<String> uris = new ArrayList<>();
}
