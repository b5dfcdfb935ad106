/*
 * Receives a normalized response's status, headers and body stream once it starts sending. Commit
 * state, buffer size and trailers are read from the delegate and passed straight through to it.
 */
package oracle.dbtools.http.servlet;

import java.io.IOException;
import java.util.Map;
import java.util.function.Supplier;

import javax.servlet.ServletOutputStream;

/**
 * Where a normalized response sends its status, headers and body once it commits.
 */
public interface HttpServletResponseDelegate {

	void addHeader(String name, String value);

	/**
	 * Replaces the values of a header, for a header changed after the headers were sent to the
	 * delegate but before it committed.
	 */
	default void setHeader(String name, String value) {
		addHeader(name, value);
	}

	void flushBuffer() throws IOException;

	int getBufferSize();

	/**
	 * The size passed is the response's chosen buffer size, given when the first body byte is
	 * written.
	 */
	ServletOutputStream getOutputStream(int bufferSize) throws IOException;

	boolean isCommitted();

	void reset();

	void resetBuffer();

	void setTrailerFields(Supplier<Map<String, String>> supplier);

	Supplier<Map<String, String>> getTrailerFields();

	void setStatus(int sc);
}
