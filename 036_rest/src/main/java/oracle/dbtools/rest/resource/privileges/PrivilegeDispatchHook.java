/*
 * Checks authorization for each dispatched request. before reads the score stored under
 * DispatchHooks.DISPATCH_SCORE, turns the privilege name that score declares (or else the request
 * path) into an AuthorizationConstraint, and tests that constraint against the request's
 * principal. Privilege names are looked up in the built-in providers first and then in the
 * per-schema cache of database definitions; path mappings come from that same cache. Any optional
 * collaborator left unbound switches off the lookup that needs it, and that lookup then yields no
 * constraint.
 */
package oracle.dbtools.rest.resource.privileges;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.challenges.Challenges;
import oracle.dbtools.auth.privileges.AnnotationPrivilegeConstraint;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.dispatch.DispatchScoreBase;
import oracle.dbtools.dispatch.DispatchableResourceType;
import oracle.dbtools.http.auth.HttpBasicChallengeConstraint;
import oracle.dbtools.http.dispatch.HasCommonMetaData;
import oracle.dbtools.http.dispatch.hooks.DispatchHook;
import oracle.dbtools.http.dispatch.hooks.DispatchHookBase;
import oracle.dbtools.http.dispatch.hooks.DispatchHooks;
import oracle.dbtools.http.errors.ForbiddenException;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.http.errors.UnauthorizedException;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.plugin.api.security.HasPrivileges;
import oracle.dbtools.plugin.api.security.NotAuthorizedException;
import oracle.dbtools.plugin.api.security.annotations.Privilege;
import oracle.dbtools.rest.resource.cache.SchemaCaches;
import oracle.dbtools.rest.resource.modules.jdbc.JDBCPrivilegeConstraints;
import oracle.dbtools.rest.resource.privileges.jdbc.JDBCPrivilegeMappings;
import oracle.dbtools.url.mapping.db.targets.URLMappingTargetIdentifier;

/**
 * Enforces the privilege the dispatched resource requires ({@code @RequiresPrivilege} or
 * {@code @PathTemplate(requiresPrivilege)}), before any other hook. The privilege is one of the
 * built-in ones, or else one defined in the database, cached per schema; an unknown privilege
 * constrains nothing. A user-defined or user-enabled resource that declares none is protected by
 * the privilege the database maps to its path, if any, also cached per schema; a built-in one is
 * not looked up. A request without a user is answered 401, with a Basic challenge when the
 * request's URL mapping has a realm, and one whose user does not hold the privilege 403.
 */
@Provides(DispatchHook.class)
@Priority(Integer.MAX_VALUE)
public class PrivilegeDispatchHook extends DispatchHookBase {

	/**
	 * Searched in order by constraint; the first provider that knows the name supplies the
	 * privilege.
	 */
	private final Iterable<HasPrivileges> builtIn;
	/**
	 * Together with caches and schema, lets constraint find privileges defined in the database;
	 * null when not bound, and then such names constrain nothing.
	 */
	private final JDBCPrivilegeConstraints database;
	private final SchemaCaches caches;
	private final URLMappingTargetIdentifier schema;
	private final String realm;
	private final JDBCPrivilegeMappings mappings;
	private final RoutePatterns routes;

	@Inject
	PrivilegeDispatchHook(Iterable<HasPrivileges> builtIn, @Optional JDBCPrivilegeConstraints database,
			@Optional SchemaCaches caches, @Optional URLMappingTargetIdentifier schema,
			@Optional @Named("security.basic.realm") String realm, @Optional JDBCPrivilegeMappings mappings,
			RoutePatterns routes) {
		this.builtIn = builtIn;
		this.database = database;
		this.mappings = mappings;
		this.routes = routes;
		this.caches = caches;
		this.schema = schema;
		this.realm = realm;
	}

	/**
	 * Returns the same request when access is allowed, so dispatch goes on unchanged; otherwise it
	 * throws.
	 */
	@Override
	public HttpServletRequest before(Servlet servlet, HttpServletRequest request, HttpServletResponse response)
			throws ServletResponseException, IOException {
		Object score = request.getAttribute(DispatchHooks.DISPATCH_SCORE);
		// A score without common metadata, or no score at all, gives a null name, and the request
		// then falls to the path mapping.
		String name = score instanceof HasCommonMetaData ? ((HasCommonMetaData) score).common().requiresPrivilege() : null;
		// An explicit privilege always wins. For example, a resource declaring a privilege never
		// reaches mapped, even when the name is unknown and constraint returns null.
		AuthorizationConstraint constraint = !NullOrEmpty.nullOrEmpty(name) ? constraint(name) : isBuiltIn(score) ? null : mapped(request);
		Principal principal = request.getUserPrincipal();
		// A null constraint means the resource is unprotected, so anonymous requests pass as well.
		if (constraint == null || constraint.authorized(principal)) {
			return request;
		}
		// A missing user gets 401 so that the client can authenticate and retry; a user who lacks
		// the privilege falls through to the 403.
		if (principal == null) {
			throw new UnauthorizedException(new NotAuthorizedException(constraint.name()),
					realm == null ? Challenges.NO_CHALLENGE : new HttpBasicChallengeConstraint(realm).challenges());
		}
		throw new ForbiddenException();
	}

	/**
	 * Built-in privileges shadow database ones of the same name, because they are checked first.
	 */
	private AuthorizationConstraint constraint(String name) {
		for (HasPrivileges privileges : builtIn) {
			Privilege privilege = privileges.privilege(name);
			if (privilege != null) {
				return new AnnotationPrivilegeConstraint(privilege);
			}
		}
		if (database == null || caches == null || schema == null) {
			return null;
		}
		return caches.schemaCache(schema).privileges().authorizationConstraint(database, name);
	}

	/**
	 * True for the score of a built-in resource, which the database's path mappings do not protect.
	 */
	private static boolean isBuiltIn(Object score) {
		// A score of any other type counts as not built in, so its path mappings are still looked
		// up.
		if (!(score instanceof DispatchScoreBase)) {
			return false;
		}
		DispatchableResourceType type = ((DispatchScoreBase) score).type();
		return type == DispatchableResourceType.BUILT_IN_RESOURCE || type == DispatchableResourceType.BUILT_IN_OVERLAPPING_RESOURCE;
	}

	private AuthorizationConstraint mapped(HttpServletRequest request) {
		if (mappings == null || caches == null || schema == null) {
			return null;
		}
		// Resolved from the schema's cached privileges, which are handed the request and the route
		// patterns to match its path.
		return caches.schemaCache(schema).privileges().authorizationConstraint(mappings, request, routes);
	}
}
