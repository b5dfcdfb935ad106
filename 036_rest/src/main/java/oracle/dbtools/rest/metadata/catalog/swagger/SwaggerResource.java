/*
 * Hides catalog items whose base_path is missing or empty, so only modules with a base path are
 * listed; returning true drops the item.
 */
package oracle.dbtools.rest.metadata.catalog.swagger;

import java.util.Map;

import oracle.dbtools.rest.resource.jdbc.ItemFilter;

/**
 * Shows only the modules of the OpenAPI catalog that have a base path to describe.
 */
class SwaggerResource implements ItemFilter {

	@Override
	public boolean ignore(Map<String, Object> item) {
		Object basePath = item.get("base_path");
		return basePath == null || basePath.toString().isEmpty();
	}
}
