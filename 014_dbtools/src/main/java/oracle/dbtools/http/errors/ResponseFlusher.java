/*
 * Wraps flushBuffer so that I/O failures go through handleIOException, which looks at the response
 * state and the exception to decide whether to log or rethrow. The request is held only to name
 * its method and URI in the log line.
 */
package oracle.dbtools.http.errors;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * Flushes a buffered response to the client. A client that went away while the response was
 * written is logged, not treated as an error of the request.
 */
class ResponseFlusher {

	private final Log log;
	private final HttpServletRequest request;

	ResponseFlusher(Log log, HttpServletRequest request) {
		this.log = log;
		this.request = request;
	}

	void flushBuffer(HttpServletResponse response) throws IOException {
		try {
			response.flushBuffer();
		} catch (IOException e) {
			handleIOException(response, e);
		}
	}

	/**
	 * An I/O failure on a committed response, or one caused by the client closing the connection,
	 * cannot be answered and is only logged; any other is rethrown.
	 */
	void handleIOException(HttpServletResponse response, IOException e) throws IOException {
		// A response that is already committed, or an exception that
		// ErrorPageFilter.causedByEofException accepts, leads to a fine-level log entry instead of
		// a thrown exception.
		if (response.isCommitted() || ErrorPageFilter.causedByEofException(e)) {
			log.fine("Could not write response for " + request.getMethod() + " " + request.getRequestURI()
					+ " because the client closed the connection: " + e);
		} else {
			throw e;
		}
	}
}
