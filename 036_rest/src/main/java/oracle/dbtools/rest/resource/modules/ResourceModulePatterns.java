/*
 * Gives the route patterns of resource modules by passing every call to a RoutePatterns instance.
 * When injected, that instance is the shared one from RoutePatterns.getInstance.
 */
package oracle.dbtools.rest.resource.modules;

import jakarta.inject.Inject;

import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatternSet;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The route patterns of resource modules: a template's pattern joined to its module's base path.
 */
@Provides
public class ResourceModulePatterns implements RoutePatterns {

	@Inject
	public ResourceModulePatterns() {
		this(RoutePatterns.getInstance());
	}

	/**
	 * Package-private, so code in this package can supply another RoutePatterns for every method
	 * to use.
	 */
	ResourceModulePatterns(RoutePatterns routes) {
		this.routes = routes;
	}

	@Override
	public <T> RoutePatternSet.Builder<T> patternSet(Class<T> type) {
		return routes.patternSet(type);
	}

	@Override
	public RoutePattern routePattern(String pattern) {
		return routes.routePattern(pattern);
	}

	@Override
	public RoutePattern servicePattern(String basePath, String pattern) {
		// ResourceModuleDelegates uses this both to put a module prefix under a version path and
		// to put a template pattern under a prefix.
		return routes.servicePattern(basePath, pattern);
	}

	@Override
	public RoutePattern servicePattern(String basePath, String pattern, int version) {
		return routes.servicePattern(basePath, pattern, version);
	}

	private final RoutePatterns routes;
}
