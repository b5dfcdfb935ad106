/*
 * Authenticates requests whose path begins with /_/par/ by treating the next path segment as a
 * pre-authenticated request token. The token is looked up in the schema's PAR cache. The rest of
 * the path and the HTTP method are then matched against the entity's pattern tuples through
 * PARMatcher. A match yields a PAR-based principal carrying the tuple's alias and a redirect to
 * the remaining path; other requests, and every request when the feature is off, yield an unknown
 * result.
 */
package oracle.dbtools.rest.par;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.sql.Connection;

import javax.security.auth.callback.CallbackHandler;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.auth.PARBasedPrincipal;
import oracle.dbtools.auth.PARBasedPrincipals;
import oracle.dbtools.auth.RequestAuthenticator;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.rest.par.cache.PARCache;
import oracle.dbtools.rest.par.state.PAREntity;
import oracle.dbtools.rest.par.state.PARPatternTuple;
import oracle.dbtools.rest.par.state.PARStateDecoder;
import oracle.dbtools.rest.resource.cache.SchemaCaches;
import oracle.dbtools.url.mapping.db.targets.URLMappingTargetIdentifier;

/**
 * This PARURIAuthenticator checks if a request is for a PAR endpoint.
 */
@Provides
@Priority(ring = 4, value = Integer.MAX_VALUE)
public class PARURIAuthenticator implements RequestAuthenticator, Authenticator { 
		
	@Inject
	public PARURIAuthenticator(
			@Named("ords") Connection conn,
			@Optional @Named("security.par.enabled") Boolean parEnabled,
			PARBasedPrincipals principals, 
			PARStateDecoder decoder, 
			Log log,
			SchemaCaches schemas,
			URLMappingTargetIdentifier schema,
			PARMatcher parMatcher)																 {
		this.conn = conn;
		this.parEnabled = parEnabled;
		this.principals = principals;
		this.decoder = decoder;
		// The PAR cache is resolved once here, for the schema identified at construction.
		this.parCache = schemas.schemaCache(schema).pars();
		this.log = log;
		this.parMatcher = parMatcher;
	}	

	public AuthenticationResult authenticate(CallbackHandler callbackHandler, HttpServletRequest request) {
		AuthenticationResult result = AuthenticationResult.unknown();	
		
		if (!parEnabled) {
			return result;
		}
		
		if (request != null) {
			String pathInfo = request.getPathInfo();
			// Example: "/_/par/abc123/hr/emp/" gives parts "abc123/hr/emp/", separatorIndex 6,
			// token "abc123" and endpoint "hr/emp/".
			if (pathInfo.startsWith(PAR_PREFIX)) {
				log("[PAR] request matches PAR endpoint.");
				
				//get parts of PAR request to validate against PAR details: what is the string before the endpoint.
				String parts = pathInfo.replaceFirst(PAR_PREFIX, ""); //get the part after 'par'
				int separatorIndex = parts.indexOf("/");
				
				String token = "";
				String endpoint = "";
				
				// A missing slash (-1) or an empty token (0, as in "/_/par//x") is rejected as
				// invalid.
				if (separatorIndex > 0) {
					token = parts.substring(0, separatorIndex);
					endpoint = parts.substring((separatorIndex + 1));
				} else {
					log("[PAR] Missing target URL.");
					
					return AuthenticationResult.invalid();
				}
				
				PAREntity parEntity;	
				PARPatternTuple matchingPAR;
				try {
					parEntity = getPARCache().getPAR(conn, decoder, token);
					// getMatchingTuple returns null for a null entity, so the check below covers
					// both an unknown token and a pattern or method that does not match.
					matchingPAR = parMatcher.getMatchingTuple(parEntity, endpoint, request.getMethod());
					
					if (parEntity == null || matchingPAR == null) {
						//no matching PAR for this request.
						log("[PAR] Auth failure.");
						return AuthenticationResult.invalid(); 
					} else {
						
						PARBasedPrincipal.Builder builder = principals.builder(matchingPAR.getAlias())
								.addRedirect(endpoint);
						final PARBasedPrincipal parPrincipal = builder.build();
						
						log("[PAR] Auth success.");
						
						// The principal is set as the valid identity and also added to the
						// result's principal set.
						result = AuthenticationResult.valid(parPrincipal).modify().add(parPrincipal).build();
					}					
				} catch (Exception e) {
					// An exception leaves the result unknown rather than invalid.
					log("[PAR] Exception getting matching par details from DB.");
				}
				
			}			
		}
		
		return result;
	}

	protected PARCache getPARCache() {
		return parCache;
	}

	/**
	 * With no request there is no path to inspect, so the result is unknown.
	 */
	public AuthenticationResult authenticate(CallbackHandler callbackHandler) {
		return authenticate(callbackHandler, null);
	}

	private void log(String message) {
		// LOG_LEVEL is the constant "FINEST", so every message is logged at finest.
		if (LOG_LEVEL.equals("FINEST")) {
			log.finest(message);
		} else {
			log.info(message);
		}
	}

	private final Connection conn;
	private final Boolean parEnabled;
	private final PARBasedPrincipals principals;
	private final PARStateDecoder decoder;
	private final PARCache parCache;
	private final Log log;
	private final PARMatcher parMatcher;
	
	private static final String LOG_LEVEL = "FINEST";
	
	private static final String PAR_PREFIX = "/_/par/";
}
