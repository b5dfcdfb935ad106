/*
 * Reads the identity domain and service from internal request headers and attaches them back to a
 * request. validateAndAddIdentityDomain returns the request unchanged when there is no domain.
 * Otherwise it rebuilds the request: a role-based principal is replaced by the result of the
 * domain's verify, and both values are added as internal headers. The class is available through
 * injection and through a static instance.
 */
package oracle.dbtools.http.auth;

import jakarta.inject.Inject;

import java.security.Principal;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.common.headers.InternalHeaders;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.HttpServletRequestBuilder;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class IdentityDomains {

	@Inject
	public IdentityDomains() {}

	public IdentityDomain identityDomain(ServletRequest request) {
		HttpServletRequest req = (HttpServletRequest)request;
		return IdentityDomain.identityDomain(InternalHeaders.IDENTITY_DOMAIN.get(req), InternalHeaders.IDENTITY_SERVICE.get(req));
	}
	
	public HttpServletRequest validateAndAddIdentityDomain(ServletRequest request, IdentityDomain identityDomain) {

		// A null domain, or one without a domain, returns the original request, cast to
		// HttpServletRequest.
		if(identityDomain != null && identityDomain.hasIdentityDomain()) {
			
			HttpServletRequestBuilder modified = HttpRequests.getInstance().modify(request);
			
			Principal principal = ((HttpServletRequest)request).getUserPrincipal();
			
			// Only role-based principals are filtered; other principal types and a null principal
			// are left as they are.
			if(principal instanceof RoleBasedPrincipal) {
				RoleBasedPrincipal roleBasedPrincipal = (RoleBasedPrincipal)principal;	
				RoleBasedPrincipal filteredPrincipal = identityDomain.verify(roleBasedPrincipal);
				modified
					.principal(filteredPrincipal);
			}
			
			modified
				.addHeaders(
						InternalHeaders.IDENTITY_DOMAIN.toString(), identityDomain.domain(),
						InternalHeaders.IDENTITY_SERVICE.toString(), identityDomain.service());
	
			return modified.build();
			
		} else {
			return (HttpServletRequest)request;
		}
	}


	/* Singleton access */
	public static IdentityDomains instance() {
		return INSTANCE;
	}
	
	/**
	 * Built at class initialisation, separately from any injected instance.
	 */
	private static final IdentityDomains INSTANCE = new IdentityDomains();

}
