/*
 * Copies the headers a PL/SQL page produced onto the servlet response, turning Location,
 * Content-Type and Status into the matching servlet calls and passing the rest through unless they
 * are on the ignore list. The HTTP status is decided while the headers are walked and is set once
 * at the end.
 */
package oracle.dbtools.apex;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.headers.IgnoredResponseHeaders;
import oracle.dbtools.common.mime.ContentType;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.HttpStatusCode;
import oracle.dbtools.http.MaskedRenderer;
import oracle.dbtools.http.errors.UserDefinedResourceException;
import oracle.dbtools.http.servlet.UriRequest;

public class HeaderUtils {

	public static boolean isIgnored(CharSequence header) {
		return OWA_IGNORED_RESPONSE_HEADERS.isIgnored(header);
	}

	public static void processHeaders(OWAResults results, ModApexContext ctx)
			throws UnsupportedEncodingException, IOException {
		processResponseHeaders(results.getHeaders(), ctx);
	}

	public static void processResponseHeaders(Iterable<Header> headers, ModApexContext ctx)
			throws UnsupportedEncodingException, IOException {
		UriRequest uri = UriRequest.uriRequest(ctx.getHttpServletRequest());
		HttpServletResponse response = ctx.getHttpServletResponse();

		int status = 200;
		// With no headers the method returns before setStatus, leaving the response status
		// untouched.
		if (headers == null) return;

		// Debug output renders the headers through MaskedRenderer, not as raw values.
		if (ctx.isDebug()) {
			String text = MaskedRenderer.getInstance().render(headers);
			StringBuilder b = new StringBuilder();
			b.append("\n==== Headers from Results ====\n");
			b.append(text);
			ctx.debug(b.toString());
		}
		for (Header header : headers) {
			if (header.matches("Location")) {
				// turn relative to absolute
				String location = header.getValue();
				String absoluteLocation = uri.resolveLocation(location);
				response.setHeader(header.getName(), absoluteLocation);
				// A redirect only promotes the default 200, so order matters: [Location] gives
				// 302, [Status: 404, Location] keeps 404, and [Location, Status: 200] ends at 200
				// because a later Status overwrites.
				if (status == 200) {
					status = 302;
				}
			} else if (header.matches("Content-Type")) {
				try {
					response.setContentType(header.getValue());
				} catch (ContentType.IllegalContentTypeException e) {
					// An invalid Content-Type ends processing here; headers after it are not
					// applied and no status is set.
					throw new UserDefinedResourceException(e);
				}
				Text.setCharacterEncoding(response);
			} else if (header.matches("Status")) {
				String value = header.getValue();
				int statusCode = HttpStatusCode.statusCode(value);
				status = statusCode;
			} else if (!isIgnored(header)) {
				response.addHeader(header.getName(), header.getValue());
			}
		}
		response.setStatus(status);
	}

	private static boolean isIgnored(Header header) {
		CharSequence name = header.getName();
		return isIgnored(name);
	}

	/**
	 * The shared ignore list plus Content-Length, so a length reported by the procedure is never
	 * copied onto the response.
	 */
	private static final IgnoredResponseHeaders
	OWA_IGNORED_RESPONSE_HEADERS = IgnoredResponseHeaders
			.getInstance()
			.modify().ignore(HttpHeader.CONTENT_LENGTH)
			.build();
}
