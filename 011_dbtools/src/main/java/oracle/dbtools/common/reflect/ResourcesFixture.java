package oracle.dbtools.common.reflect;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

import javax.tools.FileObject;

/**
 * A strategy for creating, retrieving or deleting a resource with the given
 * path.
 */
class ResourcesFixture {

	private final FileResourceFactory factory;

	/**
	 * Creates a default instance of this class, creating resources using the
	 * specified {@code factory}.
	 * 
	 * @param factory the underlying file object factory.
	 */
	ResourcesFixture(FileResourceFactory factory) {
		this.factory = factory;
	}

	/**
	 * Creates the resource with the specified path.
	 * 
	 * @param path the path of the resource to create.
	 * @return the resource.
	 * @throws IOException.
	 */
	FileObject create(String path) throws IOException {

		FileResource file = this.factory.get(path);

		FileObject resource = new Resource(file);

		// Creating a path that already exists replaces the earlier entry in the registry.
		this.resources.put(path, resource);

		return resource;

	}

	/**
	 * Returns the resource with the specified path.
	 * 
	 * @param path the path of the resource to return.
	 * @return the resource.
	 * @throws FileNotFoundException if the resource was not found.
	 */
	FileObject get(String path) throws FileNotFoundException {

		FileObject resource = this.resources.get(path);

		if (resource == null) {
			throw new FileNotFoundException(path);
		}

		return resource;

	}

	/**
	 * Holds only resources made through create; get fails for anything else, even if the factory
	 * could supply it.
	 */
	private final Map<String, FileObject> resources = new TreeMap<String, FileObject>();

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private class Resource implements FileObject {

		private final FileResource resource;

		Resource(FileResource resource) {
			this.resource = resource;
		}

		@Override
		public boolean delete() {
			try {
				// The resource is removed from the registry even when the underlying delete then
				// fails.
				ResourcesFixture.this.resources.remove(this.resource.path());
				return this.resource.delete();
			} catch (IOException e) {
				return false;
			}
		}

		@Override
		public CharSequence getCharContent(boolean ignoreEncodingErrors) throws IOException {

			StringBuilder b = new StringBuilder();

			try (Reader r = openReader(ignoreEncodingErrors);) {

				char[] buf = new char[4096];

				int len = r.read(buf);

				while (len != -1) {
					b.append(buf, 0, len);
					len = r.read(buf);
				}

			}

			return b.toString();

		}

		@Override
		public long getLastModified() {
			return this.resource.lastModified();
		}

		@Override
		public String getName() {
			return this.resource.path();
		}

		@Override
		public InputStream openInputStream() throws IOException {
			return this.resource.inputStream();

		}

		@Override
		public OutputStream openOutputStream() throws IOException {
			return this.resource.outputStream();
		}

		@Override
		public Reader openReader(boolean ignoreEncodingErrors) throws IOException {
			// Always decodes as UTF-8; the ignoreEncodingErrors flag has no effect here.
			return new InputStreamReader(openInputStream(), UTF_8);
		}

		@Override
		public Writer openWriter() throws IOException {
			return new OutputStreamWriter(openOutputStream(), UTF_8);
		}

		@Override
		public URI toUri() {
			// The path is used as the URI text directly, so characters URI syntax forbids make
			// this throw IllegalArgumentException.
			return URI.create(this.resource.path());
		}

	}
}
