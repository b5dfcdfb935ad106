/*
 * Turns a parsed Swagger or OpenAPI JSON document into RestModule parts. Subclasses supply the
 * version check and the base path, and may change how media types are found. getTemplates walks
 * the paths and calls getHandler for each HTTP method key, and getHandler gathers parameters from
 * the path item and the operation through addParameters. The object, array and string helpers
 * return null for missing keys or values of the wrong JSON type, so callers test for null instead
 * of catching exceptions.
 */
package oracle.dbtools.rest.swagger;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.rest.model.RestHandlerParameter;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestResourceHandler;
import oracle.dbtools.rest.model.RestTemplate;

/**
 * What the Swagger 2 and OpenAPI 3 documents share: the info object, the paths with their
 * operations and parameters. Each path becomes a template, with its {name} placeholders written as
 * :name binds; each operation a handler.
 */
public abstract class ParserBase implements RestParser {

	/**
	 * The module name is the title of the info object.
	 */
	protected String getModuleName(JsonObject root) {
		JsonObject info = object(root, "info");
		return info == null ? null : string(info, "title");
	}

	/**
	 * The module comments are the description of the info object.
	 */
	protected String getModuleComments(JsonObject root) {
		JsonObject info = object(root, "info");
		return info == null ? null : string(info, "description");
	}

	protected abstract String getModuleBasePath(JsonObject object);

	protected abstract boolean isValidVersion(JsonObject node);

	/**
	 * One template per path, in document order.
	 */
	protected List<RestTemplate> getTemplates(JsonObject root) {
		// An absent or non-object paths value gives an empty list, never null.
		List<RestTemplate> templates = new ArrayList<>();
		JsonObject paths = object(root, "paths");
		if (paths == null) {
			return templates;
		}
		for (Map.Entry<String, JsonValue> path : paths.entrySet()) {
			// Path entries whose value is not a JSON object are skipped.
			if (path.getValue().getValueType() != JsonValue.ValueType.OBJECT) {
				continue;
			}
			JsonObject pathItem = path.getValue().asJsonObject();
			RestTemplate template = new RestTemplate();
			template.setURIPattern(getURIPattern(path.getKey()));
			template.setComments(string(pathItem, "description"));
			// Keys that are not HTTP methods, such as parameters or summary, get null from method
			// and are skipped; the LinkedHashMap keeps the operations in document order.
			Map<RestResourceHandler.HTTP_METHOD_TYPE, RestResourceHandler> handlers = new LinkedHashMap<>();
			for (Map.Entry<String, JsonValue> operation : pathItem.entrySet()) {
				RestResourceHandler.HTTP_METHOD_TYPE method = method(operation.getKey());
				if (method != null && operation.getValue().getValueType() == JsonValue.ValueType.OBJECT) {
					// The path item is passed along so its shared parameters reach every handler.
					handlers.put(method, getHandler(method, pathItem, operation.getValue().asJsonObject()));
				}
			}
			template.setResourceHandlers(handlers);
			templates.add(template);
		}
		return templates;
	}

	/**
	 * "/employees/{id}" gives "employees/:id".
	 */
	protected String getURIPattern(String path) {
		String pattern = path.startsWith("/") ? path.substring(1) : path;
		// The leading slash is dropped, and only braces with no / or } inside are replaced.
		// Example: /a/{x}/{y} gives a/:x/:y.
		return pattern.replaceAll("\\{([^}/]+)\\}", ":$1");
	}

	protected RestResourceHandler getHandler(RestResourceHandler.HTTP_METHOD_TYPE method, JsonObject pathItem, JsonObject operation) {
		RestResourceHandler handler = new RestResourceHandler();
		handler.setMethodType(method);
		String comments = string(operation, "description");
		// The description is preferred, with the summary as the fallback.
		handler.setComments(comments != null ? comments : string(operation, "summary"));
		handler.setMimeTypes(getMimeTypes(operation));
		// The document carries no SQL, so each handler starts with an empty source.
		handler.setSQL("");
		List<RestHandlerParameter> parameters = new ArrayList<>();
		// Parameters of the path apply to every operation; the operation's own come after them.
		addParameters(parameters, pathItem);
		addParameters(parameters, operation);
		handler.setParameters(parameters);
		return handler;
	}

	/**
	 * The media types the operation accepts, or null for any.
	 */
	protected List<String> getMimeTypes(JsonObject operation) {
		JsonArray consumes = array(operation, "consumes");
		// An absent or empty consumes array gives null; entries that are not strings are skipped.
		if (consumes == null || consumes.isEmpty()) {
			return null;
		}
		List<String> types = new ArrayList<>();
		for (JsonValue type : consumes) {
			if (type instanceof JsonString) {
				types.add(((JsonString) type).getString());
			}
		}
		return types;
	}

	/**
	 * The type of a parameter, from its own "type" (Swagger 2) or that of its schema (OpenAPI 3).
	 */
	protected RestHandlerParameter.PARAM_TYPE getParameterType(JsonObject parameter) {
		// A parameter with its own type key wins even when it also has a schema. Example: integer
		// with format int64 gives LONG, and integer alone gives INT; string with date or date-time
		// gives TIMESTAMP; anything unknown or missing gives STRING.
		JsonObject typed = parameter.containsKey("type") ? parameter : object(parameter, "schema");
		String type = typed == null ? null : string(typed, "type");
		String format = typed == null ? null : string(typed, "format");
		if ("integer".equals(type)) {
			return "int64".equals(format) ? RestHandlerParameter.PARAM_TYPE.LONG : RestHandlerParameter.PARAM_TYPE.INT;
		} else if ("number".equals(type)) {
			return RestHandlerParameter.PARAM_TYPE.DOUBLE;
		} else if ("boolean".equals(type)) {
			return RestHandlerParameter.PARAM_TYPE.BOOLEAN;
		} else if ("string".equals(type) && ("date-time".equals(format) || "date".equals(format))) {
			return RestHandlerParameter.PARAM_TYPE.TIMESTAMP;
		}
		return RestHandlerParameter.PARAM_TYPE.STRING;
	}

	private void addParameters(List<RestHandlerParameter> parameters, JsonObject owner) {
		JsonArray list = array(owner, "parameters");
		if (list == null) {
			return;
		}
		for (JsonValue value : list) {
			if (value.getValueType() != JsonValue.ValueType.OBJECT) {
				continue;
			}
			JsonObject parameter = value.asJsonObject();
			String name = string(parameter, "name");
			// Parameters without a string name are skipped, because the name doubles as the bind
			// variable.
			if (name == null) {
				continue;
			}
			RestHandlerParameter param = new RestHandlerParameter();
			param.setName(name);
			param.setBindVariable(name);
			param.setComments(string(parameter, "description"));
			// Every parameter is read as IN.
			param.setAccessMethod("IN");
			param.setDataType(getParameterType(parameter));
			// Path and query values reach the handler as binds without a definition; only headers
			// need one.
			if ("header".equals(string(parameter, "in"))) {
				param.setSourceType(RestHandlerParameter.SOURCE_TYPE.HEADER);
			}
			parameters.add(param);
		}
	}

	private static RestResourceHandler.HTTP_METHOD_TYPE method(String key) {
		for (RestResourceHandler.HTTP_METHOD_TYPE method : RestResourceHandler.HTTP_METHOD_TYPE.values()) {
			// Keys are upper-cased in the root locale before they are compared with enum names, so
			// get and GET both match.
			if (method.name().equals(key.toUpperCase(Locale.ROOT))) {
				return method;
			}
		}
		return null;
	}

	protected static JsonObject object(JsonObject owner, String key) {
		JsonValue value = owner.get(key);
		// Gives null when the key is absent, when the value is JSON null, and when the value is of
		// another JSON type.
		return value != null && value.getValueType() == JsonValue.ValueType.OBJECT ? value.asJsonObject() : null;
	}

	protected static JsonArray array(JsonObject owner, String key) {
		JsonValue value = owner.get(key);
		return value != null && value.getValueType() == JsonValue.ValueType.ARRAY ? value.asJsonArray() : null;
	}

	protected static String string(JsonObject owner, String key) {
		JsonValue value = owner.get(key);
		return value instanceof JsonString ? ((JsonString) value).getString() : null;
	}
}
