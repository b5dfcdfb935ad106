/*
 * Extends a dispatch score with what the resource module path needs: the matched pattern, common
 * metadata and generator metadata. ModulesDispatcherDelegate calls handler first and then reads
 * resourceGeneratorMetadata from the score it returns.
 */
package oracle.dbtools.rest.resource.modules;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.dispatch.CommonMetaData;
import oracle.dbtools.http.errors.MethodNotAllowedException;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;

/**
 * The score of a resource module that matched a request's path: it finds the handler for the
 * request's method and holds the generator metadata of the handler chosen.
 */
public interface ResourceHandlerScore extends DispatchScore {

	CommonMetaData common();

	/**
	 * The score of the handler for the request's method.
	 *
	 * @throws MethodNotAllowedException when the path matched but no handler serves the method
	 */
	ResourceHandlerScore handler(HttpServletRequest request) throws MethodNotAllowedException;

	RoutePattern pattern();

	ResourceGeneratorMetadata resourceGeneratorMetadata();
}
