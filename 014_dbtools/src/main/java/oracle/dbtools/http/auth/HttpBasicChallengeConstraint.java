/*
 * Grants access to any non-null principal, and otherwise offers a single Basic challenge carrying
 * the given realm.
 */
package oracle.dbtools.http.auth;

import java.security.Principal;
import java.util.Collections;

import oracle.dbtools.plugin.api.security.AuthenticationChallenge;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * Requires an authenticated user, and challenges an anonymous one for HTTP Basic credentials of a
 * realm.
 */
public class HttpBasicChallengeConstraint implements AuthorizationConstraint {

	private final String realm;

	public HttpBasicChallengeConstraint(String realm) {
		this.realm = realm;
	}

	@Override
	public boolean authorized(Principal principal) {
		// No role or privilege is checked, only that a principal is present.
		return principal != null;
	}

	@Override
	public AuthenticationChallenge[] challenges() {
		// A new array is returned on each call, so a caller may change it without affecting later
		// challenges.
		return new AuthenticationChallenge[] { AuthenticationChallenge.of("Basic", Collections.singletonMap("realm", realm)) };
	}

	@Override
	public String toString() {
		return "HttpBasicChallengeConstraint [realm=" + realm + "]";
	}
}
