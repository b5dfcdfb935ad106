/*
 * Decides which database-defined privilege, if any, protects an incoming HTTP request, using
 * privilege-to-path mappings from the metadata loader. For each request, authorizationConstraint
 * skips requests when there is no connection or when the target is a built-in resource. Otherwise
 * it builds a one-off table for the request path, keeping only entries whose HTTP method matches,
 * and returns the constraint of the matching pattern. Each per-request constraint is wrapped with
 * its route pattern so it can be cached; when nothing applies, an empty constraint keyed by the
 * raw path is added instead. The public no-argument mappings() builds the full table for every
 * privilege mapping, with no method filtering and no caching wrappers.
 */
package oracle.dbtools.rest.resource.privileges.jdbc;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.sql.Connection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.privileges.EndUserAuthorizationConstraintImpl;
import oracle.dbtools.auth.privileges.NullPrivilegeConstraint;
import oracle.dbtools.auth.privileges.PrivilegeConstraintImpl;
import oracle.dbtools.common.Translatables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.http.auth.AuthorizationConstraints;
import oracle.dbtools.http.auth.AuthorizationMappings;
import oracle.dbtools.http.auth.CacheablePrivilegeConstraint;
import oracle.dbtools.http.auth.HasAuthorizationMappings;
import oracle.dbtools.http.routes.MatchedTarget;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.rest.resource.BuiltInResources;
import oracle.dbtools.url.mapping.metadata.MetadataLoader;
import oracle.dbtools.url.mapping.metadata.OrdsMetadataLoader;

@Provides(JDBCPrivilegeMappings.class)
public class JDBCPrivilegeMappings implements HasAuthorizationMappings {
    
	private final AuthorizationConstraints auth;
	/**
	 * The injection is optional, so this can be null; when it is, every request gets a null
	 * constraint.
	 */
	private final Connection conn;
	private final RoutePatterns patterns;
	private final Log log;
	private final BuiltInResources staticResources;
	private final MetadataLoader loader; 
	
	@Inject
	public JDBCPrivilegeMappings(@Optional @Named("ords") Connection conn,
			AuthorizationConstraints auth,
			RoutePatterns patterns,
			Log log, BuiltInResources staticResources, 
			OrdsMetadataLoader metadataLoader) {
		this.conn = conn;
		this.auth = auth;
		this.patterns = patterns;
		this.log = log; 
		this.staticResources = staticResources;
		// The loader is resolved once here, so all later lookups go to the same MetadataLoader
		// instance.
		this.loader = metadataLoader.get();
	}

    @Override
    public AuthorizationConstraint authorizationConstraint(HttpServletRequest request) {
        // A null result means no privilege is imposed here: either no database connection is
        // available or the request targets a built-in resource.
        if (conn != null && !staticResources.isBuiltInResource(request)) {
            // Identify Privilege to use 
            AuthorizationMappings mappings = mappings(request);
            return cacheable(mappings.authorizationConstraint(request));
        }
        return null;
    }

    /**
     * Builds the unfiltered table: every pattern of a privilege mapping points at one constraint
     * object shared by all of that mapping's patterns.
     */
    public AuthorizationMappings mappings() {
        AuthorizationMappings.Builder mappings = auth.mappingsBuilder();
        List<MetadataLoader.PrivilegeMapping> privilegeMappings = loader.getPrivilegeMappings();
        for ( MetadataLoader.PrivilegeMapping mapping :  privilegeMappings) {
            AuthorizationConstraint constraint;
            MetadataLoader.Privilege privilege = mapping.privilege();
            // A privilege needs both a label and a description to become an end-user constraint;
            // if either is null or empty, e.g. label "Orders" with an empty description, a plain
            // privilege constraint is used instead.
            if(NullOrEmpty.nullOrEmpty(privilege.label()) || NullOrEmpty.nullOrEmpty(mapping.privilege().description())) {
                constraint = new PrivilegeConstraintImpl(privilege.name(), privilege.roles(), new AuthenticationChallenge[0]);
            } else {
                constraint = new EndUserAuthorizationConstraintImpl(privilege.name(), privilege.roles(), Translatables.notTranslatable(privilege.label()), Translatables.notTranslatable(privilege.description()), new AuthenticationChallenge[0]);
            }
            for( String pattern : mapping.patterns()) {
                mappings.add(pattern, constraint);
            }
        }
        return mappings.build();
    }
    
    /**
     * Unwraps the matched entry to its constraint, giving null when no pattern in the mappings
     * matched the request.
     */
    private AuthorizationConstraint cacheable( MatchedTarget<AuthorizationConstraint> authorizationConstraint) {
        if (authorizationConstraint == null) {
            return null;
        }
        return authorizationConstraint.target();
    }
	
	private AuthorizationMappings mappings(HttpServletRequest request) {
        UriRequest uri = UriRequest.uriRequest(request);
        String path = uri.getPathInfo();
        AuthorizationMappings.Builder mappings = auth.mappingsBuilder();
        // Only the mappings the loader returns for this path are considered, not the whole table.
        List<MetadataLoader.PrivilegeMapping> privilegeMappings = loader.getPrivilegeForPath(path);
        boolean privilegeDefined = false;
        for ( MetadataLoader.PrivilegeMapping mapping :  privilegeMappings) {
            AuthorizationConstraint constraint;
            // A mapping with no method applies to every method; otherwise its enum name must equal
            // the request method exactly, so a GET mapping is skipped for a POST request.
            if(mapping.method() != null && ! mapping.method().name().equals(request.getMethod())) {
                continue;
            }
            for( String pattern : mapping.patterns()) {
                RoutePattern routePattern = patterns.routePattern(pattern);
                MetadataLoader.Privilege privilege = mapping.privilege();
                if(NullOrEmpty.nullOrEmpty(privilege.label()) || NullOrEmpty.nullOrEmpty(privilege.description())) {
                    constraint = new CacheablePrivilegeConstraint(routePattern, new PrivilegeConstraintImpl(privilege.name(), privilege.roles(), new AuthenticationChallenge[0]));
                } else {
                    constraint = new CacheablePrivilegeConstraint(routePattern, new EndUserAuthorizationConstraintImpl(privilege.name(), privilege.roles(), Translatables.notTranslatable(privilege.label()), Translatables.notTranslatable(privilege.description()), new AuthenticationChallenge[0]));
                }
                // Set only when a pattern is actually added, so a method-filtered or pattern-less
                // mapping leaves the fallback below active.
                privilegeDefined = true;
                mappings.add(pattern, constraint);
            }
        }
        // No privilege matched: cache an empty constraint for this path
        if(! privilegeDefined) {
            try {
                // The raw, undecoded path becomes the pattern, so later requests for exactly this
                // path can reuse the cached empty constraint; if building the pattern fails, the
                // failure is only logged at finest level and the mappings are built without it.
                RoutePattern pattern = patterns.routePattern(uri.getRawPathInfo()); 
            	AuthorizationConstraint constraint = new CacheablePrivilegeConstraint(pattern, NullPrivilegeConstraint.instance());
                mappings.add(pattern, constraint);
            } catch (Exception e) {
                log.finest(new CachingPrivilegeException(e));
            }
        }
        return mappings.build();
	}
	
	@SuppressWarnings("serial")
	private static class CachingPrivilegeException extends Exception {
	    public CachingPrivilegeException (Exception cause) {
	        super("Issue caching Privilege", cause);
	    }
	}
	
}
