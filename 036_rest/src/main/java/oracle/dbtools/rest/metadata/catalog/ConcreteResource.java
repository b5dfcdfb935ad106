/*
 * Filters catalog rows by building each row's full route from its base_path and pattern values and
 * checking the route's text for parameter markers. Rows whose route has markers are ignored.
 */
package oracle.dbtools.rest.metadata.catalog;

import java.util.Map;

import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.rest.resource.jdbc.ItemFilter;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;

/**
 * Shows only the services of the catalog that are concrete resources: those whose route has no
 * parameters, so that a client can request them as they are.
 */
class ConcreteResource implements ItemFilter {

	ConcreteResource(ResourceModulePatterns routes) {
		this.routes = routes;
	}

	@Override
	public boolean ignore(Map<String, Object> item) {
		Object basePath = item.get("base_path");
		Object pattern = item.get("pattern");
		// A row with no pattern is always kept.
		if (pattern == null) {
			return false;
		}
		// A missing base path is treated as empty, so the route is built from the pattern alone.
		RoutePattern route = routes.servicePattern(basePath == null ? "" : basePath.toString(), pattern.toString());
		return hasParameters(route);
	}

	private static boolean hasParameters(RoutePattern route) {
		String text = route.toString();
		// Any colon, brace or asterisk counts as a parameter. For example, "/emp/:id" is ignored
		// and "/emp/" is kept.
		return text.contains(":") || text.contains("{") || text.contains("*");
	}

	private final ResourceModulePatterns routes;
}
