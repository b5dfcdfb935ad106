package oracle.dbtools.plugin.api.routes;

import javax.servlet.http.HttpServletRequest;

/**
 * Finds the path template a request was dispatched by.
 */
public interface PathTemplates {

	/**
	 * The template the request matched, or null when it was not dispatched by a path template.
	 */
	PathTemplateMatch matchedTemplate(HttpServletRequest request);
}
