/*
 * Creates response wrappers that share one ContentTypes. normalize puts a
 * NormalizedServletResponse in front of the container's response, wired through ContainerDelegate,
 * and response makes an in-memory SyntheticHttpResponse. The normalized response holds status and
 * headers itself and hands them to the delegate only when it starts sending. The delegate is
 * therefore the single point that touches the container's response.
 */
package oracle.dbtools.http.servlet;

import jakarta.inject.Inject;

import java.io.IOException;
import java.util.Map;
import java.util.function.Supplier;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Makes normalized responses: one in front of the container's response, or one held in memory.
 */
@Provides
public class HttpResponses {

	private static final HttpResponses INSTANCE = new HttpResponses(new ContentTypes());

	private final ContentTypes contentTypes;

	@Inject
	HttpResponses(final ContentTypes contentTypes) {
		this.contentTypes = contentTypes;
	}

	public static HttpResponses getInstance() {
		return INSTANCE;
	}

	/**
	 * A normalized response in front of the container's response. A response that is already
	 * normalized is returned as it is.
	 */
	public HttpServletResponse normalize(final HttpServletRequest request, final HttpServletResponse response) {
		// A response that already implements ServletResponseState is returned untouched, so
		// normalizing twice never stacks two wrappers.
		if (response instanceof ServletResponseState) {
			return response;
		}
		return new NormalizedServletResponse(request, contentTypes, new ContainerDelegate(response));
	}

	/**
	 * A response for the request that keeps its body in memory.
	 */
	public SyntheticHttpResponse response(final HttpServletRequest request) {
		return new SyntheticHttpResponse(request, contentTypes);
	}

	/**
	 * Sends a normalized response's status, headers and body to the container's response.
	 */
	private static final class ContainerDelegate implements HttpServletResponseDelegate {
		private final HttpServletResponse response;

		ContainerDelegate(final HttpServletResponse response) {
			this.response = response;
		}

		@Override
		public void addHeader(final String name, final String value) {
			response.addHeader(name, value);
		}

		@Override
		public void setHeader(final String name, final String value) {
			response.setHeader(name, value);
		}

		@Override
		public void flushBuffer() throws IOException {
			response.flushBuffer();
		}

		@Override
		public int getBufferSize() {
			return response.getBufferSize();
		}

		@Override
		public ServletOutputStream getOutputStream(final int bufferSize) throws IOException {
			// The size is only a hint. Zero or negative keeps the container's size, an equal size
			// is skipped, and a committed response is not asked to resize. A normalized response's
			// size starts equal to the container's, so no call is made unless setBufferSize
			// changed it.
			if (bufferSize > 0 && bufferSize != response.getBufferSize() && !response.isCommitted()) {
				response.setBufferSize(bufferSize);
			}
			return response.getOutputStream();
		}

		@Override
		public boolean isCommitted() {
			return response.isCommitted();
		}

		@Override
		public void reset() {
			response.reset();
		}

		@Override
		public void resetBuffer() {
			response.resetBuffer();
		}

		@Override
		public void setTrailerFields(final Supplier<Map<String, String>> supplier) {
			response.setTrailerFields(supplier);
		}

		@Override
		public Supplier<Map<String, String>> getTrailerFields() {
			return response.getTrailerFields();
		}

		@Override
		public void setStatus(final int sc) {
			response.setStatus(sc);
		}
	}
}
