package oracle.dbtools.common.pools;

import oracle.dbtools.common.config.db.DataSourceIdentifier;

/**
 * Creates data source targets.
 */
public interface DataSourceTargets {
	/**
	 * @return a builder of a target of the pool of the given type
	 */
	DataSourceTarget.Builder builder(PoolType poolType, String pool);

	/**
	 * @return the target the identifier names
	 */
	DataSourceTarget target(DataSourceIdentifier id);
}
