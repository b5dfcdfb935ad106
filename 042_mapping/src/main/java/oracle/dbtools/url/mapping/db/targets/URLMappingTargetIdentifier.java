/*
 * Reduces a mapped target to the data source identifier that names its pool, container and schema.
 */
package oracle.dbtools.url.mapping.db.targets;

import oracle.dbtools.common.config.db.DataSourceIdentifier;

/**
 * Identifies the target (pool, container, schema) a request was mapped to; it keys what is cached
 * per target.
 */
public interface URLMappingTargetIdentifier {

	DataSourceIdentifier id();
}
