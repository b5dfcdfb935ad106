/*
 * Value type for a normalised context path, made by ContextPaths. Equality and hashing use the
 * path string, so "/api" built from different inputs compares equal. It tests whether a request
 * URI falls under the path, names the path's folder on disk and builds its absolute URI.
 */
package oracle.dbtools.common.uri;

import java.net.URI;
import java.nio.file.Path;

/**
 * The context path a web application is deployed at: empty for the root, otherwise a path starting
 * with <code>/</code> and without a trailing <code>/</code>, such as <code>/api</code>.
 */
public final class ContextPath {
	/** The folder name of the root context path, as web containers name it. */
	static final String ROOT_NAME = "ROOT";

	private final String path;

	ContextPath(String path) {
		this.path = path;
	}

	/**
	 * @return the path, empty for the root
	 */
	public String path() {
		return path;
	}

	/**
	 * @return true if the request path lies in this context path
	 */
	public boolean matches(String requestURI) {
		if (requestURI == null) {
			return false;
		}
		// The "/" suffix test keeps "/api" from matching "/apix", while "/api" and "/api/x" both
		// match. The root matches any non-null URI.
		return path.isEmpty() || requestURI.equals(path) || requestURI.startsWith(path + "/");
	}

	/**
	 * @return the folder of this context path in a folder holding one folder per context path,
	 *         named after the path without its leading <code>/</code>, <code>ROOT</code> for the root
	 */
	public Path resolve(Path folder) {
		// Nested paths flatten to one folder name; "/a/b" becomes "a#b".
		String name = path.isEmpty() ? ROOT_NAME : path.substring(1).replace('/', '#');
		return folder.resolve(name);
	}

	/**
	 * @return the URI of this context path, with a trailing <code>/</code>, on the scheme, host and
	 *         port of the request URI
	 */
	public URI uri(URI requestUri) {
		return requestUri.resolve(path + "/");
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ContextPath && path.equals(((ContextPath) obj).path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	@Override
	public String toString() {
		return path;
	}
}
