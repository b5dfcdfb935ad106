/*
 * Turns a parsed Swagger JSON object into a RestModule. It uses the inherited helpers for name,
 * templates and comments, and overrides only the version check and base-path lookup.
 */
package oracle.dbtools.rest.swagger;

import jakarta.json.JsonObject;

import oracle.dbtools.rest.model.RestModule;

public class SwaggerParser extends ParserBase {
	
	private static final String SUPPORTED_VERSION="2.0";
	
    @Override
    public RestModule read(JsonObject root) {

        // Stays null unless the swagger field is exactly "2.0". The published flag and a page size
        // of 25 are fixed defaults.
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
		// A missing basePath yields the empty string.
		return object.getString("basePath", "");
	}
	
	/**
	 * Accepts only the exact string "2.0". getString without a default throws if swagger is
	 * missing or is not a string.
	 */
	@Override
	protected boolean isValidVersion(JsonObject node) {
		 // check version
        String version = node.getString("swagger");
        return (SUPPORTED_VERSION.equals(version));
	}
	
}
