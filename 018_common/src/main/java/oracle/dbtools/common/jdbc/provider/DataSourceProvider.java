package oracle.dbtools.common.jdbc.provider;

import java.sql.SQLException;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.config.db.DataSourceValidity;
import oracle.dbtools.common.config.db.DatabasePool;
import oracle.dbtools.common.jdbc.ConnectionPoolException;

/**
 * Hands out the database pool for an identifier.
 */
public interface DataSourceProvider extends DataSourceValidity {

	/**
	 * @param id identifier of the pool
	 * @return the pool, created if needed
	 * @throws ConnectionPoolException when the pool is not configured or not usable
	 */
	DatabasePool dataSource(DataSourceIdentifier id) throws SQLException, ConnectionPoolException;

	/**
	 * @return true if the pool is configured, whether or not it is usable
	 */
	boolean isPresent(DataSourceIdentifier id);

	/**
	 * @param logError log why the pool is not usable
	 * @return true if the pool is configured and usable
	 */
	boolean isValid(DataSourceIdentifier id, boolean logError);
}
