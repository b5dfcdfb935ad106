/*
 * The formats of error bodies, with the rules for picking one per request and for parsing one from
 * a setting.
 */
package oracle.dbtools.http.errors;

import javax.servlet.http.HttpServletRequest;

/**
 * The format of error response bodies. AUTO answers HTML to browsers and JSON to everything else.
 */
public enum ErrorResponseFormat {
	AUTO, GRAPHQL, HTML, JSON;

	/**
	 * Resolves AUTO for the request: a request whose Accept header asks for text/html is from a
	 * browser and gets HTML, any other gets JSON. The other formats are returned as they are.
	 */
	public ErrorResponseFormat choose(HttpServletRequest request) {
		if (this != AUTO) {
			return this;
		}
		String accept = request.getHeader("Accept");
		if (accept != null && accept.toLowerCase().contains("text/html")) {
			return HTML;
		}
		return JSON;
	}

	/**
	 * The format named by a setting value, ignoring case; AUTO for a missing or unknown value.
	 */
	public static ErrorResponseFormat from(String value) {
		if (value != null) {
			for (ErrorResponseFormat format : values()) {
				// The value is trimmed and matched ignoring case: " json " gives JSON, and "xml"
				// falls through to AUTO.
				if (format.name().equalsIgnoreCase(value.trim())) {
					return format;
				}
			}
		}
		return AUTO;
	}
}
