/*
 * Extracts the request's user principal only when it is a RoleBasedPrincipal. Callers that need
 * role checks get null for anonymous requests and for principals of any other type.
 */
package oracle.dbtools.http.servlet;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.RoleBasedPrincipal;

/**
 * Reads the authenticated principal of a request.
 */
public final class HttpServletRequestPrincipal {

	private HttpServletRequestPrincipal() {
	}

	/**
	 * The principal of the request if it is role based, otherwise null.
	 */
	public static RoleBasedPrincipal roleBasedPrincipal(final HttpServletRequest request) {
		final Principal principal = request.getUserPrincipal();
		return principal instanceof RoleBasedPrincipal ? (RoleBasedPrincipal) principal : null;
	}
}
