/*
 * Holds a resource's whole content as a byte array read once at construction. It reports that it
 * exists, but it is not readable and has no file name, URI, path or children, and its
 * last-modified time is fixed at the epoch.
 */
package oracle.dbtools.standalone;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Path;
import java.time.Instant;

import oracle.dbtools.common.util.IOStreamsProvider;
import oracle.dbtools.plugin.api.io.IOStreams;

import org.eclipse.jetty.util.resource.Resource;

/**
 * A resource whose content is held in memory
 *
 */
final class InMemoryResource extends Resource {
	private final byte[] bytes;
	private final String name;

	InMemoryResource(String name, InputStream bytes) throws IOException {
		this.name = name;
		// The stream is read to the end here; later reads never touch the caller's stream again.
		this.bytes = STREAMS.asByteArray(bytes);
	}

	InMemoryResource(String name, String content) throws IOException {
		this(name, STREAMS.asInputStream(content));
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getFileName() {
		return null;
	}

	@Override
	public InputStream newInputStream() throws IOException {
		// Each call returns a fresh stream over the same array, so the content can be read any
		// number of times.
		return new ByteArrayInputStream(bytes);
	}

	public ReadableByteChannel newReadableByteChannel() throws IOException {
		return Channels.newChannel(newInputStream());
	}

	@Override
	public URI getURI() {
		return null;
	}

	@Override
	public Path getPath() {
		return null;
	}


	public boolean isContainedIn(Resource r) {
		return false;
	}

	@Override
	public boolean isDirectory() {
		return false;
	}

	@Override
	public boolean isReadable() {
		
		return false;
	}

	public Instant lastModified() {
		// A fixed time, epoch second 0, since the content has no backing file.
		return Instant.ofEpochSecond(0);
	}

	public long length() {
		return bytes.length;
	}

	@Override
	public Resource resolve(String s) {

		return null;
	}

	/**
	 * Declared last but initialised with the class, so it is ready before either constructor uses
	 * it.
	 */
	private final static IOStreams STREAMS = IOStreamsProvider.getInstance();

}
