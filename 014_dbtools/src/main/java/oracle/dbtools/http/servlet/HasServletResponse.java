package oracle.dbtools.http.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Something that can write (part of) a response.
 */
public interface HasServletResponse {

	/**
	 * Writes to the response.
	 *
	 * @return true if the response is complete, false if the caller should go on to produce the
	 *         body
	 */
	boolean service(ServletRequest request, ServletResponse response) throws ServletException, IOException;
}
