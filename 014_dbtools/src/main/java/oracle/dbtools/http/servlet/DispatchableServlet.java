package oracle.dbtools.http.servlet;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.Dispatchable;

/**
 * A servlet that says itself which requests it serves, and is handed the score it matched with.
 */
public interface DispatchableServlet extends Servlet, Dispatchable<ServletRequest> {

	/**
	 * Serves a request that this servlet matched with the given score.
	 */
	void service(DispatchScore score, ServletRequest request, ServletResponse response) throws ServletException, IOException;
}
