package oracle.dbtools.entrypoint;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Dispatches a request of the web application to the resource that serves it.
 */
public interface WebApplicationRequestDispatcher {

    /**
     * Serves the request.
     *
     * @param servletConfig the configuration of the servlet the request arrived at
     */
    void service(ServletConfig servletConfig, HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException;
}
