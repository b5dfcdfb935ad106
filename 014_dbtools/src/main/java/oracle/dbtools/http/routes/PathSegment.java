/*
 * Wraps the canonical expansion of one path token so that it can key and order route tree nodes;
 * equality, hashing and order all use only that text.
 */
package oracle.dbtools.http.routes;

/**
 * One segment of a path as a key of the route tree. A parameter or glob segment is keyed by its
 * placeholder character, so all parameters at the same position share one node.
 */
final class PathSegment implements Comparable<PathSegment> {

	private final String name;

	private PathSegment(final String name) {
		this.name = name;
	}

	/**
	 * Two tokens that expand alike, such as two parameters with different names, give equal
	 * segments.
	 */
	static PathSegment from(final PathToken token) {
		return new PathSegment(PathTokenPattern.canonicalExpansion(token));
	}

	@Override
	public int compareTo(final PathSegment o) {
		return name.compareTo(o.name);
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof PathSegment && name.equals(((PathSegment) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
