package oracle.dbtools.common.pools;

import oracle.dbtools.common.config.db.DataSourceIdentifier;

/**
 * Identifies a schema (or a unit within one, such as an APEX workspace) of a data source.
 */
public interface SchemaIdentifier {
	/**
	 * @return the data source the schema belongs to
	 */
	DataSourceIdentifier id();
}
