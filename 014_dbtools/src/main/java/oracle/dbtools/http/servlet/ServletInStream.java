/*
 * Adapts a plain InputStream to the ServletInputStream type, so a request built outside a
 * container can offer a body through the servlet API. Reads pass straight through and only record
 * whether the last one hit end of stream. The stream always blocks, so it never takes a read
 * listener.
 */
package oracle.dbtools.http.servlet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;

/**
 * A servlet input stream reading a plain input stream.
 */
final class ServletInStream extends ServletInputStream {

	private final InputStream in;
	private boolean finished;

	private ServletInStream(InputStream in) {
		this.in = in;
	}

	/**
	 * The stream as a servlet input stream; a null stream reads as empty.
	 */
	static ServletInputStream servletStream(InputStream in) {
		if (in instanceof ServletInputStream) {
			return (ServletInputStream) in;
		}
		// A null stream becomes an empty one, so reads return -1 at once instead of failing.
		return new ServletInStream(in == null ? new ByteArrayInputStream(new byte[0]) : in);
	}

	@Override
	public int read() throws IOException {
		int b = in.read();
		// isFinished turns true only after a read returns -1, and turns false again if a later
		// read returns data.
		finished = b == -1;
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		finished = n == -1;
		return n;
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	@Override
	public boolean isReady() {
		// Reads block on the wrapped stream, so it always reports ready.
		return true;
	}

	@Override
	public void setReadListener(ReadListener readListener) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
