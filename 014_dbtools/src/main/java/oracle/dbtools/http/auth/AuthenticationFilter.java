/*
 * A servlet filter that authenticates requests that do not already carry a user principal. It gets
 * the Authenticators from the request's service scope and runs them with an HTTP Basic callback
 * handler. On success, it rebuilds the request with a principal chosen by party type and with the
 * result's context added as attributes. For PAR principals it also rewrites the path and copies
 * the parameters across. Failed or already-authenticated requests continue down the chain
 * unchanged.
 */
package oracle.dbtools.http.auth;

import jakarta.inject.Inject;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.callback.CallbackHandler;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.Authenticators;
import oracle.dbtools.auth.PARBasedPrincipal;
import oracle.dbtools.auth.PARBasedPrincipals;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.auth.ScopeBasedPrincipals;
import oracle.dbtools.auth.principal.PartyPrincipal;
import oracle.dbtools.auth.principal.PartyType;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.http.filters.HttpFilter;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.HttpServletRequestBuilder;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
@Priority(ring = 2, value = Integer.MAX_VALUE)
public class AuthenticationFilter extends HttpFilter implements Filter{

	private final Log log;
	private final RoleBasedPrincipals roleBasedPrincipals;
	private final ScopeBasedPrincipals scopeBasedPrincipals;
	private final PARBasedPrincipals parBasedPrincipals;
	private final HttpRequests requests;

	@Inject
	public AuthenticationFilter(Log log, RoleBasedPrincipals roleBasedPrincipals,
			ScopeBasedPrincipals scopeBasedPrincipals, PARBasedPrincipals parBasedPrincipals, HttpRequests requests) {
		this.log = log;
		this.roleBasedPrincipals = roleBasedPrincipals;
		this.scopeBasedPrincipals = scopeBasedPrincipals;
		this.parBasedPrincipals = parBasedPrincipals;
		this.requests = requests;
	}
	
	@Override
	protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		Services requestScope = requestScope(request);
		Authenticators authenticators = authenticators(requestScope);
		authenticate(authenticators, request, response, chain);
	}
	
	private void authenticate(Authenticators authenticators, HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException{
		
		// A principal already present means an earlier stage authenticated the request, so it is
		// passed on untouched.
		if(request.getUserPrincipal() == null) {
			
			CallbackHandler handler = new HttpBasicAuthentication(request);
			
			AuthenticationResult result = authenticators.authenticate(handler, request);
			
			// A failed authentication does not reject the request. The original request goes on,
			// and later stages decide what to do with an anonymous caller.
			if(result.isValid()) {
				
				HttpServletRequestBuilder modified = requests.modify(request);
				PartyPrincipal principal = null;
				// The party type selects the principal source: SCOPE and PAR each have their own,
				// and every other type falls to the role-based one.
				if(result.getAuthenticationPartyType() == PartyType.SCOPE) {	
					principal = scopeBasedPrincipals.principal(result);
				} else if(result.getAuthenticationPartyType() == PartyType.PAR) {
					principal = parBasedPrincipals.principal(result);
				} else {
					principal = roleBasedPrincipals.principal(result);
				}
				
				modified
					.principal(principal);
				
				// The check uses the built principal's party type. The cast depends on PAR
				// principals being PARBasedPrincipal instances.
				if(principal.partyType().equals(PartyType.PAR)) {
					PARBasedPrincipal parPrincipal = (PARBasedPrincipal) principal;
					String internalRedirectSuffix = parPrincipal.getURI();
							
					log.fine("PAR validation mutation.");
					log.fine("PAR redirect: " + internalRedirectSuffix);
					
					// Adds a leading slash when it is missing; for example, "a/b" becomes "/a/b",
					// while "/a/b" stays as it is.
					modified.path(internalRedirectSuffix.startsWith("/") ? internalRedirectSuffix : ("/" + internalRedirectSuffix));
					// Re-adds every original parameter value to the builder, so the redirected
					// request still carries them.
					copyParameters(request, modified);
				}
				
				/*
				 * Extra context from the authentications, such as scope attributes 
				 */
				Map<String, Object> context = result.context(); 				
				// Each context entry becomes a request attribute on the rebuilt request.
				for (Map.Entry<String, Object> entry : context.entrySet()) {
					modified.addAttribute(entry.getKey(), entry.getValue());
				}
				
				HttpServletRequest authenticated = modified.build();
				
				// Downstream stages see the rebuilt request with its new principal, not the
				// original one.
				chain.doFilter(authenticated, response);
				
				
			} else {
				log.fine("did not authenticate request");
				chain.doFilter(request, response);
			}
		} else {
			chain.doFilter(request, response);
		}
	}
	
	private void copyParameters(HttpServletRequest request, HttpServletRequestBuilder modified) {
		// Each value of a multi-valued parameter is added separately and in order; for example,
		// a=1&a=2 adds two entries. Null or empty value arrays are skipped.
		Map<String,String[]> params = request.getParameterMap();
		for (String key : params.keySet()) {
			String[] values = params.get(key);
			if (values != null && values.length > 0) {
				for(int i=0; i< values.length; i++) {
					modified.addParameter(key, values[i]);	
				}
			}
		}
	}
	
	private Authenticators authenticators(Services scope) {
		// The Authenticators are acquired from the given scope on every call rather than cached in
		// the filter.
		return scope.acquire(Authenticators.class);
	}
}
