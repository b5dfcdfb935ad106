/*
 * Exposes the route pattern that a dispatch score was matched against.
 */
package oracle.dbtools.http.dispatch;

import oracle.dbtools.http.routes.RoutePattern;

/**
 * A score obtained by matching a route pattern.
 */
public interface HasRoutePattern {

	RoutePattern pattern();
}
