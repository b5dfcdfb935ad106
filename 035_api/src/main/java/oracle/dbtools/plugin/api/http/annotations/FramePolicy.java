/*
 * Maps each framing policy to the X-Frame-Options header value it sends.
 */
package oracle.dbtools.plugin.api.http.annotations;

/**
 * The values of the HTTP {@code X-Frame-Options} response header.
 */
public enum FramePolicy {
	/**
	 * The response may be framed by any page: no header is sent.
	 */
	ALLOW(null),
	/**
	 * The response may not be framed.
	 */
	DENY("DENY"),
	/**
	 * The response may be framed only by pages of the same origin.
	 */
	SAME_ORIGIN("SAMEORIGIN");

	/**
	 * Kept apart from name() because SAME_ORIGIN sends SAMEORIGIN; the null for ALLOW means
	 * callers must leave the header out.
	 */
	private final String headerValue;

	FramePolicy(String headerValue) {
		this.headerValue = headerValue;
	}

	/**
	 * The value of the {@code X-Frame-Options} header, or null when no header is sent.
	 */
	public String headerValue() {
		return headerValue;
	}
}
