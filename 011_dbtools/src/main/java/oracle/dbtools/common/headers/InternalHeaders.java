package oracle.dbtools.common.headers;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Headers used to pass state between the internal layers of request processing: a handler sets
 * them on the response (or a front end on the request), and the filters that follow read them.
 * Header names are matched case-insensitively.
 */
public enum InternalHeaders implements CharSequence {
	/** The status code a handler wants the response to have. Never sent to the client. */
	STATUS_CODE(Names.PREFIX + "STATUS-CODE"),
	/** The location the request is forwarded to after the handler runs. */
	FORWARD(Names.PREFIX + "FORWARD-LOCATION"),
	/** The context path the request was mapped to. */
	CONTEXT_PATH(Names.PREFIX + "CONTEXT-PATH"),
	/** The identity domain of the request. */
	IDENTITY_DOMAIN(Names.PREFIX + "IDENTITY-DOMAIN"),
	/** The identity service of the request. */
	IDENTITY_SERVICE(Names.PREFIX + "IDENTITY-SERVICE");

	/** The prefix the internal header names share, the same the resource handlers use. */
	private static final class Names {
		static final String PREFIX = "X-ORDS-";
	}

	private final String header;

	InternalHeaders(String header) {
		this.header = header;
	}

	/**
	 * @return the value of this header on the request, or null
	 */
	public String get(HttpServletRequest request) {
		return request.getHeader(header);
	}

	/**
	 * @return the value of this header on the response, or null
	 */
	public String get(HttpServletResponse response) {
		return response.getHeader(header);
	}

	/**
	 * Sets this header on the response, replacing any earlier value.
	 */
	public void set(HttpServletResponse response, String value) {
		response.setHeader(header, value);
	}

	/**
	 * @return whether the header name is this header's name
	 */
	public boolean matches(CharSequence name) {
		return name != null && header.equalsIgnoreCase(name.toString());
	}

	@Override
	public int length() {
		return header.length();
	}

	@Override
	public char charAt(int index) {
		return header.charAt(index);
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return header.subSequence(start, end);
	}

	@Override
	public String toString() {
		return header;
	}
}
