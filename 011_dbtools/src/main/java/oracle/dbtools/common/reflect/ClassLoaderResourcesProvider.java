/*
 * Looks resources up by name on one class loader and wraps each URL found in a small Resource that
 * opens the URL on demand. Both lookups strip leading slashes first, since class loader names
 * never begin with one. get returns the first match or null. getAll returns every match in the
 * loader's order.
 */
package oracle.dbtools.common.reflect;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The resources of the class loader that loaded the product.
 */
@Provides
public class ClassLoaderResourcesProvider implements ClassLoaderResources {
	private final ClassLoader classLoader;

	@Inject
	public ClassLoaderResourcesProvider() {
		// Without an explicit loader, the loader that loaded this class is used.
		this(ClassLoaderResourcesProvider.class.getClassLoader());
	}

	public ClassLoaderResourcesProvider(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	@Override
	public Resource get(String path) {
		// A path such as /ui/index.html is turned into ui/index.html, which getResource can find.
		URL url = classLoader.getResource(name(path));
		return url == null ? null : new URLResource(name(path), url);
	}

	@Override
	public Iterable<Resource> getAll(String path) {
		List<Resource> all = new ArrayList<>();
		try {
			// getResources asks the loader for every match, so the same name in several jars
			// yields several resources.
			for (URL url : Collections.list(classLoader.getResources(name(path)))) {
				all.add(new URLResource(name(path), url));
			}
		} catch (IOException e) {
			// The IOException is rethrown unchecked because getAll's signature declares no checked
			// exceptions.
			throw new UncheckedIOException(e);
		}
		return all;
	}

	@Override
	public String toString() {
		return "ClassLoaderResources [" + classLoader + "]";
	}

	/**
	 * All leading slashes go, so //a and /a both become a.
	 */
	private static String name(String path) {
		String name = path;
		while (name.startsWith("/")) {
			name = name.substring(1);
		}
		return name;
	}

	private static final class URLResource implements Resource {
		private final String path;
		private final URL url;

		private URLResource(String path, URL url) {
			this.path = path;
			this.url = url;
		}

		@Override
		public String path() {
			return path;
		}

		@Override
		public InputStream inputStream() throws IOException {
			// Every call opens a new stream on the URL, and the caller must close it.
			return url.openStream();
		}

		@Override
		public String toString() {
			return url.toString();
		}
	}
}
