/*
 * Decides whether a request may proceed under a resource's cross origin rules, and throws
 * CORSAccessDeniedException when it may not. Same origin is judged by the scheme, host and
 * effective port of the Origin header against the request's base URI.
 */
package oracle.dbtools.http.cors;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.CrossOriginSharingPolicy;

/**
 * Checks cross origin requests against the sharing rules of the resource they address.
 */
@Provides
public class CrossOriginRequests {

	/**
	 * A request without an Origin header, or from the resource's own origin, is always allowed. A
	 * cross origin request is allowed when its origin is listed (or {@code *} is), or, when no
	 * origins are listed, unless the policy denies sharing.
	 *
	 * @throws CORSAccessDeniedException if the request is not allowed
	 */
	public void validateRequest(CrossOriginSharingConstraints constraints, HttpServletRequest request) {
		String origin = request.getHeader("Origin");
		if (origin == null || sameOrigin(origin, request)) {
			return;
		}
		Iterable<String> allowed = constraints.allowedOrigins();
		// Set once the list has any entry. A non-empty list that misses the origin is a refusal;
		// an empty or null list leaves the decision to the policy.
		boolean listed = false;
		if (allowed != null) {
			for (String candidate : allowed) {
				listed = true;
				if ("*".equals(candidate) || candidate.equalsIgnoreCase(origin)) {
					return;
				}
			}
		}
		// With no origins listed, any policy other than DENY, including null, lets the request
		// through.
		if (listed || constraints.policy() == CrossOriginSharingPolicy.DENY) {
			throw new CORSAccessDeniedException(request.getRequestURI());
		}
	}

	private static boolean sameOrigin(String origin, HttpServletRequest request) {
		try {
			URI own = UriRequest.uriRequest(request).getBaseURI();
			URI other = URI.create(origin);
			int ownPort = own.getPort() == -1 ? defaultPort(own.getScheme()) : own.getPort();
			int otherPort = other.getPort() == -1 ? defaultPort(other.getScheme()) : other.getPort();
			return own.getScheme().equalsIgnoreCase(other.getScheme()) && own.getHost().equalsIgnoreCase(other.getHost())
					&& ownPort == otherPort;
		} catch (RuntimeException e) {
			// An Origin that cannot be parsed, or a URI without a scheme or host, counts as a
			// different origin.
			return false;
		}
	}

	private static int defaultPort(String scheme) {
		// Any scheme other than https is taken as port 80.
		return "https".equalsIgnoreCase(scheme) ? 443 : 80;
	}
}
