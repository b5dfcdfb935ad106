package oracle.dbtools.http.dispatch.hooks;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.errors.ServletResponseException;

/**
 * Runs before the chosen servlet serves a request.
 */
public interface DispatchHook {

	/**
	 * @return the request the servlet is to serve, possibly changed; null when the hook has fully
	 *         answered the request itself and the servlet must not be invoked
	 * @throws ServletResponseException to abort the request with an error response
	 */
	HttpServletRequest before(Servlet servlet, HttpServletRequest request, HttpServletResponse response)
			throws ServletResponseException, IOException;
}
