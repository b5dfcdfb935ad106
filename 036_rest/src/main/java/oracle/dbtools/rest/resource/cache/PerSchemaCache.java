/*
 * Groups five caches, for privileges, resource dispatchers, principals, PAR entries and SSO
 * principals, into one holder whose accessors always return the instances made in its constructor.
 * Each cache takes its settings from the one CacheConfigurations passed in, so they all follow the
 * same configuration.
 */
package oracle.dbtools.rest.resource.cache;

import oracle.dbtools.cache.CacheConfigurations;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.rest.par.cache.PARCache;
import oracle.dbtools.rest.principals.cache.PrincipalsCache;
import oracle.dbtools.rest.resource.privileges.cache.PrivilegeCache;
import oracle.dbtools.rest.sso.cache.SSOPrincipalCache;

public class PerSchemaCache {

	
	PerSchemaCache(Log log, CacheConfigurations confs) {
        // The privilege cache gets two separate caches, both built from the same privileges
        // settings.
        privileges = new PrivilegeCache(confs.privileges().cacheBuilder().build(), confs.privileges().cacheBuilder().build());
        resources = new ResourceCache(log, confs.resourceModules().cacheBuilder().build());
        principals = new PrincipalsCache(log, confs);
        pars = new PARCache(log, confs);
        ssoPrincipals = new SSOPrincipalCache(log, confs);
	}

    private final PrivilegeCache privileges;

    private final ResourceCache resources;

    private final PrincipalsCache principals;

    private final PARCache pars;

    private final SSOPrincipalCache ssoPrincipals;

    public PrivilegeCache privileges() {
        return privileges;
    }

    public ResourceCache resources() {
        return resources;
    }

    public PrincipalsCache principals() {
        return principals;
    }

    public PARCache pars() {
        return pars;
    }
    
    public SSOPrincipalCache ssoPrincipals() {
        return ssoPrincipals;
    }
}
