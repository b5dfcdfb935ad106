/*
 * Holds injected services as public final fields. The whole object is passed to each
 * DatabaseURLMappingImpl.Builder, and other classes read its fields directly. For example,
 * LegacyCloudTenantMappingLoader reads authenticatedSchemas and schemaOverride.
 */
package oracle.dbtools.url.mapping.db;

import jakarta.inject.Inject;

import oracle.dbtools.common.config.db.SchemaOverride;
import oracle.dbtools.common.jdbc.auth.JDBCAuthenticatedSchemas;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.RequestMappers;
import oracle.dbtools.url.mapping.db.targets.SchemaTargets;

/**
 * What database URL mappings need, gathered so they take one argument for it.
 */
@Provides
public class DatabaseURLMappingDependencies {

	public final Log log;
	public final RequestMappers requestMappers;
	public final ConnectionSchemaTypePatterns connectionPatterns;
	public final SchemaTargets schemas;
	public final SchemaOverride schemaOverride;
	public final JDBCAuthenticatedSchemas authenticatedSchemas;

	/**
	 * Each argument is stored unchanged; nothing is checked or copied.
	 */
	@Inject
	public DatabaseURLMappingDependencies(Log log, RequestMappers requestMappers, ConnectionSchemaTypePatterns connectionPatterns,
			SchemaTargets schemas, @Optional SchemaOverride schemaOverride, @Optional JDBCAuthenticatedSchemas authenticatedSchemas) {
		this.log = log;
		this.requestMappers = requestMappers;
		this.connectionPatterns = connectionPatterns;
		this.schemas = schemas;
		this.schemaOverride = schemaOverride;
		this.authenticatedSchemas = authenticatedSchemas;
	}
}
