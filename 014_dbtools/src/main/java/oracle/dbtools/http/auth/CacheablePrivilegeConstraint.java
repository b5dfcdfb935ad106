/*
 * Pairs a route pattern with another constraint. Authorization, challenges and name are all
 * answered by the wrapped constraint, and the pattern is added so the constraint can be cached.
 */
package oracle.dbtools.http.auth;

import java.security.Principal;
import java.util.Objects;

import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * A privilege constraint together with the pattern of the paths it protects.
 */
public class CacheablePrivilegeConstraint implements CacheableAuthorizationConstraint {

	private final RoutePattern pattern;
	private final AuthorizationConstraint constraint;

	/**
	 * Both values are stored as given; equals and hashCode go through Objects helpers, so null
	 * fields compare and hash without error.
	 */
	public CacheablePrivilegeConstraint(RoutePattern pattern, AuthorizationConstraint constraint) {
		this.pattern = pattern;
		this.constraint = constraint;
	}

	public AuthorizationConstraint constraint() {
		return constraint;
	}

	@Override
	public RoutePattern pattern() {
		return pattern;
	}

	@Override
	public boolean authorized(Principal principal) {
		return constraint.authorized(principal);
	}

	@Override
	public AuthenticationChallenge[] challenges() {
		return constraint.challenges();
	}

	@Override
	public String name() {
		return constraint.name();
	}

	@Override
	public boolean equals(Object obj) {
		// Two instances are equal only when both the pattern and the wrapped constraint are equal,
		// so the same constraint under two patterns gives two distinct keys.
		if (!(obj instanceof CacheablePrivilegeConstraint)) {
			return false;
		}
		CacheablePrivilegeConstraint other = (CacheablePrivilegeConstraint) obj;
		return Objects.equals(pattern, other.pattern) && Objects.equals(constraint, other.constraint);
	}

	@Override
	public int hashCode() {
		return Objects.hash(pattern, constraint);
	}

	@Override
	public String toString() {
		return "CacheablePrivilegeConstraint [pattern=" + pattern + ", constraint=" + constraint + "]";
	}
}
