package oracle.dbtools.rest.metadata.catalog.swagger;

/**
 * Writes the OpenAPI 3 description of a resource module.
 */
public interface OpenAPIModelGenerator extends SwaggerModelGenerator {
}
