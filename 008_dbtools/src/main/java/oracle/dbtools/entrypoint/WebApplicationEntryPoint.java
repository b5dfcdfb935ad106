/*
 * Ties one application context to the servlet context's lifetime: it is built from a
 * WebApplicationState on initialization and held in an atomic reference. A repeated initialization
 * closes only its own extra context, and destruction closes the held one at most once.
 */
package oracle.dbtools.entrypoint;

import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Starts the web application, a {@link WebApplicationContext} over the servlet context, when the
 * servlet context is initialized, and closes it when the servlet context is destroyed. The
 * application context is published as the servlet context attribute
 * {@code oracle.dbtools.common.app.ApplicationContext}, where
 * {@link WebApplicationRequestEntryPoint} finds it.
 */
public class WebApplicationEntryPoint implements ServletContextListener {

    /**
     * Null before initialization and after destruction.
     */
    private final AtomicReference<WebApplicationContext> webapp = new AtomicReference<>();

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        final ServletContext ctx = sce.getServletContext();
        final WebApplicationContext started = WebApplicationContext.using(WebApplicationState.using(ctx)).build();
        if (!webapp.compareAndSet(null, started)) {
            // initialized twice: keep the first, close the second
            started.close();
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        // Clearing before closing means a repeated destroy finds null and closes nothing.
        final WebApplicationContext started = webapp.getAndSet(null);
        if (started != null) {
            started.close();
        }
    }
}
