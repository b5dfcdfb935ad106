/*
 * Streams base 64 output by reading input into a fixed chunk and encoding each full chunk on its
 * own, with the leftover bytes encoded last, so the whole stream is never held in memory.
 */
package oracle.dbtools.util.encoding;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Base64;

/**
 * Encodes binary data as base 64 text, in the standard alphabet with padding.
 */
public class BASE64Encoding {
	/** Input bytes per chunk; a multiple of 3, so chunks encode without padding in between. */
	private static final int CHUNK = 3 * 1024;

	/**
	 * Package-private: instances come from EncodingFactory.
	 */
	BASE64Encoding() {
	}

	/**
	 * Encodes the rest of the stream to the writer; neither is closed.
	 *
	 * @throws EncodingException if the stream is missing
	 * @throws IOException       if the stream cannot be read or the writer written
	 */
	public void encode(InputStream bytes, Writer out) throws EncodingException, IOException {
		if (bytes == null) {
			throw new EncodingException("No data to encode");
		}
		Base64.Encoder encoder = Base64.getEncoder();
		byte[] chunk = new byte[CHUNK];
		int filled = 0;
		// The first read fills from 0, and later reads continue at filled, so short reads
		// accumulate until the chunk is full.
		for (int n = bytes.read(chunk, 0, CHUNK); n != -1; n = bytes.read(chunk, filled, CHUNK - filled)) {
			filled += n;
			if (filled == CHUNK) {
				out.write(encoder.encodeToString(chunk));
				filled = 0;
			}
		}
		// The rest goes into an exact-size array because encodeToString encodes a whole array. For
		// example, 3074 bytes give one full chunk and a 2-byte rest that encodes as 4 chars ending
		// in one '='.
		if (filled > 0) {
			byte[] rest = new byte[filled];
			System.arraycopy(chunk, 0, rest, 0, filled);
			out.write(encoder.encodeToString(rest));
		}
	}
}
