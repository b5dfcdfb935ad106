/*
 * Exposes the servlet configuration an object was set up with.
 */
package oracle.dbtools.http.servlet;

import javax.servlet.ServletConfig;

/**
 * Something that knows the servlet configuration it runs under.
 */
public interface HasServletConfig {

	ServletConfig getServletConfig();
}
