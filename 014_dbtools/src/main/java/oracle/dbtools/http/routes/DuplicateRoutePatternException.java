/*
 * Signals that a route pattern set was given a second, different target for a pattern it already
 * maps.
 */
package oracle.dbtools.http.routes;

/**
 * Raised when a pattern is added to a route set that already maps it to another target.
 */
public class DuplicateRoutePatternException extends IllegalArgumentException {
	private static final long serialVersionUID = 1L;

	public DuplicateRoutePatternException(Object existing, RoutePattern route) {
		super("The route pattern: " + route + " is already mapped to: " + existing);
	}
}
