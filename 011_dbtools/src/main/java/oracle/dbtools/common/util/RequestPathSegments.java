/*
 * Reads and rewrites the first segment of a request's path info. Both methods skip one leading
 * slash and end the segment at the next slash or at the end of the text.
 */
package oracle.dbtools.common.util;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * The segments of the path of a request, relative to its servlet: for a request to
 * <code>/ctx/sys/database/stats</code> the first segment is <code>sys</code>.
 */
public final class RequestPathSegments {
	private RequestPathSegments() {
	}

	/**
	 * @return the first segment of the path info of the request; the empty text for the path
	 *         <code>/</code>; null when the request is not an HTTP request or has no path info
	 */
	public static String firstSegment(ServletRequest request) {
		if (!(request instanceof HttpServletRequest)) {
			return null;
		}
		String path = ((HttpServletRequest) request).getPathInfo();
		if (path == null) {
			return null;
		}
		int start = path.startsWith("/") ? 1 : 0;
		int end = path.indexOf('/', start);
		// For /sys/database end is 4, which gives sys; for /sys end is -1 and the rest is taken;
		// for the path / the result is empty.
		return path.substring(start, end < 0 ? path.length() : end);
	}

	/**
	 * @param path    a path such as <code>/MyPool/x</code>
	 * @param segment the new first segment, such as <code>mypool</code>
	 * @return the path with its first segment replaced, such as <code>/mypool/x</code>
	 */
	public static String replaceFirstSegment(String path, String segment) {
		int start = path.startsWith("/") ? 1 : 0;
		int end = path.indexOf('/', start);
		// Any leading slash and everything from the next slash on are kept: /MyPool/x gives
		// /mypool/x, and a path with no slash becomes just the segment.
		return path.substring(0, start) + segment + (end < 0 ? "" : path.substring(end));
	}
}
