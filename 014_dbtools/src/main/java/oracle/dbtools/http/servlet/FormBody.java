/*
 * Decides at construction whether a request body is a URL-encoded form. If it is, the body is read
 * and parsed fully into fields and an empty stream replaces it. Otherwise the original stream is
 * kept untouched and there are no fields.
 */
package oracle.dbtools.http.servlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletInputStream;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.URLEncoding;

/**
 * The body of a request. A POST of {@code application/x-www-form-urlencoded} content is read as
 * form fields, which are then parameters of the request, and its body reads as empty; any other
 * body is left to be read as it is.
 */
public final class FormBody {

	private static final String FORM = "application/x-www-form-urlencoded";

	private final ImmutableMultiMap<String, String> parameters;
	private final ServletInputStream body;

	private FormBody(ImmutableMultiMap<String, String> parameters, ServletInputStream body) {
		this.parameters = parameters;
		this.body = body;
	}

	public static FormBody formBody(String method, String contentType, ServletInputStream body) {
		// The content type is compared by prefix, ignoring case, so a type with '; charset=...'
		// still counts as a form.
		boolean form = "POST".equalsIgnoreCase(method) && contentType != null
				&& contentType.toLowerCase().startsWith(FORM);
		if (!form) {
			return new FormBody(Immutables.multiMaps().<String, String>empty(), body);
		}
		ImmutableMultiMap.Builder<String, String> fields = Immutables.multiMaps().builder();
		String text = read(body);
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq == -1 ? pair : pair.substring(0, eq);
			// 'a=1&b&&c=x+y' gives a=1, b empty and c='x y'; the empty pair is skipped.
			String value = eq == -1 ? "" : pair.substring(eq + 1);
			// Plus becomes a space before percent decoding, so an encoded '%2B' still comes out as
			// '+'.
			fields.add(URLEncoding.decode(name.replace('+', ' ')), URLEncoding.decode(value.replace('+', ' ')));
		}
		// The original stream has already been read to its end, so callers get an empty one
		// instead.
		return new FormBody(fields.build(), ServletInStream.servletStream(new ByteArrayInputStream(new byte[0])));
	}

	/**
	 * The form fields, empty when the body is not a form.
	 */
	public ImmutableMultiMap<String, String> parameters() {
		return parameters;
	}

	public ServletInputStream body() {
		return body;
	}

	private static String read(ServletInputStream body) {
		try (ByteArrayOutputStream bytes = new ByteArrayOutputStream()) {
			body.transferTo(bytes);
			// The body is always read as UTF-8, whatever charset the content type names.
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
