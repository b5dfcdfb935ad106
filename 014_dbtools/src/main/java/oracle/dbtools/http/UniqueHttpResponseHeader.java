/*
 * Lists the response headers that are set rather than repeated, ties each one to its HttpHeader,
 * and finds a constant by header name.
 */
package oracle.dbtools.http;

/**
 * Response headers that may appear only once, so a later value replaces an earlier one.
 */
public enum UniqueHttpResponseHeader {
	CACHE_CONTROL(HttpHeader.CACHE_CONTROL),
	CONTENT_DISPOSITION(HttpHeader.CONTENT_DISPOSITION),
	CONTENT_ENCODING(HttpHeader.CONTENT_ENCODING),
	CONTENT_LANGUAGE(HttpHeader.CONTENT_LANGUAGE),
	CONTENT_LENGTH(HttpHeader.CONTENT_LENGTH),
	CONTENT_LOCATION(HttpHeader.CONTENT_LOCATION),
	CONTENT_TYPE(HttpHeader.CONTENT_TYPE),
	DATE(HttpHeader.DATE),
	ETAG(HttpHeader.ETAG),
	EXPIRES(HttpHeader.EXPIRES),
	LAST_MODIFIED(HttpHeader.LAST_MODIFIED),
	LOCATION(HttpHeader.LOCATION),
	X_FRAME_OPTIONS(HttpHeader.X_FRAME_OPTIONS);

	private final HttpHeader header;

	UniqueHttpResponseHeader(HttpHeader header) {
		this.header = header;
	}

	public HttpHeader header() {
		return header;
	}

	/**
	 * The unique header with the given name, ignoring case, or null if the header may repeat.
	 */
	public static UniqueHttpResponseHeader from(String name) {
		// Scans all the constants in order using HttpHeader.matches; a name that no constant
		// matches, including any header not listed here, gives null.
		for (UniqueHttpResponseHeader unique : values()) {
			if (unique.header.matches(name)) {
				return unique;
			}
		}
		return null;
	}
}
