/*
 * Declares which administrator connection type each database API path needs. The route pattern set
 * is built once, when the injector constructs this provider, and patterns() returns that same set
 * unchanged.
 */
package oracle.dbtools.dbapi;

import jakarta.inject.Inject;

import oracle.dbtools.common.jdbc.provider.ConnectionSchemaType;
import oracle.dbtools.http.routes.RoutePatternSet;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.BelongsTo;
import oracle.dbtools.url.mapping.db.HasConnectionSchemaTypePatterns;

@Provides
@BelongsTo("ords-db-api")
public class DBAPIAdminResources implements HasConnectionSchemaTypePatterns {

	private final RoutePatternSet<ConnectionSchemaType> patterns;

	@Inject
	DBAPIAdminResources(RoutePatterns routes) {
		// Paths under /database/pdbs need a CDB administrator and the Open Service Broker paths
		// need a target-based administrator. The data pump, snapshot, APEX and
		// sessionless-transaction paths need a plain administrator. The single-PDB path is listed
		// both with and without a trailing slash.
		patterns = routes.patternSet(ConnectionSchemaType.class)
				.add("/database/pdbs/",ConnectionSchemaType.CDB_ADMINISTRATOR)
				.add("/database/pdbs/:pdb_name/",ConnectionSchemaType.CDB_ADMINISTRATOR)
				.add("/database/pdbs/:pdb_name/status",ConnectionSchemaType.CDB_ADMINISTRATOR)
				.add("/openservicebroker/v2/catalog",ConnectionSchemaType.TARGET_BASED_ADMINISTRATOR)
				.add("/openservicebroker/v2/service_instances/:instance_id",ConnectionSchemaType.TARGET_BASED_ADMINISTRATOR)
				.add("/database/datapump/",ConnectionSchemaType.ADMINISTRATOR)
				.add("/database/snapshots/",ConnectionSchemaType.ADMINISTRATOR)
				.add("/apex/",ConnectionSchemaType.ADMINISTRATOR)
				.add("/database/pdbs/",ConnectionSchemaType.CDB_ADMINISTRATOR)
				.add("/database/pdbs/:pdb_name",ConnectionSchemaType.CDB_ADMINISTRATOR)
				.add("/database/sessionless-transactions/",ConnectionSchemaType.ADMINISTRATOR)
				.build();
	}

	@Override
	public RoutePatternSet<ConnectionSchemaType> patterns() {
		return patterns;
	}
}
