package oracle.dbtools.plugin.api.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A handler that may render the error responses of its own requests.
 */
public interface ErrorResponseHandler {

	/**
	 * Renders an error response.
	 *
	 * @param statusCode the error status
	 * @param cause      the error
	 * @return true when the response was rendered, false to let the default error handling run
	 */
	boolean onError(HttpServletRequest request, HttpServletResponse response, int statusCode, Throwable cause)
			throws ServletException, IOException;
}
