/*
 * Makes each header constant usable wherever a CharSequence name is expected, by delegating
 * charAt, length, subSequence and toString to its stored name. matches() compares a given name
 * without regard to case, and from() scans all constants with it to map a received name back to a
 * constant.
 */
package oracle.dbtools.http;

/**
 * Well known HTTP header names. Each constant is also the header name as a character sequence.
 */
public enum HttpHeader implements CharSequence {
	ACCEPT("Accept"),
	ACCEPT_CHARSET("Accept-Charset"),
	ACCEPT_ENCODING("Accept-Encoding"),
	ACCEPT_LANGUAGE("Accept-Language"),
	ACCESS_CONTROL_ALLOW_CREDENTIALS("Access-Control-Allow-Credentials"),
	ACCESS_CONTROL_ALLOW_HEADERS("Access-Control-Allow-Headers"),
	ACCESS_CONTROL_ALLOW_METHODS("Access-Control-Allow-Methods"),
	ACCESS_CONTROL_ALLOW_ORIGIN("Access-Control-Allow-Origin"),
	ACCESS_CONTROL_EXPOSE_HEADERS("Access-Control-Expose-Headers"),
	ACCESS_CONTROL_MAX_AGE("Access-Control-Max-Age"),
	ACCESS_CONTROL_REQUEST_HEADERS("Access-Control-Request-Headers"),
	ACCESS_CONTROL_REQUEST_METHOD("Access-Control-Request-Method"),
	ALLOW("Allow"),
	AUTHORIZATION("Authorization"),
	CACHE_CONTROL("Cache-Control"),
	CONNECTION("Connection"),
	CONTENT_DISPOSITION("Content-Disposition"),
	CONTENT_ENCODING("Content-Encoding"),
	CONTENT_LANGUAGE("Content-Language"),
	CONTENT_LENGTH("Content-Length"),
	CONTENT_LOCATION("Content-Location"),
	CONTENT_TYPE("Content-Type"),
	COOKIE("Cookie"),
	DATE("Date"),
	ETAG("ETag"),
	EXPIRES("Expires"),
	HOST("Host"),
	IF_MATCH("If-Match"),
	IF_MODIFIED_SINCE("If-Modified-Since"),
	IF_NONE_MATCH("If-None-Match"),
	IF_UNMODIFIED_SINCE("If-Unmodified-Since"),
	LAST_MODIFIED("Last-Modified"),
	LOCATION("Location"),
	ORIGIN("Origin"),
	PRAGMA("Pragma"),
	REFERER("Referer"),
	SET_COOKIE("Set-Cookie"),
	TRANSFER_ENCODING("Transfer-Encoding"),
	USER_AGENT("User-Agent"),
	VARY("Vary"),
	WARNING("Warning"),
	WWW_AUTHENTICATE("WWW-Authenticate"),
	X_FORWARDED_FOR("X-Forwarded-For"),
	X_FORWARDED_HOST("X-Forwarded-Host"),
	X_FORWARDED_PROTO("X-Forwarded-Proto"),
	X_FRAME_OPTIONS("X-Frame-Options");

	/**
	 * The exact spelling used on the wire, which can differ from the constant's name, as ETag does
	 * from ETAG.
	 */
	private final String text;

	HttpHeader(String text) {
		this.text = text;
	}

	/**
	 * @return the header name, e.g. "Content-Type"
	 */
	public String text() {
		return text;
	}

	/**
	 * True if the name is this header's name, ignoring case.
	 */
	public boolean matches(CharSequence name) {
		// Null never matches; content-type and CONTENT-TYPE both match CONTENT_TYPE.
		return name != null && text.equalsIgnoreCase(name.toString());
	}

	@Override
	public char charAt(int index) {
		return text.charAt(index);
	}

	@Override
	public int length() {
		return text.length();
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return text.subSequence(start, end);
	}

	@Override
	public String toString() {
		// Gives the header name and not the constant name, so string concatenation writes
		// Content-Type rather than CONTENT_TYPE.
		return text;
	}

	/**
	 * The header with the given name, ignoring case, or null.
	 */
	public static HttpHeader from(CharSequence name) {
		// A linear scan over every constant on each call; a name not listed, such as a custom
		// header, or null gives null.
		for (HttpHeader header : values()) {
			if (header.matches(name)) {
				return header;
			}
		}
		return null;
	}
}
