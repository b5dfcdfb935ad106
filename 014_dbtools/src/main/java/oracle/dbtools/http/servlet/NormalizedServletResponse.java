/*
 * Holds a response's status and headers locally, where they can be read back, changed or reset,
 * until the first body byte, a flush, a close or a redirect. At that point sendHeaders tells the
 * listeners, marks the headers sent and passes status and headers to the delegate. Body bytes go
 * to the delegate's stream through one CommittingStream, which the writer also feeds. Between
 * sending and commit, header changes are forwarded too. Commit itself is decided by the delegate,
 * and content type and character encoding are kept consistent with each other.
 */
package oracle.dbtools.http.servlet;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.HttpStatusCode;
import oracle.dbtools.http.entities.EntityHeader;
import oracle.dbtools.http.entities.EntityHeaders;

/**
 * A response that keeps its status and headers to itself until the body is first written or the
 * response is flushed, and only then sends them to its delegate. Until then status and headers can
 * be read back and changed freely, and the response can be reset.
 * <p>
 * {@link #sendError(int)} does not produce the container's error page: it records the status, and
 * {@link #requiresResponseBody()} then tells that an error page must still be written.
 */
public class NormalizedServletResponse implements ServletResponseState {

	private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.RFC_1123_DATE_TIME.withZone(ZoneOffset.UTC);
	private static final String DEFAULT_ENCODING = "UTF-8";

	private final HttpServletRequest request;
	private final ContentTypes contentTypes;
	private final HttpServletResponseDelegate delegate;
	/**
	 * Called in registration order just before status and headers first go to the delegate.
	 */
	private final List<ServletResponseListener> listeners = new ArrayList<>();

	private EntityHeaders.Builder headers;
	private int status = SC_OK;
	/**
	 * True once status and headers reached the delegate. From then until commit, header changes
	 * are forwarded as well.
	 */
	private boolean headersSent;
	/**
	 * True once a body byte has been written through the stream or the writer; cleared by reset
	 * and resetBuffer.
	 */
	private boolean bodyWritten;
	private String characterEncoding;
	private Locale locale = Locale.getDefault();
	/**
	 * Starts as the delegate's size and is handed to the delegate when the first byte is written.
	 */
	private int bufferSize;
	private ServletOutputStream out;
	private PrintWriter writer;

	protected NormalizedServletResponse(final HttpServletRequest request, final ContentTypes contentTypes,
			final HttpServletResponseDelegate delegate) {
		this.request = request;
		this.contentTypes = contentTypes;
		this.delegate = delegate;
		this.headers = oracle.dbtools.http.entities.Entities.headers();
		this.bufferSize = delegate.getBufferSize();
	}

	protected HttpServletResponseDelegate delegate() {
		return delegate;
	}

	protected HttpServletRequest request() {
		return request;
	}

	protected ContentTypes contentTypes() {
		return contentTypes;
	}

	/**
	 * The headers set so far.
	 */
	public EntityHeaders getHeaders() {
		return headers.build();
	}

	@Override
	public ServletResponseState addListener(final ServletResponseListener listener) {
		listeners.add(listener);
		return this;
	}

	@Override
	public boolean requiresResponseBody() {
		// After sendError(404), with no body written and nothing committed, this is true provided
		// HttpStatusCode counts 404 as an error whose status allows a body. Writing a single byte
		// makes it false.
		return !bodyWritten && !isCommitted() && HttpStatusCode.isError(status) && HttpStatusCode.hasBody(status);
	}

	/* status */

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void setStatus(final int sc) {
		// Ignored, not an error, once the delegate has committed.
		if (isCommitted()) {
			return;
		}
		this.status = sc;
	}

	@Override
	@Deprecated
	public void setStatus(final int sc, final String sm) {
		setStatus(sc);
	}

	@Override
	public void sendError(final int sc) throws IOException {
		sendError(sc, null);
	}

	@Override
	public void sendError(final int sc, final String msg) throws IOException {
		if (isCommitted()) {
			throw new IllegalStateException("The response is already committed");
		}
		// Any body written so far is dropped and the message is not used. The error page is left
		// for the caller, as requiresResponseBody signals.
		resetBuffer();
		this.status = sc;
	}

	@Override
	public void sendRedirect(final String location) throws IOException {
		if (isCommitted()) {
			throw new IllegalStateException("The response is already committed");
		}
		resetBuffer();
		this.status = SC_FOUND;
		// Sets status 302 and a Location resolved by UriRequest against this request, then flushes
		// so the redirect commits at once.
		setHeader(HttpHeader.LOCATION.text(), UriRequest.uriRequest(request).resolveLocation(location));
		flushBuffer();
	}

	/* headers */

	@Override
	public boolean containsHeader(final String name) {
		return getHeader(name) != null;
	}

	@Override
	public String getHeader(final String name) {
		final EntityHeader header = headers.build().header(name);
		return header == null ? null : header.value();
	}

	@Override
	public Collection<String> getHeaders(final String name) {
		final EntityHeader header = headers.build().header(name);
		return header == null ? new ArrayList<>() : new ArrayList<>(header.values());
	}

	@Override
	public Collection<String> getHeaderNames() {
		return new ArrayList<>(headers.build().headerNames());
	}

	@Override
	public void addHeader(final String name, final String value) {
		if (name == null || value == null) {
			return;
		}
		headers.add(name, value);
		// Once the headers were sent but before commit the delegate still buffers them, so the new
		// value is forwarded to keep both in step.
		if (headersSent && !isCommitted()) {
			delegate.addHeader(name, value);
		}
	}

	@Override
	public void setHeader(final String name, final String value) {
		if (name == null) {
			return;
		}
		if (value == null) {
			removeHeader(name);
			return;
		}
		headers.set(name, value);
		if (headersSent && !isCommitted()) {
			delegate.setHeader(name, value);
		}
	}

	/**
	 * Removes every value of a header that has not been sent yet.
	 */
	public void removeHeader(final String name) {
		headers.remove(name);
	}

	@Override
	public void addDateHeader(final String name, final long date) {
		addHeader(name, HTTP_DATE.format(Instant.ofEpochMilli(date)));
	}

	@Override
	public void setDateHeader(final String name, final long date) {
		setHeader(name, HTTP_DATE.format(Instant.ofEpochMilli(date)));
	}

	@Override
	public void addIntHeader(final String name, final int value) {
		addHeader(name, Integer.toString(value));
	}

	@Override
	public void setIntHeader(final String name, final int value) {
		setHeader(name, Integer.toString(value));
	}

	@Override
	public void addCookie(final Cookie cookie) {
		final StringBuilder b = new StringBuilder();
		// Builds the Set-Cookie value by hand: a null value gives name=, and a negative max age is
		// omitted. For example, name a, value b, path / and HttpOnly give a=b; Path=/; HttpOnly.
		b.append(cookie.getName()).append('=').append(cookie.getValue() == null ? "" : cookie.getValue());
		if (cookie.getPath() != null) {
			b.append("; Path=").append(cookie.getPath());
		}
		if (cookie.getDomain() != null) {
			b.append("; Domain=").append(cookie.getDomain());
		}
		if (cookie.getMaxAge() >= 0) {
			b.append("; Max-Age=").append(cookie.getMaxAge());
		}
		if (cookie.getSecure()) {
			b.append("; Secure");
		}
		if (cookie.isHttpOnly()) {
			b.append("; HttpOnly");
		}
		addHeader(HttpHeader.SET_COOKIE.text(), b.toString());
	}

	/* content */

	@Override
	public String getCharacterEncoding() {
		// Order of precedence: an explicit encoding, then the charset in Content-Type, then UTF-8.
		if (characterEncoding != null) {
			return characterEncoding;
		}
		final String charset = charset(getContentType());
		return charset == null ? DEFAULT_ENCODING : charset;
	}

	@Override
	public void setCharacterEncoding(final String charset) {
		// Ignored once a writer exists, because it already encodes with the earlier charset, and
		// ignored after commit.
		if (writer != null || isCommitted()) {
			return;
		}
		this.characterEncoding = charset;
		final String contentType = getContentType();
		if (contentType != null && charset != null) {
			// Rewrites the charset inside Content-Type, so text/html with ISO-8859-1 becomes
			// text/html;charset=ISO-8859-1. Without a content type, only the encoding is stored.
			setHeader(HttpHeader.CONTENT_TYPE.text(), withCharset(contentType, charset));
		}
	}

	@Override
	public String getContentType() {
		return getHeader(HttpHeader.CONTENT_TYPE.text());
	}

	@Override
	public void setContentType(final String type) {
		if (type == null) {
			removeHeader(HttpHeader.CONTENT_TYPE.text());
			return;
		}
		String contentType = type;
		final String charset = charset(type);
		// A charset given in the type wins and becomes the encoding. Otherwise an encoding set
		// earlier is added only to text types: after setCharacterEncoding("UTF-16"), text/plain
		// becomes text/plain;charset=UTF-16, while application/json is kept as is.
		if (charset != null) {
			characterEncoding = charset;
		} else if (characterEncoding != null && type.toLowerCase().startsWith("text/")) {
			contentType = withCharset(type, characterEncoding);
		}
		setHeader(HttpHeader.CONTENT_TYPE.text(), contentType);
	}

	@Override
	public void setContentLength(final int len) {
		setContentLengthLong(len);
	}

	@Override
	public void setContentLengthLong(final long len) {
		if (len < 0) {
			removeHeader(HttpHeader.CONTENT_LENGTH.text());
		} else {
			setHeader(HttpHeader.CONTENT_LENGTH.text(), Long.toString(len));
		}
	}

	@Override
	public Locale getLocale() {
		return locale;
	}

	@Override
	public void setLocale(final Locale loc) {
		this.locale = loc;
	}

	/* body */

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		// The stream and the writer exclude each other until reset or resetBuffer clears both.
		if (writer != null) {
			throw new IllegalStateException("getWriter() has already been called");
		}
		if (out == null) {
			out = new CommittingStream();
		}
		return out;
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		if (writer == null) {
			if (out != null) {
				throw new IllegalStateException("getOutputStream() has already been called");
			}
			// Writes the effective charset into a Content-Type that lacks one, so text/html
			// becomes text/html;charset=UTF-8 by default. This must run before writer is assigned,
			// since setCharacterEncoding ignores calls once a writer exists.
			if (getContentType() != null && charset(getContentType()) == null) {
				setCharacterEncoding(getCharacterEncoding());
			}
			out = new CommittingStream();
			writer = new PrintWriter(new OutputStreamWriter(out, Charset.forName(getCharacterEncoding())));
		}
		return writer;
	}

	@Override
	public int getBufferSize() {
		return bufferSize;
	}

	@Override
	public void setBufferSize(final int size) {
		// The size cannot change once body bytes were written, since the delegate received it with
		// the first byte.
		if (bodyWritten || isCommitted()) {
			throw new IllegalStateException("Content has already been written");
		}
		this.bufferSize = size;
	}

	@Override
	public void flushBuffer() throws IOException {
		if (writer != null) {
			// The writer is flushed first, so its encoded characters reach the stream before the
			// headers are sent and the delegate flushes, which commits the response.
			writer.flush();
		}
		sendHeaders();
		delegate.flushBuffer();
	}

	@Override
	public boolean isCommitted() {
		return delegate.isCommitted();
	}

	@Override
	public void reset() {
		if (isCommitted()) {
			throw new IllegalStateException("The response is already committed");
		}
		// The delegate is reset only if something was sent to it. Listeners, locale and buffer
		// size are kept.
		if (headersSent || bodyWritten) {
			delegate.reset();
		}
		headers = oracle.dbtools.http.entities.Entities.headers();
		status = SC_OK;
		characterEncoding = null;
		headersSent = false;
		bodyWritten = false;
		out = null;
		writer = null;
	}

	@Override
	public void resetBuffer() {
		if (isCommitted()) {
			throw new IllegalStateException("The response is already committed");
		}
		// Headers and status survive. Dropping out and writer lets the next body start with a new
		// stream and a fresh choice between stream and writer.
		if (bodyWritten) {
			delegate.resetBuffer();
		}
		bodyWritten = false;
		out = null;
		writer = null;
	}

	@Override
	public void setTrailerFields(final Supplier<Map<String, String>> supplier) {
		delegate.setTrailerFields(supplier);
	}

	@Override
	public Supplier<Map<String, String>> getTrailerFields() {
		return delegate.getTrailerFields();
	}

	@Override
	public String encodeURL(final String url) {
		return url;
	}

	@Override
	public String encodeRedirectURL(final String url) {
		return url;
	}

	@Override
	@Deprecated
	public String encodeUrl(final String url) {
		return url;
	}

	@Override
	@Deprecated
	public String encodeRedirectUrl(final String url) {
		return url;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [status=" + status + ", headers=" + headers.build() + "]";
	}

	/**
	 * Sends the status and headers to the delegate, once, after telling the listeners.
	 */
	private void sendHeaders() {
		if (headersSent) {
			return;
		}
		// A copy is iterated so a listener may register further listeners. Listeners run before
		// headersSent is set, so headers they add are stored locally and sent in the loop below.
		for (final ServletResponseListener listener : new ArrayList<>(listeners)) {
			listener.beforeCommit(this);
		}
		headersSent = true;
		delegate.setStatus(status);
		for (final Map.Entry<CharSequence, String> header : headers.build().<CharSequence>entries()) {
			delegate.addHeader(header.getKey().toString(), header.getValue());
		}
	}

	private static String charset(final String contentType) {
		if (contentType == null) {
			return null;
		}
		for (final String part : contentType.split(";")) {
			final String p = part.trim();
			if (p.toLowerCase().startsWith("charset=")) {
				String value = p.substring("charset=".length()).trim();
				// Surrounding quotes are stripped, so text/html; charset="utf-8" gives utf-8. A
				// lone quote is kept, since its length is 1.
				if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return null;
	}

	private static String withCharset(final String contentType, final String charset) {
		final StringBuilder b = new StringBuilder();
		for (final String part : contentType.split(";")) {
			// Existing charset parameters are dropped and the parts are rejoined, trimmed, with
			// ';'. text/html; charset=latin1 with UTF-8 gives text/html;charset=UTF-8.
			if (part.trim().toLowerCase().startsWith("charset=")) {
				continue;
			}
			if (b.length() > 0) {
				b.append(';');
			}
			b.append(part.trim());
		}
		b.append(";charset=").append(charset);
		return b.toString();
	}

	/**
	 * Sends the headers before the first byte of the body.
	 */
	private final class CommittingStream extends ServletOutputStream {
		private ServletOutputStream target;

		/**
		 * The first byte, or a flush, sends the headers and then asks the delegate for its stream
		 * with the chosen buffer size.
		 */
		private ServletOutputStream target() throws IOException {
			if (target == null) {
				sendHeaders();
				target = delegate.getOutputStream(bufferSize);
			}
			return target;
		}

		@Override
		public void write(final int b) throws IOException {
			bodyWritten = true;
			target().write(b);
		}

		@Override
		public void write(final byte[] b, final int off, final int len) throws IOException {
			// An empty write neither marks the body written nor commits.
			if (len == 0) {
				return;
			}
			bodyWritten = true;
			target().write(b, off, len);
		}

		@Override
		public void flush() throws IOException {
			// Flushing with nothing written still sends the headers, because target() is resolved
			// first.
			target().flush();
		}

		@Override
		public void close() throws IOException {
			// Closing flushes the whole response and so commits it; the delegate's stream is not
			// closed here.
			flushBuffer();
		}

		@Override
		public boolean isReady() {
			return true;
		}

		@Override
		public void setWriteListener(final WriteListener writeListener) {
			throw new UnsupportedOperationException();
		}
	}
}
