package oracle.dbtools.http.routes;

import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * The result of matching a path against a route pattern.
 */
public interface RoutePatternMatch {

	/**
	 * The values of the pattern's parameters, as they appear in the path. A glob is reported as
	 * {@code *}, and the text before it as {@code $glob_prefix}.
	 */
	MultiMap<String, String> parameters();

	/**
	 * The values of the pattern's parameters, URL decoded when decode is true.
	 */
	MultiMap<String, String> parameters(boolean decode);

	/**
	 * The query parameters of the matched request, empty when a bare path was matched.
	 */
	MultiMap<String, String> queryParameters();

	/**
	 * The path that was matched.
	 */
	String path();
}
