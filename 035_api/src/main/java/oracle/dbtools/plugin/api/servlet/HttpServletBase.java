/*
 * An abstract HttpServlet base that also implements ErrorResponseHandler with a default that
 * declines. Subclasses override only the HTTP methods they serve and, when needed, onError.
 */
package oracle.dbtools.plugin.api.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The base of plugin HTTP handlers: an {@link HttpServlet} that is dispatched according to its
 * {@code @Dispatches} path templates, and that may render its own error responses by overriding
 * {@link #onError}.
 */
public abstract class HttpServletBase extends HttpServlet implements ErrorResponseHandler {

	private static final long serialVersionUID = 1L;

	/**
	 * Renders no error response, so the default error handling runs.
	 */
	@Override
	public boolean onError(HttpServletRequest request, HttpServletResponse response, int statusCode, Throwable cause)
			throws ServletException, IOException {
		// Returning false hands the error to the default handling; an override should return true
		// only after it has written the response.
		return false;
	}
}
