/*
 * Holds the fixed and the per-request timing points of HTTP request handling.
 */
package oracle.dbtools.common.timing;

import javax.servlet.http.HttpServletRequest;

/**
 * The timing points of the HTTP request path.
 */
public final class TimingPoints {
	/** Mapping a request to its pool and tenant. */
	public static final TimingPoint URL_MAPPING = new TimingPoint(TimingLevel.FINE_TIMING, "URL Mapping");

	private TimingPoints() {
	}

	/**
	 * @return the timing point of serving the whole request, named by its method and URI
	 */
	public static TimingPoint request(HttpServletRequest request) {
		// A GET of /ords/x gives a TIMING point named "GET /ords/x"; getRequestURI leaves out the
		// query string.
		return new TimingPoint(TimingLevel.TIMING, request.getMethod() + " " + request.getRequestURI());
	}
}
