/*
 * Turns a Reader into an InputStream by encoding characters on demand. read hands out bytes
 * already encoded and calls fill when none are left. fill reads more characters and encodes them,
 * and once the reader has ended and every character is consumed it flushes the encoder. Both
 * buffers stay in read mode between calls, so fill compacts each one before writing and flips it
 * after. Malformed or unmappable input is replaced, not thrown.
 */
package oracle.dbtools.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * An input stream of the bytes of the characters of a reader in a character set, encoded as they
 * are read. Closing the stream closes the reader.
 */
public final class ReaderStream extends InputStream {
	private final Reader reader;
	private final CharsetEncoder encoder;
	private final CharBuffer chars = CharBuffer.allocate(4096);
	private final ByteBuffer bytes = ByteBuffer.allocate(8192);
	private boolean endOfInput;
	private boolean flushed;

	private ReaderStream(Reader reader, Charset charset) {
		this.reader = reader;
		this.encoder = charset.newEncoder().onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
		// Flipping the empty buffers leaves them in read mode with nothing remaining, which makes
		// the first read call fill.
		this.chars.flip();
		this.bytes.flip();
	}

	/**
	 * @return a stream of the characters of the reader encoded in the character set
	 */
	public static InputStream stream(Reader reader, Charset charset) {
		return new ReaderStream(reader, charset);
	}

	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		int n = read(b, 0, 1);
		return n < 0 ? -1 : b[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		// This loops because one fill may yield no bytes, for example when the characters read so
		// far end in half of a surrogate pair; -1 comes only after the flush has finished.
		while (!bytes.hasRemaining()) {
			if (flushed) {
				return -1;
			}
			fill();
		}
		int n = Math.min(len, bytes.remaining());
		bytes.get(b, off, n);
		return n;
	}

	private void fill() throws IOException {
		bytes.compact();
		try {
			if (!endOfInput) {
				// Characters left unencoded by the last round stay at the front so they are
				// encoded together with the next ones.
				chars.compact();
				int n = reader.read(chars);
				chars.flip();
				if (n < 0) {
					endOfInput = true;
				}
			}
			CoderResult result = encoder.encode(chars, bytes, endOfInput);
			if (result.isError()) {
				result.throwException();
			}
			// flushed is set only when flush reports underflow; otherwise a later fill tries the
			// flush again.
			if (endOfInput && !chars.hasRemaining()) {
				if (encoder.flush(bytes).isUnderflow()) {
					flushed = true;
				}
			}
		} finally {
			// The flip sits in finally so bytes is back in read mode even when encoding throws.
			bytes.flip();
		}
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}
}
