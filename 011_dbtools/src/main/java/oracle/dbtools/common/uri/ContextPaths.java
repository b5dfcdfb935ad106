/*
 * Normalises context path text into ContextPath values; every empty form maps to one shared root
 * instance.
 */
package oracle.dbtools.common.uri;

import javax.servlet.ServletContext;

/**
 * Makes {@link ContextPath}s from the forms context paths are given in.
 */
public class ContextPaths {
	private static final ContextPaths INSTANCE = new ContextPaths();
	private static final ContextPath ROOT = new ContextPath("");

	public ContextPaths() {
	}

	public static ContextPaths instance() {
		return INSTANCE;
	}

	/**
	 * @param text a context path, with or without leading and trailing <code>/</code>;
	 *             <code>null</code>, empty or <code>/</code> for the root
	 * @return the context path
	 */
	public ContextPath contextPath(String text) {
		if (text == null) {
			return ROOT;
		}
		// Example: " api/v1/ " is trimmed, loses its trailing slash and gains a leading one,
		// giving "/api/v1". Both "/" and "//" end up empty and give the root.
		String path = text.trim();
		while (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		if (path.isEmpty()) {
			return ROOT;
		}
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		return new ContextPath(path);
	}

	/**
	 * @return the context path of the web application
	 */
	public ContextPath contextPath(ServletContext context) {
		// Delegates to the text form, so the servlet's "" for the root gives the root path.
		return contextPath(context.getContextPath());
	}
}
