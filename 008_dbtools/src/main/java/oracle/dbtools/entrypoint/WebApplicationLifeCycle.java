package oracle.dbtools.entrypoint;

import javax.servlet.ServletContext;

/**
 * A service told when the web application starts and stops; see {@link WebApplicationContext}.
 */
public interface WebApplicationLifeCycle {

	/**
	 * Called once the application context of the web application is started.
	 *
	 * @param servletContext the web application's servlet context
	 */
	void startup(ServletContext servletContext);

	/**
	 * Called when the web application stops, before its application context is closed.
	 *
	 * @param servletContext the web application's servlet context
	 */
	void shutdown(ServletContext servletContext);
}
