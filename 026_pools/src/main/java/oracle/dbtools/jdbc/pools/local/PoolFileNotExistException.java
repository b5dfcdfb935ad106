/*
 * Error for a setting command aimed at a pool whose folder holds no pool file. As an IOException
 * it passes through the same throws clauses as file failures.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.nio.file.Path;

import oracle.dbtools.jdbc.pools.JDBCPoolMessages;

/**
 * The database pool of a setting command does not exist.
 */
class PoolFileNotExistException extends IOException {
	private static final long serialVersionUID = 1L;

	PoolFileNotExistException(String command, String name, String poolName, Path poolFolder) {
		// The message comes from the pool message bundle, filled with the command, the setting
		// name, the pool name and the folder.
		super(JDBCPoolMessages.format("POOL_FILE_NOT_EXIST", command, name, poolName, poolFolder));
	}
}
