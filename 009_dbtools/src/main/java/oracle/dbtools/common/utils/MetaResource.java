/*
 * Pairs a class loader with a resource path so the resource can be looked up as a URL or opened as
 * a stream when asked. Nothing is loaded at construction.
 */
package oracle.dbtools.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A resource found through a class loader by its path.
 */
public final class MetaResource {
	private final ClassLoader loader;
	private final String path;

	public MetaResource(ClassLoader loader, String path) {
		this.loader = loader;
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	/**
	 * @return the resource's URL, or null when it does not exist
	 */
	public URL toURL() {
		return loader.getResource(path);
	}

	/**
	 * @throws IOException when the resource does not exist or cannot be read
	 */
	public InputStream openStream() throws IOException {
		InputStream in = loader.getResourceAsStream(path);
		if (in == null) {
			// Turns the null of getResourceAsStream into an exception, so callers need no null
			// check. The caller must close the stream it gets.
			throw new IOException("Resource not found: " + path);
		}
		return in;
	}

	@Override
	public String toString() {
		return path;
	}
}
