/*
 * Turns request parameters into JSON object text for MLE handlers. One method reads the servlet's
 * parameter map, and the other matches the handler's route pattern against the request. Both share
 * add() to map the number of values onto a JSON value.
 */
package oracle.dbtools.rest.resource.generator.mle.requests;

import jakarta.inject.Inject;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObjectBuilder;

import oracle.dbtools.http.routes.RoutePatternMatch;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;

/**
 * Serializes the parameters of a request as JSON objects, for handlers that read them as JSON:
 * each parameter is a property, whose value is its text, or an array of texts when it is given
 * more than once.
 */
@Provides
public class JSONRequests {

	@Inject
	public JSONRequests() {
	}

	/**
	 * The query string (and form) parameters of the request.
	 */
	public String getSerializedJSONParameters(HttpServletRequest request) {
		JsonObjectBuilder json = Json.createObjectBuilder();
		// getParameterMap holds query string parameters and, for form posts, body parameters
		// together, so both end up in one object.
		for (Map.Entry<String, String[]> parameter : request.getParameterMap().entrySet()) {
			add(json, parameter.getKey(), parameter.getValue());
		}
		return json.build().toString();
	}

	/**
	 * The parameters of the request path, as the pattern of the handler matches it.
	 */
	public String getSerializedURIParameters(HttpServletRequest request, ResourceGeneratorMetadata metadata) {
		JsonObjectBuilder json = Json.createObjectBuilder();
		if (metadata.pattern() != null) {
			// With no pattern, or a pattern that does not match the request, the result is the
			// empty object {}.
			RoutePatternMatch match = metadata.pattern().matches(UriRequest.uriRequest(request));
			if (match != null) {
				for (String name : match.parameters().keySet()) {
					add(json, name, match.parameters().values(name).toArray(new String[0]));
				}
			}
		}
		return json.build().toString();
	}

	private static void add(JsonObjectBuilder json, String name, String[] values) {
		// No values give JSON null, one value gives a string, and more give an array in request
		// order; for example a=1&a=2&b=3 gives {"a":["1","2"],"b":"3"}.
		if (values == null || values.length == 0) {
			json.addNull(name);
		} else if (values.length == 1) {
			json.add(name, values[0]);
		} else {
			JsonArrayBuilder array = Json.createArrayBuilder();
			for (String value : values) {
				array.add(value);
			}
			json.add(name, array);
		}
	}
}
