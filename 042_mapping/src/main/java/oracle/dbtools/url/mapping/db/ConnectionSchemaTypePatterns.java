/*
 * Builds one route pattern set, once and at injection, from the patterns that every resource
 * declares. Each pattern is expanded into the paths that APIDescriptions gives for the resource's
 * class. connectionSchemaType() then matches a request against that set and returns the connection
 * type of the match.
 */
package oracle.dbtools.url.mapping.db;

import jakarta.inject.Inject;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.jdbc.provider.ConnectionSchemaType;
import oracle.dbtools.http.routes.MatchedTarget;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatternSet;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.http.versioning.APIDescriptions;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Tells which kind of connection the path of a request needs, from the patterns the resources
 * declare.
 */
@Provides
@ApplicationScoped
public class ConnectionSchemaTypePatterns {

	/**
	 * Built once in the constructor and only read afterwards.
	 */
	private final RoutePatternSet<ConnectionSchemaType> patterns;

	@Inject
	public ConnectionSchemaTypePatterns(RoutePatterns routes, Iterable<HasConnectionSchemaTypePatterns> resources, APIDescriptions apis) {
		// Allows one path to be registered with more than one connection type.
		RoutePatternSet.Builder<ConnectionSchemaType> patterns = routes.patternSet(ConnectionSchemaType.class).allowMultipleTargets(true);
		for (HasConnectionSchemaTypePatterns resource : resources) {
			// the patterns of a resource that belongs to a versioned API stand under its versions
			for (Map.Entry<RoutePattern, ConnectionSchemaType> entry : resource.patterns().entries()) {
				// Every path returned for the pattern is added with the same connection type. If
				// APIDescriptions returns no path, the pattern is not added at all.
				for (String path : apis.paths(resource.getClass(), entry.getKey().toString())) {
					patterns.add(path, entry.getValue());
				}
			}
		}
		this.patterns = patterns.build();
	}

	/**
	 * The kind of connection the request needs, or null when its path declares none.
	 */
	public ConnectionSchemaType connectionSchemaType(HttpServletRequest request) {
		MatchedTarget<ConnectionSchemaType> match = patterns.choose(request);
		// With no match the result is null. When a path has several targets, choose() picks which
		// one is used.
		return match == null ? null : match.target();
	}
}
