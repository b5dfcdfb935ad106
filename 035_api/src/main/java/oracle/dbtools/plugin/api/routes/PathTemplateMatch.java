package oracle.dbtools.plugin.api.routes;

import java.util.Map;

import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * The path template a request was dispatched by, with the values the request gave its
 * parameters.
 */
public interface PathTemplateMatch {

	/**
	 * The name of the template, as given in {@code @PathTemplate(name=...)}.
	 */
	String name();

	/**
	 * The template's pattern.
	 */
	String pattern();

	/**
	 * The values of the template's parameters, as they appear in the path, followed by the
	 * request's query parameters.
	 */
	MultiMap<String, String> parameters();

	/**
	 * The value of each of the template's parameters, percent-decoded when decode is true.
	 */
	Map<String, String> parameters(boolean decode);
}
