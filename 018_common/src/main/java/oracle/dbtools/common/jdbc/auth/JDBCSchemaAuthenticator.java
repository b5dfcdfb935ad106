package oracle.dbtools.common.jdbc.auth;

import jakarta.inject.Inject;

import javax.security.auth.callback.CallbackHandler;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.auth.AuthenticatorBase;
import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.common.config.db.SchemaConnectionFactory;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Highest priority value in ring 10, so this authenticator is ranked ahead of others in that ring.
 */
@Provides
@Priority(ring = 10, value = Integer.MAX_VALUE)
public class JDBCSchemaAuthenticator extends AuthenticatorBase implements Authenticator {

	private final Log log;
	private final JDBCAuthenticatedSchemas jdbcAuthenticatedSchemas;
	private final SchemaConnectionFactory dataSourceTarget;
	
    @Inject
    JDBCSchemaAuthenticator(Log log, JDBCAuthenticatedSchemas jdbcAuthenticatedSchemas, @Optional SchemaConnectionFactory dataSourceTarget) {
    	this.log = log;
    	this.jdbcAuthenticatedSchemas = jdbcAuthenticatedSchemas;
    	this.dataSourceTarget = dataSourceTarget;
    }

    /**
     * Authenticates the supplied credentials against the configured schema target
     * @param callbackHandler supplies the credentials to check
     * @return a valid result carrying the schema principal, or an unknown result otherwise
     */
	public AuthenticationResult authenticate(CallbackHandler callbackHandler) {
		
		// By default return unknown
		AuthenticationResult result = AuthenticationResult.unknown();
		// Without a target there is nothing to check the credentials against, so the unknown
		// default stands.
		if(dataSourceTarget!=null ) { // only when there is a target to authenticate against
			JDBCAuthenticationResult authResult = jdbcAuthenticatedSchemas.authenticate(dataSourceTarget, callbackHandler);
			// Only AUTHENTICATED yields a principal; INVALID_CREDENTIALS, UNKNOWN and a null
			// result all fall through to unknown.
			if(authResult!=null &&  authResult.getAuthResult()==JDBCAuthenticationResult.AuthResult.AUTHENTICATED) {
				JDBCAuthenticatedSchema autheticatedSchema = authResult.getAuthenticatedSchema();
				RoleBasedPrincipal principal = autheticatedSchema.principal();
				// A schema with no principal, such as a prohibited user, is reported as unknown
				// rather than valid.
				if(principal!=null)
					result = AuthenticationResult.valid(principal);
			}
		}
		return result;
	}
    
}
