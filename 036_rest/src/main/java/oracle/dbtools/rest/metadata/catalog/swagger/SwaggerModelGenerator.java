package oracle.dbtools.rest.metadata.catalog.swagger;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.json.JSONIOException;
import oracle.dbtools.rest.metadata.catalog.swagger.model.Module;
import oracle.dbtools.rest.metadata.catalog.swagger.model.TransformedURIEntity;
import oracle.dbtools.url.mapping.metadata.MetadataLoader;

/**
 * Writes the OpenAPI description of a resource module.
 */
public interface SwaggerModelGenerator {

	/**
	 * Whether this generator writes the description the request asks for.
	 */
	boolean canTransformRequest(HttpServletRequest request);

	/**
	 * Where the resource modules are read from.
	 */
	MetadataLoader getMetadataLoader();

	/**
	 * Writes the description of the module, or of the enabled object, at the path.
	 */
	void handleMetadata(HttpServletRequest request, HttpServletResponse response, String path) throws IOException;

	/**
	 * The OpenAPI paths and path parameters of a route pattern.
	 */
	TransformedURIEntity transformToOpenAPIUri(String inputURI);

	/**
	 * Writes the description of the module.
	 */
	void writeJSONSwagger(HttpServletRequest request, HttpServletResponse response, Module module)
			throws JSONIOException, IOException;
}
