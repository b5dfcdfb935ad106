/*
 * Adapts any Readable to the Reader API. asReader returns a Reader unchanged and wraps anything
 * else, and read lets the source fill a CharBuffer view of the caller's array.
 */
package oracle.dbtools.common.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.nio.CharBuffer;

/**
 * A {@link Reader} over any {@link Readable}.
 */
public final class ReadableReader extends Reader {
	private final Readable in;

	private ReadableReader(Readable in) {
		this.in = in;
	}

	/**
	 * @return the readable itself when it is a reader, otherwise a reader over it
	 */
	public static Reader asReader(Readable in) {
		return in instanceof Reader ? (Reader) in : new ReadableReader(in);
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		// The wrapped buffer covers cbuf from off for len characters, so the source writes
		// straight into cbuf and its count, or -1 at the end, is returned.
		return in.read(CharBuffer.wrap(cbuf, off, len));
	}

	@Override
	public void close() throws IOException {
		if (in instanceof Closeable) {
			((Closeable) in).close();
		}
	}
}
