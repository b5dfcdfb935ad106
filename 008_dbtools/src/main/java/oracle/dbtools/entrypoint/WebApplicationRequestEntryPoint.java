/*
 * Keeps no reference to the application of its own: each request reads the servlet context
 * attribute afresh, so a request arriving while it is absent gets 503. Otherwise the dispatcher
 * service is acquired for that request and serves it with this servlet's configuration.
 */
package oracle.dbtools.entrypoint;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.app.ApplicationContext;

/**
 * The servlet every request of the web application reaches: it hands the request to the
 * {@link WebApplicationRequestDispatcher} of the application started by
 * {@link WebApplicationEntryPoint}. Without a started application it answers 503.
 */
public class WebApplicationRequestEntryPoint extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        final ApplicationContext app = (ApplicationContext) getServletContext().getAttribute(ApplicationContext.APPLICATION_CONTEXT);
        if (app == null) {
            response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
            return;
        }
        // Acquired on every request rather than kept in a field.
        final WebApplicationRequestDispatcher dispatcher = app.services().acquire(WebApplicationRequestDispatcher.class);
        dispatcher.service(getServletConfig(), request, response);
    }
}
