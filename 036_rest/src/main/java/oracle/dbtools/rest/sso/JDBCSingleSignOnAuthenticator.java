/*
 * Authenticates a request from two SSO headers. The user header names a schema, optionally
 * prefixed "SCHEMA:", and the principal header must also be present; both values must pass
 * SSOHeaderValidator. Only when the schema equals the schema of the injected
 * SchemaConnectionFactory does it ask the per-schema SSOPrincipalCache for a RoleBasedPrincipal.
 * Missing configuration, missing or invalid headers, a schema mismatch, a failed lookup or a null
 * principal all return AuthenticationResult.unknown(). Otherwise it returns valid(principal).
 */
package oracle.dbtools.rest.sso;

import com.google.common.util.concurrent.UncheckedExecutionException;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.sql.SQLException;

import javax.security.auth.callback.CallbackHandler;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.auth.RequestAuthenticator;
import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.common.config.db.SchemaConnectionFactory;
import oracle.dbtools.common.jdbc.auth.JDBCAuthenticatedSchemas;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.rest.resource.cache.SchemaCaches;
import oracle.dbtools.rest.sso.cache.SSOPrincipalCache;
import oracle.dbtools.url.mapping.db.targets.URLMappingTargetIdentifier;

/**
 * A JDBC implementation of an SSO header authentication provider which permits REST services to be configured to be
 * accessible from behind an SSO proxy.
 */
@Provides
@Priority(ring=11, value=Integer.MIN_VALUE)
public class JDBCSingleSignOnAuthenticator implements RequestAuthenticator, Authenticator
{
    private final Log log;
    private final JDBCAuthenticatedSchemas jdbcAuthenticatedSchemas;
    private final SchemaConnectionFactory dataSourceTarget;
    private final SSOHeaderValidator validator;
    private final String principalHeaderName;
    private final String userHeaderName;
    private final SSOPrincipalCache ssoCache;
    private final RoleBasedPrincipals principals;
    /**
     * Computed once in the constructor; when false, every authenticate call returns unknown.
     */
    private final boolean authenticatorEnabled;
    /**
     * Limit on the raw user header, checked before the prefix is removed.
     */
    private static final int MAX_SCHEMA_LENGTH = 2000;
    private static final String SCHEMA_PREFIX = "SCHEMA:";

    @Inject
    JDBCSingleSignOnAuthenticator(Log log, JDBCAuthenticatedSchemas jdbcAuthenticatedSchemas,
            @Optional SchemaConnectionFactory dataSourceTarget,
            SSOHeaderValidator headerValidator,
            SchemaCaches schemas,  
            URLMappingTargetIdentifier schema,
            RoleBasedPrincipals principals,
            @Optional @Named("security.sso.principalHeader") String principalHeaderName,
            @Optional @Named("security.sso.usersHeader") String userHeaderName,
            @Optional @Named("security.sso.redirect") String redirectURI)
    {
        this.log = log;
        this.jdbcAuthenticatedSchemas = jdbcAuthenticatedSchemas;
        this.dataSourceTarget = dataSourceTarget;
        this.validator = headerValidator;
        // The cache comes from the SchemaCaches entry for the injected URLMappingTargetIdentifier,
        // so it is shared by everything using that schema cache.
        this.ssoCache = schemas.schemaCache(schema).ssoPrincipals();
        this.principals = principals;
        this.principalHeaderName = principalHeaderName;
        this.userHeaderName = userHeaderName;
        // All three settings must be non-null and non-empty. For example, both header names set
        // but no redirect leaves the authenticator disabled. redirectURI is read only here.
        this.authenticatorEnabled = !NullOrEmpty.nullOrEmpty(principalHeaderName) && !NullOrEmpty.nullOrEmpty(userHeaderName) && !NullOrEmpty.nullOrEmpty(redirectURI);
    }

    @Override
    public AuthenticationResult authenticate(CallbackHandler callbackHandler, HttpServletRequest request)
    {
        AuthenticationResult result = AuthenticationResult.unknown();

        // dataSourceTarget is an @Optional injection, so it and its id and schema are checked
        // before use.
        if (!authenticatorEnabled || request==null || dataSourceTarget==null || dataSourceTarget.id()==null || dataSourceTarget.id().schema()==null)
            return result;

        final String schemaHeaderValue = request.getHeader(userHeaderName);
        final String principalHeaderValue = request.getHeader(principalHeaderName);
        // The prefix is stripped before validation, so "SCHEMA:HR" becomes "HR". An over-long
        // header becomes "", which then fails the empty check below.
        final String tqValue = validator.getValidatedValue(stripSchemaPrefix(schemaHeaderValue));
        // The principal header is only checked for presence and validity; the principal itself
        // comes from the schema lookup.
        final String principalValue = validator.getValidatedValue(principalHeaderValue);
        // If either value is missing or fails validation, it is not valid.
        if (NullOrEmpty.nullOrEmpty(tqValue) || NullOrEmpty.nullOrEmpty(principalValue))
        {
            //no headers fall through to next authenticator
            return result;
        }

        // If the value provided for user is not the configured schema allow fall through to next authenticator.
        if (!dataSourceTarget.id().schema().equals(tqValue))
            return result;

        // Stays null if the lookup throws, which leaves the result unknown.
        RoleBasedPrincipal principal =  null; 

        try {
            // getPrincipal returns null both for a schema mismatch and for a schema already cached
            // as having no principal.
            principal =  ssoCache.getPrincipal(tqValue, callbackHandler, jdbcAuthenticatedSchemas, dataSourceTarget, principals);
        }catch(SQLException e) {
            log.warning("[ADB-SSO ORDS] SQL Exception during roles translation.");
        }catch(UncheckedExecutionException f) {
            log.warning("[ADB-SSO ORDS] UncheckedExecutionException");
        }

        if (principal != null) {
            result = AuthenticationResult.valid(principal);
        }

        return result;
    }

    /**
     * Passes a null request; the request-based overload then returns unknown without reading
     * any headers.
     */
    @Override
    public AuthenticationResult authenticate(CallbackHandler callbackHandler) {
        return authenticate(callbackHandler,null);
    }
    
    /**
     * Null passes through unchanged and becomes "" in the validator. Values over 2000 characters
     * become "". Otherwise one leading "SCHEMA:" is removed, matched case-sensitively, so
     * "schema:HR" stays as is and will not equal a configured "HR".
     */
    private String stripSchemaPrefix(String schemaHeaderValue) {
        if (schemaHeaderValue==null) {
            return schemaHeaderValue;
        } else if (schemaHeaderValue.length()>MAX_SCHEMA_LENGTH) {
            log.warning("Gateway Filter Schema name is longer than MAX ALLOWED LENGTH by ORDS");
            return "";
        } else {
           return schemaHeaderValue.startsWith(SCHEMA_PREFIX) ? schemaHeaderValue.substring(SCHEMA_PREFIX.length()) : schemaHeaderValue;
        }
    }
    
}
