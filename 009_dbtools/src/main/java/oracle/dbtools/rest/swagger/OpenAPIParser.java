/*
 * Fills the ParserBase hooks for OpenAPI 3. read checks that the openapi field starts with 3.,
 * then builds a RestModule from the info, servers and paths, with published set and a page size of
 * 25 as fixed defaults. The base path and the media types are taken from the places OpenAPI 3
 * keeps them rather than from the Swagger 2 fields.
 */
package oracle.dbtools.rest.swagger;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.rest.model.RestModule;

/**
 * Reads an OpenAPI 3 document. The base path is the path of the first server's URL, and the media
 * types of an operation are those of its request body.
 */
public class OpenAPIParser extends ParserBase {

	private static final String SUPPORTED_VERSION = "3.";

	@Override
	public RestModule read(JsonObject root) {
		RestModule module = null;
		if (isValidVersion(root)) {
			module = new RestModule();
			module.setName(getModuleName(root));
			module.setURIPrefix(getModuleBasePath(root));
			module.setTemplates(getTemplates(root));
			module.setPublished(true); // default
			module.setPaginationSize(25L); // default
			module.setComments(getModuleComments(root));
		}
		return module;
	}

	@Override
	protected String getModuleBasePath(JsonObject object) {
		JsonArray servers = array(object, "servers");
		if (servers == null || servers.isEmpty() || servers.get(0).getValueType() != JsonValue.ValueType.OBJECT) {
			return null;
		}
		// Only the first server counts; any others are ignored.
		String url = string(servers.get(0).asJsonObject(), "url");
		if (url == null) {
			return null;
		}
		try {
			String path = URI.create(url).getPath();
			return path == null || path.isEmpty() ? "/" : path;
		} catch (IllegalArgumentException e) {
			return url;
		}
	}

	@Override
	protected boolean isValidVersion(JsonObject node) {
		String version = string(node, "openapi");
		return version != null && version.startsWith(SUPPORTED_VERSION);
	}

	@Override
	protected List<String> getMimeTypes(JsonObject operation) {
		JsonObject body = object(operation, "requestBody");
		JsonObject content = body == null ? null : object(body, "content");
		if (content == null || content.isEmpty()) {
			return null;
		}
		// The content keys are the media types, in the order the JSON object gives them.
		return new ArrayList<>(content.keySet());
	}
}
