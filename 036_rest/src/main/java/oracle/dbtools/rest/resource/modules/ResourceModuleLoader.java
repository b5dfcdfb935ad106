package oracle.dbtools.rest.resource.modules;

import javax.servlet.ServletRequest;

import oracle.dbtools.dispatch.Dispatchable;

/**
 * Loads the resource modules that might serve a request.
 */
public interface ResourceModuleLoader {

	/**
	 * The dispatchers of the modules whose paths may match the request, possibly none.
	 */
	Iterable<Dispatchable<ServletRequest>> candidates(ServletRequest request);
}
