/*
 * Lets code that writes to a plain OutputStream be passed where a ServletOutputStream is required.
 * Every write, flush and close goes straight to the wrapped stream, with no buffering of its own.
 */
package oracle.dbtools.http.servlet;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * A servlet output stream writing to a plain output stream.
 */
public class ServletOutputStreamAdaptor extends ServletOutputStream {

	private final OutputStream out;

	public ServletOutputStreamAdaptor(OutputStream out) {
		this.out = out;
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	@Override
	public void close() throws IOException {
		out.close();
	}

	@Override
	public boolean isReady() {
		// Writes block on the wrapped stream, so it always reports ready and refuses a write
		// listener for non-blocking output.
		return true;
	}

	@Override
	public void setWriteListener(WriteListener writeListener) {
		throw new UnsupportedOperationException();
	}
}
