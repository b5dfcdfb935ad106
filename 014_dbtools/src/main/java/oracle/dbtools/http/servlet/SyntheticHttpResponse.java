/*
 * Captures a servlet response in memory so its status message, headers, cookies and body can be
 * read back afterward. The public constructor installs a plain Delegate, while subclasses can pass
 * their own through the protected constructor. The Delegate keeps a header builder, the message
 * text for the last status set, and a lazily created byte buffer behind a single servlet output
 * stream. Readers such as getBody() and getHeaders() flush first, so bytes still held in the
 * stream are included.
 */
package oracle.dbtools.http.servlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.UnrecoverableException;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.HttpStatusCode;
import oracle.dbtools.http.entities.Entities;
import oracle.dbtools.http.entities.EntityHeaders;
import oracle.dbtools.ords.embed.http.ReadableHttpServletResponse;

/**
 * An in-memory response which may contain a body.
 */
@SuppressWarnings("javadoc")
public class SyntheticHttpResponse extends NormalizedServletResponse implements HttpServletResponse,
	    ReadableHttpServletResponse {

	public SyntheticHttpResponse(final HttpServletRequest request, final ContentTypes contentTypes) {
		this(request, contentTypes, new Delegate());
	}

	protected SyntheticHttpResponse(final HttpServletRequest request, final ContentTypes contentTypes, final Delegate delegate){
	super(request, contentTypes, delegate);
	}

	/**
	 * The body of the response.
	 *
	 * @return
	 */
	public String getBody() {
		try {
			flushBuffer();
			// Any IOException from flushing or reading is turned into the fixed text "binary body"
			// rather than propagated.
			return StreamCopy.string(getBodyStream());
		} catch (final IOException e) {
			return "binary body";
		}
	}

	/**
	 * The body of the response as an input stream.
	 *
	 * @return
	 */
	public InputStream getBodyStream() {
		return delegate().body();
	}

	public Map<String, String> getCookies() {
		final Map<String, String> cookies = new java.util.LinkedHashMap<String, String>();
		// Only Set-Cookie headers are read, and one header may carry several cookies. A cookie
		// name seen again overwrites the earlier value, while LinkedHashMap keeps the position
		// where that name first appeared.
		for (final java.util.Map.Entry<? extends CharSequence, String> header : getHeaders().entries()) {
			if (HttpHeader.SET_COOKIE.matches(header.getKey())) {
				final String text = header.getValue();
				List<HttpCookie> values = HttpCookie.parse(text);
				for (final HttpCookie cookie : values) {
					cookies.put(cookie.getName(), cookie.getValue());
				}
			}
		}
		return cookies;
	}

	@Override
	public EntityHeaders getHeaders() {
		try{
		flushBuffer();
		}catch(IOException e){
			// Wrapped unchecked because this accessor does not declare IOException.
			throw new RuntimeException(e);
		}
		return delegate().headers();
	}

	public String getMessage() {
		return delegate().message;
	}

	@Override
	protected Delegate delegate() {
		return (Delegate) super.delegate();
	}

	protected static class Delegate implements HttpServletResponseDelegate {

		EntityHeaders.Builder headers = Entities.headers();
		/**
		 * Holds only the reason text; setStatus stores HttpStatusCode.message(sc) and keeps no
		 * numeric code.
		 */
		String message = "OK";

		/**
		 * Created on the first getOutputStream call and returned on every later call, so only the
		 * first caller's bufferSize affects the buffer.
		 */
		ServletOutputStreamAdaptor stream = null;

		private ByteArrayOutputStream bytes = null;
		private boolean committed = false;
		private Supplier<Map<String, String>> trailer = null;

		@Override
		public void addHeader(final String name, final String value) {
			headers.add(name, value);
		}

		@Override
		public void flushBuffer() throws IOException {
			if (stream != null) {
				stream.flush();
			}
			// Commits even when no stream was ever opened; after this, reset() and resetBuffer()
			// throw.
			committed = true;
		}
		
		@Override
		public int getBufferSize() {
			return 0;
		}

		@Override
		public final ServletOutputStream getOutputStream(final int bufferSize) throws IOException {
			if (stream == null) {
				stream = new ServletOutputStreamAdaptor(outputStream(bufferSize));
			}
			return stream;
		}

		@Override
		public final boolean isCommitted() {
			return committed;
		}

		/**
		 * @throws IllegalStateException if the response has already been committed
		 */
		@Override
		public void reset() {
			if (committed) {
				throw new IllegalStateException();
			}
			headers = Entities.headers();
			resetBuffer();
		}

		/**
		 * @throws IllegalStateException if the response has already been committed
		 */
		@Override
		public void resetBuffer() {
			if (committed) {
				throw new IllegalStateException();
			}
			// Dropping both means the next getOutputStream call starts a new, empty buffer.
			stream = null;
			bytes = null;
		}

		@Override
		public void setTrailerFields(final Supplier<Map<String, String>> supplier) {
			trailer = supplier;
		}

		@Override
		public Supplier<Map<String, String>> getTrailerFields() {
			return trailer;
		}

		@Override
		public void setStatus(final int sc) {
			message = HttpStatusCode.message(sc);
		}

		protected EntityHeaders headers() {
			return headers.build();
		}

		protected OutputStream outputStream(final int bufferSize) throws IOException {
			// The initial capacity is twice the requested size; for example, 4096 gives 8192. A
			// size of 0 is allowed, and the buffer grows as bytes are written.
			bytes = new ByteArrayOutputStream(bufferSize * 2);
			return bytes;
		}

		InputStream body() {
			// Without a buffer this returns an empty stream and leaves the response uncommitted.
			// Otherwise it flushes, which also commits, and snapshots the bytes, so each call gets
			// a new stream that starts at the beginning.
			if (bytes == null) {
				return StreamCopy.emptyStream();
			} else {
				try {
					flushBuffer();
					return new ByteArrayInputStream(bytes.toByteArray());
				} catch (final IOException e) {
					throw UnrecoverableException.unrecoverable(e);
				}
			}
		}
	}
}
