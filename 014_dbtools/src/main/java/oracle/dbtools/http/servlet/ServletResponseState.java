/*
 * Response type that lets its status and headers be read back and lets listeners react just before
 * commit.
 */
package oracle.dbtools.http.servlet;

import javax.servlet.http.HttpServletResponse;

/**
 * A response whose status and headers can be read back until it is committed.
 */
public interface ServletResponseState extends HttpServletResponse {

	/**
	 * Returns a ServletResponseState, so registrations can be chained.
	 */
	ServletResponseState addListener(ServletResponseListener listener);

	/**
	 * True when the response has an error status but nothing has been written for it, so an error
	 * page must still be produced.
	 */
	boolean requiresResponseBody();
}
