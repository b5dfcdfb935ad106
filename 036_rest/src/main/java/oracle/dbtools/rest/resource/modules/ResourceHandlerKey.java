/*
 * Value key for a resource handler, equal to another exactly when both method and route pattern
 * are equal, so it can index handlers in hash maps and sets.
 */
package oracle.dbtools.rest.resource.modules;

import java.util.Objects;

import oracle.dbtools.http.routes.RoutePattern;

/**
 * Identifies a resource handler by its HTTP method and the route pattern of its template.
 */
public final class ResourceHandlerKey {

	public ResourceHandlerKey(String method, RoutePattern pattern) {
		this.method = method;
		this.pattern = pattern;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ResourceHandlerKey)) {
			return false;
		}
		ResourceHandlerKey other = (ResourceHandlerKey) obj;
		// Objects.equals lets either part be null, and methods are compared case-sensitively, so
		// GET and get are different keys.
		return Objects.equals(method, other.method) && Objects.equals(pattern, other.pattern);
	}

	@Override
	public int hashCode() {
		return Objects.hash(method, pattern);
	}

	public String method() {
		return method;
	}

	public RoutePattern pattern() {
		return pattern;
	}

	@Override
	public String toString() {
		// Shows the method, a space, then the pattern's own text.
		return method + " " + pattern;
	}

	private final String method;
	private final RoutePattern pattern;
}
