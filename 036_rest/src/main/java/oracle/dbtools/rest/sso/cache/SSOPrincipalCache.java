/*
 * Caches one RoleBasedPrincipal per schema in a Guava LoadingCache built from the principals cache
 * configuration. getPrincipal checks the schema against the connection factory and wraps its
 * arguments in an SSOPrincipalRequest keyed only on the schema. It then reads the cache, which
 * calls CacheLoaderForRoleTranslation on a miss. The cache cannot hold null, so the loader stores
 * a placeholder principal named NULL_ROLE_NAME when no schema authenticates, and getPrincipal
 * turns it back into null.
 */
package oracle.dbtools.rest.sso.cache;

import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.sql.SQLException;

import javax.security.auth.callback.CallbackHandler;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.cache.CacheConfigurations;
import oracle.dbtools.common.config.db.SchemaConnectionFactory;
import oracle.dbtools.common.jdbc.auth.JDBCAuthenticatedSchema;
import oracle.dbtools.common.jdbc.auth.JDBCAuthenticatedSchemas;
import oracle.dbtools.plugin.api.logging.Log;

public class SSOPrincipalCache {

    private final LoadingCache<SSOPrincipalRequest, RoleBasedPrincipal> ssoLoadingCache;

    public SSOPrincipalCache(Log log, CacheConfigurations cacheConf) {
        ssoLoadingCache = cacheConf.principals()
                .cacheBuilder().build(new CacheLoaderForRoleTranslation(log));
    }

    public RoleBasedPrincipal getPrincipal(final String schemaValue, 
                                            CallbackHandler callbackHandler,
                                            JDBCAuthenticatedSchemas jdbcAuthenticatedSchemas,
                                            SchemaConnectionFactory dataSourceTarget,
                                            RoleBasedPrincipals principals) throws SQLException {
        
        // Returns before touching the cache, so entries exist only for the factory's own schema.
        if (dataSourceTarget == null || !dataSourceTarget.id().schema().equals(schemaValue)) {
            return null;
        }
        
        SSOPrincipalRequest request = 
                new SSOPrincipalRequest(schemaValue, callbackHandler, jdbcAuthenticatedSchemas, dataSourceTarget, principals);

        // On a hit the loader is not called. Loader exceptions surface as
        // UncheckedExecutionException rather than the declared SQLException.
        RoleBasedPrincipal principal = ssoLoadingCache.getUnchecked(request);
        // The placeholder is recognised by name. A schema cached as unauthenticated returns null
        // without a new database call while its entry remains.
        if (NULL_ROLE_NAME.equals(principal.getName())) {
            return null;
        }
        return principal;
    }

    private final String NULL_ROLE_NAME = "__ORDS_NULL_ROLE__";
    private final class CacheLoaderForRoleTranslation extends CacheLoader<SSOPrincipalRequest, RoleBasedPrincipal> {
        private final Log log;

        private CacheLoaderForRoleTranslation(Log log) {
            super();
            this.log = log;
        }

        private static final String LOG_LEVEL = "FINEST";

        @Override
        public RoleBasedPrincipal load(final SSOPrincipalRequest principalRequest) throws Exception {
            
            log("[ADB-S SSO ORDS] invoking cache load for: " + principalRequest);

            RoleBasedPrincipal principal = null;

            // Uses the callback handler and factory of whichever request missed first, since the
            // key compares only the schema.
            JDBCAuthenticatedSchema autheticatedSchemas = principalRequest.jdbcAuthenticatedSchemas.authenticateSSO(principalRequest.dataSourceTarget, principalRequest.schemaValue, principalRequest.callbackHandler);
            
            // A null result from authenticateSSO becomes the placeholder instead, because a Guava
            // loader must not return null.
            if (autheticatedSchemas != null) {

                principal = autheticatedSchemas.principal();
            } else {
                log("[ADB-S SSO ORDS] NULL principal after role mapping for: " + principalRequest);
                // cache the null value as NULL_ROLE_NAME, since the cache cannot hold null
                principal = principalRequest.principals.builder(NULL_ROLE_NAME).build();
            }
            
            return principal;
        }

        private void log(String message) {
            // LOG_LEVEL is the constant "FINEST", so messages go to log.finest.
            if (LOG_LEVEL.equals("FINEST")) {
                log.finest(message);
            } else {
                log.info(message);
            }
        }
    }
}
