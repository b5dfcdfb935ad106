/*
 * Checks the raw, still-encoded path, first character by character for control characters, then
 * segment by segment for dot segments. Each kind of failure throws a BadRequestException with its
 * own message.
 */
package oracle.dbtools.http.entrypoint;

import java.net.URI;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.http.HttpMessages;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;

/**
 * Refuses request URIs whose path carries control characters, encoded or not, or steps out of its
 * folder with a {@code .} or {@code ..} segment.
 */
class RequestURIValidator {

	/**
	 * @throws BadRequestException if the path of the URI is not acceptable
	 */
	void validate(URI uri) {
		String path = uri.getRawPath();
		// A URI with no path, such as an opaque URI, passes.
		if (path == null) {
			return;
		}
		for (int i = 0; i < path.length(); ++i) {
			char c = path.charAt(i);
			if (c < 0x20 || c == 0x7f) {
				throw illegal();
			}
			// The percent escapes %00 to %1F decode to control characters, so "%0A" is refused
			// while "%20" passes.
			if (c == '%' && i + 2 < path.length() && (path.charAt(i + 1) == '0' || path.charAt(i + 1) == '1')
					&& isHex(path.charAt(i + 2))) {
				throw illegal();
			}
		}
		// The -1 limit keeps trailing empty segments. "%2e" is decoded in either case, so
		// "/a/%2e%2E/b" is refused just like "/a/../b".
		for (String segment : path.split("/", -1)) {
			String decoded = segment.replace("%2e", ".").replace("%2E", ".");
			if (".".equals(decoded) || "..".equals(decoded)) {
				throw new BadRequestException(Reason.reason("url", new TranslatableMessage(HttpMessages.class, HttpMessages.PathSyntaxError, "")));
			}
		}
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) != -1;
	}

	private static BadRequestException illegal() {
		return new BadRequestException(Reason.reason("url", new TranslatableMessage(HttpMessages.class, HttpMessages.IllegalCharacters, "")));
	}
}
