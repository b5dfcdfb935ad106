/*
 * Maps HTTP status numbers to shared error codes whose code is the reason phrase upper-cased with
 * underscores, or the bare number when the table has no phrase. The phrase table is filled first.
 * Instances are then cached per status, so each status yields one shared instance. asProblem wraps
 * an instance in a problem logged at a level picked from the status class.
 */
package oracle.dbtools.common.http;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.errors.ErrorCode;
import oracle.dbtools.common.errors.Problem;
import oracle.dbtools.common.identifiers.RequestIdentifier;
import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * The error codes of HTTP status codes. The code of a status is its reason phrase in upper case
 * with underscores, for example <code>NOT_FOUND</code> for 404, or the number for statuses without
 * a known phrase.
 */
public final class HttpErrorCodes implements ErrorCode {
	private static final Map<Integer, String> PHRASES = new HashMap<>();
	static {
		// Flat list of status and phrase pairs: even indexes hold the number, odd indexes the
		// phrase. The length must stay even, because the loop reads index i + 1.
		String[] pairs = {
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
		for (int i = 0; i < pairs.length; i += 2) {
			PHRASES.put(Integer.valueOf(pairs[i]), pairs[i + 1]);
		}
	}
	/**
	 * Static initializers run in textual order, so this map and the phrase table must come before
	 * the constants below. Otherwise of() and the constructor would see null.
	 */
	private static final Map<Integer, HttpErrorCodes> CODES = new ConcurrentHashMap<>();

	public static final HttpErrorCodes BAD_REQUEST = of(400);
	public static final HttpErrorCodes UNAUTHORIZED = of(401);
	public static final HttpErrorCodes FORBIDDEN = of(403);
	public static final HttpErrorCodes NOT_FOUND = of(404);
	public static final HttpErrorCodes INTERNAL_SERVER_ERROR = of(500);
	public static final HttpErrorCodes SERVICE_UNAVAILABLE = of(503);
	public static final HttpErrorCodes USER_DEFINED_RESOURCE_ERROR = of(555);

	/**
	 * @return the error code of the HTTP status
	 */
	public static HttpErrorCodes of(int statusCode) {
		// computeIfAbsent creates at most one instance per status, even under concurrent calls, so
		// of(404) returns the same object as NOT_FOUND.
		return CODES.computeIfAbsent(statusCode, HttpErrorCodes::new);
	}

	private final int statusCode;
	private final String code;
	private final Translatable message;

	private HttpErrorCodes(int statusCode) {
		this.statusCode = statusCode;
		String phrase = PHRASES.get(statusCode);
		// Locale.ROOT keeps the upper-casing independent of the default locale. For example, 404
		// gives "Not Found", which becomes "NOT_FOUND", while 599 is not in the table and gives
		// "599".
		this.code = phrase == null ? Integer.toString(statusCode) : phrase.toUpperCase(java.util.Locale.ROOT).replace(' ', '_');
		// The message keeps the phrase as written, "Not Found", not the underscored code.
		this.message = new TranslatableMessage(phrase == null ? Integer.toString(statusCode) : phrase);
	}

	/**
	 * @param requestId the request the problem occurred in
	 * @return a problem instance of this code, logged at the level its status class calls for
	 */
	public Problem.Instance asProblem(RequestIdentifier requestId) {
		return Problem.builder(this, level()).build().instance().requestId(requestId).build();
	}

	@Override
	public String code() {
		return code;
	}

	@Override
	public Translatable message() {
		return message;
	}

	@Override
	public int statusCode() {
		return statusCode;
	}

	@Override
	public String toString() {
		return code;
	}

	/**
	 * The checks run from the highest bound down, so each test needs only a lower bound. For
	 * example, 503 maps to SERVER_ERROR, 404 to USER_ERROR, 304 to REDIRECT, and 200 to TRACE.
	 */
	private Level level() {
		if (statusCode >= 500) {
			return Problem.SERVER_ERROR;
		}
		if (statusCode >= 400) {
			return Problem.USER_ERROR;
		}
		if (statusCode >= 300) {
			return Problem.REDIRECT;
		}
		return Problem.TRACE;
	}
}
