/*
 * Adds the servlet context to the environment of an embedded application.
 */
package oracle.dbtools.ords.embed;

import javax.servlet.ServletContext;

/**
 * The environment of an application embedded in a servlet container.
 */
public interface WebEmbedContext extends EmbedContext {

	ServletContext servletContext();
}
