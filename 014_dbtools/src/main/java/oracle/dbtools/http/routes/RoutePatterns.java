/*
 * Entry point for parsing pattern text and for starting pattern sets. getInstance returns the one
 * shared provider, so code outside dependency injection gets the same behaviour as injected
 * callers.
 */
package oracle.dbtools.http.routes;

/**
 * Parses route patterns and makes route pattern sets.
 */
public interface RoutePatterns {

	/**
	 * Parses a route pattern, e.g. {@code /items/:id}.
	 *
	 * @throws IllegalArgumentException if the text is not a valid pattern
	 */
	RoutePattern routePattern(String pattern);

	/**
	 * Parses the pattern of a service relative to the base path of its module, e.g. base path
	 * {@code /hr/} and pattern {@code employees/:id} give {@code /hr/employees/:id}.
	 */
	RoutePattern servicePattern(String basePath, String pattern);

	/**
	 * Parses the pattern of a service relative to the base path of its module.
	 *
	 * @param version the version of the template syntax the pattern is written in; every version
	 *                understands both the {@code :name} and the {@code {name}} syntax
	 */
	RoutePattern servicePattern(String basePath, String pattern, int version);

	/**
	 * Starts a new empty set of patterns mapped to targets of the given type.
	 */
	<T> RoutePatternSet.Builder<T> patternSet(Class<T> type);

	/**
	 * Returns the static RoutePatternsProvider instance, so every call gets the same object.
	 */
	static RoutePatterns getInstance() {
		return RoutePatternsProvider.getInstance();
	}
}
