/*
 * Supplies builders for AuthorizationMappings, each backed by a route pattern set of authorization
 * constraints obtained from the injected RoutePatterns.
 */
package oracle.dbtools.http.auth;

import jakarta.inject.Inject;

import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * Makes mappings of paths to the authorization constraints that protect them.
 */
@Provides
public class AuthorizationConstraints {

	private final RoutePatterns routes;

	@Inject
	public AuthorizationConstraints(RoutePatterns routes) {
		this.routes = routes;
	}

	/**
	 * Starts empty mappings; one pattern may be protected by several constraints.
	 */
	public AuthorizationMappings.Builder mappingsBuilder() {
		// Each call starts a new pattern set builder, so mappings built from separate calls share
		// no entries.
		return new AuthorizationMappings.Builder(routes.patternSet(AuthorizationConstraint.class).allowMultipleTargets(true));
	}
}
