/*
 * Wraps a built route pattern set of authorization constraints. The Builder collects patterns with
 * their constraints, build turns them into mappings, and a lookup passes the request to the set's
 * choose.
 */
package oracle.dbtools.http.auth;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.http.routes.MatchedTarget;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatternSet;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * The authorization constraints of paths, by route pattern.
 */
public class AuthorizationMappings {

	private final RoutePatternSet<AuthorizationConstraint> constraints;

	/**
	 * Package-private, so mappings are made only through the Builder.
	 */
	AuthorizationMappings(RoutePatternSet<AuthorizationConstraint> constraints) {
		this.constraints = constraints;
	}

	/**
	 * The constraint of the most specific pattern matching the request, or null.
	 */
	public MatchedTarget<AuthorizationConstraint> authorizationConstraint(HttpServletRequest request) {
		return constraints.choose(request);
	}

	/**
	 * Reports whether the underlying pattern set is empty.
	 */
	public boolean isEmpty() {
		return constraints.isEmpty();
	}

	@Override
	public String toString() {
		return "AuthorizationMappings " + constraints;
	}

	public static class Builder {
		private final RoutePatternSet.Builder<AuthorizationConstraint> constraints;

		Builder(RoutePatternSet.Builder<AuthorizationConstraint> constraints) {
			this.constraints = constraints;
		}

		/**
		 * A pattern may be given as text or as a RoutePattern; both go to the same pattern set
		 * builder.
		 */
		public Builder add(String pattern, AuthorizationConstraint constraint) {
			constraints.add(pattern, constraint);
			return this;
		}

		public Builder add(RoutePattern pattern, AuthorizationConstraint constraint) {
			constraints.add(pattern, constraint);
			return this;
		}

		/**
		 * Builds the pattern set and wraps it in new mappings.
		 */
		public AuthorizationMappings build() {
			return new AuthorizationMappings(constraints.build());
		}
	}
}
