/*
 * Copies what is left of byte streams and readers to a sink without closing either end. Also
 * converts between streams and text in the UTF-8 encoding that Text defines.
 */
package oracle.dbtools.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.CharBuffer;

/**
 * Copies streams to their end.
 */
public final class StreamCopy {
	private static final int BUFFER_SIZE = 8192;

	private StreamCopy() {
	}

	/**
	 * Copies the rest of the input to the output; neither is closed.
	 *
	 * @return the number of bytes copied
	 */
	public static long drain(InputStream in, OutputStream out) throws IOException {
		return in.transferTo(out);
	}

	/**
	 * Copies the rest of the reader to the output; neither is closed.
	 *
	 * @return the number of characters copied
	 */
	public static long drain(Reader in, Appendable out) throws IOException {
		CharBuffer buffer = CharBuffer.allocate(BUFFER_SIZE);
		long count = 0;
		// A read of zero characters just goes round again; only -1 ends the loop.
		while (in.read(buffer) != -1) {
			buffer.flip();
			count += buffer.remaining();
			// The flip makes the characters just read the buffer's remaining content for counting
			// and appending; clear then frees the whole buffer for the next read.
			out.append(buffer);
			buffer.clear();
		}
		return count;
	}

	/**
	 * @return a stream without content
	 */
	public static InputStream emptyStream() {
		return InputStream.nullInputStream();
	}

	/**
	 * @return the rest of the stream as text in the product's encoding; the stream is not closed
	 */
	public static String string(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		drain(in, bytes);
		// All the bytes are collected first so that a multi-byte character split across reads is
		// decoded whole.
		return Text.toString(bytes.toByteArray());
	}

	/**
	 * Reads the reader to its end; the reader is not closed.
	 *
	 * @return the text read
	 */
	public static String string(Reader in) throws IOException {
		StringBuilder text = new StringBuilder();
		drain(in, text);
		return text.toString();
	}

	/**
	 * @return a stream of the text in the product's encoding
	 * @throws IOException declared for callers that treat it as any stream they open
	 */
	public static InputStream toInputStream(String text) throws IOException {
		return new ByteArrayInputStream(Text.getBytes(text));
	}
}
