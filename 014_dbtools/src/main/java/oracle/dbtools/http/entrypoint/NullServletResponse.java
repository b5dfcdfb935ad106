/*
 * A response for answering HEAD requests, built on NormalizedServletResponse with a delegate that
 * swallows all output. Body bytes, headers and status given to the delegate go nowhere, while the
 * commit flag and the trailer supplier are tracked so the wrapper gets consistent answers.
 */
package oracle.dbtools.http.entrypoint;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.function.Supplier;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.http.servlet.HttpServletResponseDelegate;
import oracle.dbtools.http.servlet.NormalizedServletResponse;
import oracle.dbtools.http.servlet.ServletOutputStreamAdaptor;

/**
 * A response that keeps status and headers but throws the body away, for answering HEAD with the
 * GET handler.
 */
class NullServletResponse extends NormalizedServletResponse {

	NullServletResponse(HttpServletRequest request, ContentTypes contentTypes) {
		super(request, contentTypes, new Discard());
	}

	/**
	 * A delegate with no client behind it; its only state is the commit flag and the trailers.
	 */
	private static final class Discard implements HttpServletResponseDelegate {
		private boolean committed;
		private Supplier<Map<String, String>> trailer;

		@Override
		public void addHeader(String name, String value) {
		}

		@Override
		public void flushBuffer() throws IOException {
			// Only a flush commits, as on a real response, so isCommitted becomes true only after
			// a flush.
			committed = true;
		}

		@Override
		public int getBufferSize() {
			// A zero buffer size means nothing is held back.
			return 0;
		}

		@Override
		public ServletOutputStream getOutputStream(int bufferSize) throws IOException {
			// The requested buffer size is ignored, and every byte written goes to a null stream.
			return new ServletOutputStreamAdaptor(OutputStream.nullOutputStream());
		}

		@Override
		public boolean isCommitted() {
			return committed;
		}

		/**
		 * Nothing is buffered, so there is nothing to reset, and the commit flag stays as it was.
		 */
		@Override
		public void reset() {
		}

		@Override
		public void resetBuffer() {
		}

		@Override
		public void setTrailerFields(Supplier<Map<String, String>> supplier) {
			// Kept so that getTrailerFields returns what was set here.
			trailer = supplier;
		}

		@Override
		public Supplier<Map<String, String>> getTrailerFields() {
			return trailer;
		}

		@Override
		public void setStatus(int sc) {
		}
	}
}
