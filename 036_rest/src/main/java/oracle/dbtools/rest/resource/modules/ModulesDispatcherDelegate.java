/*
 * Runs a request already matched to a resource module. It reads the score stored on the request
 * under DispatchHooks.DISPATCH_SCORE and narrows it to the handler for the request's method. The
 * handler's generator metadata then goes to the generator registered for its source type, obtained
 * through the request's services.
 */
package oracle.dbtools.rest.resource.modules;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.dispatch.hooks.DispatchHooks;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.servlet.DispatchableServletDependencies;
import oracle.dbtools.http.servlet.ServletRequests;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGenerators;

/**
 * Services a request dispatched to a resource module: finds the module's handler for the request's
 * method, and has the generator of the handler's source type produce the response.
 */
public class ModulesDispatcherDelegate {

	public ModulesDispatcherDelegate(DispatchableServletDependencies deps, ResourceGenerators generators) {
		this.deps = deps;
		this.generators = generators;
	}

	/**
	 * @throws NotFoundException when the request was not dispatched to a resource module
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Object score = request.getAttribute(DispatchHooks.DISPATCH_SCORE);
		// Any other score, or no score, means dispatch did not pick a resource module for this
		// request.
		if (!(score instanceof ResourceHandlerScore)) {
			throw new NotFoundException();
		}
		// The handler is narrowed before any logging or generation, so a method with no handler
		// ends the request before a generator is looked up.
		ResourceHandlerScore handler = ((ResourceHandlerScore) score).handler(request);
		ResourceGeneratorMetadata metadata = handler.resourceGeneratorMetadata();
		deps.log().fine("Servicing " + request.getMethod() + " " + request.getRequestURI() + " with " + metadata.sourceType());
		generators.generator(metadata.sourceType(), ServletRequests.getInstance().services(request))
				.service(metadata, request, response);
	}

	private final DispatchableServletDependencies deps;
	private final ResourceGenerators generators;
}
