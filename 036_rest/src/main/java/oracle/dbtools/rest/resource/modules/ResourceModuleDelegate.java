package oracle.dbtools.rest.resource.modules;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Serves the requests a resource module, defined in a resource of the product, has a handler for.
 */
public interface ResourceModuleDelegate {

	/**
	 * Services the request when the module has a handler for its path and method.
	 *
	 * @return whether the request was serviced
	 */
	boolean service(ServletRequest request, ServletResponse response) throws ServletException, IOException;
}
