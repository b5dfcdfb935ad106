package oracle.dbtools.http.auth;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * Knows which authorization constraint protects a request.
 */
public interface HasAuthorizationMappings {

	/**
	 * The constraint protecting the request, or null when none does.
	 */
	AuthorizationConstraint authorizationConstraint(HttpServletRequest request);
}
