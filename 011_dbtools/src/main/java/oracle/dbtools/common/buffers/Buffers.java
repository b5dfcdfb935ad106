/*
 * Reads a whole stream into memory as a BufferHandle, leaving the stream open for its caller to
 * close.
 */
package oracle.dbtools.common.buffers;

import java.io.IOException;
import java.io.InputStream;

/**
 * Buffers streams so they can be read more than once.
 */
public final class Buffers {
	private Buffers() {
	}

	/**
	 * Reads the stream to its end. The stream is not closed.
	 *
	 * @return a handle to the content read
	 */
	public static BufferHandle buffer(InputStream in) throws IOException {
		return new BufferHandle(in.readAllBytes());
	}
}
