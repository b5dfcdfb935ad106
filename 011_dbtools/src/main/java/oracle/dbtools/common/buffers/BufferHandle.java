/*
 * Holds a byte array read once and hands out a fresh, independent stream over it on each call.
 * Several readers can therefore each read from the start.
 */
package oracle.dbtools.common.buffers;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Content read once into memory, that can be read again any number of times.
 */
public final class BufferHandle {
	private final byte[] content;

	BufferHandle(byte[] content) {
		this.content = content;
	}

	/**
	 * @return a new stream over the whole content
	 */
	public InputStream getStream() {
		return new ByteArrayInputStream(content);
	}

	/**
	 * @return the number of bytes of the content
	 */
	public int size() {
		return content.length;
	}
}
