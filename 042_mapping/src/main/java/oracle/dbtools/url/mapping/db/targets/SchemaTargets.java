package oracle.dbtools.url.mapping.db.targets;

import oracle.dbtools.common.pools.DataSourceTarget;

/**
 * Looks up the schemas of a pool.
 */
public interface SchemaTargets {

	/**
	 * The schema the pool serves under the alias, or null when there is none.
	 */
	SchemaTarget schemaTarget(DataSourceTarget pool, String alias);

	/**
	 * The schema the target names, with its type looked up, or null when it is not known.
	 */
	SchemaTarget schemaTarget(DataSourceTarget target);
}
