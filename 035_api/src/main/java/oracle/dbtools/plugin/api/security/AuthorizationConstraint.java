/*
 * A check on a principal, together with the challenges and the name reported when the check fails;
 * only authorized must be implemented.
 */
package oracle.dbtools.plugin.api.security;

import java.security.Principal;

/**
 * A condition a principal must meet to access a resource.
 */
public interface AuthorizationConstraint {

	/**
	 * Whether the principal meets the constraint. The principal is null for an unauthenticated
	 * request.
	 */
	boolean authorized(Principal principal);

	/**
	 * The challenges to send to a client that does not meet the constraint. None by default.
	 */
	default AuthenticationChallenge[] challenges() {
		// Returns a new empty array on each call, so callers may keep it or change it.
		return new AuthenticationChallenge[0];
	}

	/**
	 * The name of the constraint, such as the privilege it stands for, or null by default.
	 */
	default String name() {
		return null;
	}
}
