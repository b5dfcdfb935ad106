/*
 * ConnectionSchemaTypePatterns collects these patterns from every implementation and places each
 * under its API's paths.
 */
package oracle.dbtools.url.mapping.db;

import oracle.dbtools.common.jdbc.provider.ConnectionSchemaType;
import oracle.dbtools.http.routes.RoutePatternSet;

/**
 * Resources whose paths need connections of a particular kind (e.g. an administrator's).
 */
public interface HasConnectionSchemaTypePatterns {

	RoutePatternSet<ConnectionSchemaType> patterns();
}
