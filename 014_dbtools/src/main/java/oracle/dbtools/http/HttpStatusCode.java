/*
 * Looks up the reason phrase of a status code in a fixed table, classifies a status as an error or
 * as one that may carry a body, and parses the numeric code at the start of a status line.
 */
package oracle.dbtools.http;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP status codes and their reason phrases.
 */
public final class HttpStatusCode {

	private HttpStatusCode() {
	}

	/**
	 * Filled once by the static block and only read afterwards.
	 */
	private static final Map<Integer, String> MESSAGES = new HashMap<>();

	static {
		// Code and phrase alternate, so the array length must stay even; an odd length would make
		// the loop read past the end.
		String[] pairs = {
			"100", "Continue", "101", "Switching Protocols",
			"200", "OK", "201", "Created", "202", "Accepted", "203", "Non-Authoritative Information",
			"204", "No Content", "205", "Reset Content", "206", "Partial Content",
			"300", "Multiple Choices", "301", "Moved Permanently", "302", "Found", "303", "See Other",
			"304", "Not Modified", "305", "Use Proxy", "307", "Temporary Redirect", "308", "Permanent Redirect",
			"400", "Bad Request", "401", "Unauthorized", "402", "Payment Required", "403", "Forbidden",
			"404", "Not Found", "405", "Method Not Allowed", "406", "Not Acceptable",
			"407", "Proxy Authentication Required", "408", "Request Timeout", "409", "Conflict",
			"410", "Gone", "411", "Length Required", "412", "Precondition Failed",
			"413", "Payload Too Large", "414", "URI Too Long", "415", "Unsupported Media Type",
			"416", "Range Not Satisfiable", "417", "Expectation Failed", "422", "Unprocessable Entity",
			"423", "Locked", "428", "Precondition Required", "429", "Too Many Requests",
			"431", "Request Header Fields Too Large",
			"500", "Internal Server Error", "501", "Not Implemented", "502", "Bad Gateway",
			"503", "Service Unavailable", "504", "Gateway Timeout", "505", "HTTP Version Not Supported",
			"555", "User Defined Resource Error", "571", "Database Connection Error",
			"574", "Database Connection Recoverable Error"
		};
		// Steps by two, with pairs[i] the code and pairs[i + 1] its phrase; a repeated code would
		// replace the earlier phrase.
		for (int i = 0; i < pairs.length; i += 2) {
			MESSAGES.put(Integer.valueOf(pairs[i]), pairs[i + 1]);
		}
	}

	/**
	 * The reason phrase of the status, or "Unknown" for a status without one.
	 */
	public static String message(int status) {
		String message = MESSAGES.get(status);
		return message == null ? "Unknown" : message;
	}

	/**
	 * True for client and server errors (4xx and 5xx).
	 */
	public static boolean isError(int status) {
		// Any value from 400 up counts as an error, including codes above 599.
		return status >= 400;
	}

	/**
	 * True unless the status forbids a response body (1xx, 204 and 304).
	 */
	public static boolean hasBody(int status) {
		// Everything below 200, including zero and negative values, is treated as having no body.
		return !(status < 200 || status == 204 || status == 304);
	}

	/**
	 * Parses the leading status code of a status line value, e.g. "404 Not Found" gives 404.
	 *
	 * @throws NumberFormatException if the value does not start with a number
	 */
	public static int statusCode(String value) {
		String text = value.trim();
		int end = 0;
		// Counts leading digits only: "404 Not Found" stops at index 3, so the substring is "404".
		// Input starting with a letter gives an empty substring, which parseInt rejects, as it
		// rejects digits beyond the int range; a null value fails at trim.
		while (end < text.length() && Character.isDigit(text.charAt(end))) {
			end++;
		}
		return Integer.parseInt(text.substring(0, end));
	}
}
