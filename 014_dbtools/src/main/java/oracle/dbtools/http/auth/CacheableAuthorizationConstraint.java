/*
 * An authorization constraint that also exposes the route pattern of the paths it protects.
 */
package oracle.dbtools.http.auth;

import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * A constraint that protects every path its pattern matches, so it can be cached by path.
 */
public interface CacheableAuthorizationConstraint extends AuthorizationConstraint {

	RoutePattern pattern();
}
