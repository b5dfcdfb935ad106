/*
 * Error raised when a setting command names a setting that has no value. One constructor reports
 * the global settings folder and the other the pool and its folder.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.nio.file.Path;

import oracle.dbtools.jdbc.pools.JDBCPoolMessages;

/**
 * A setting command named a setting that is not set, in the global settings or in those of a
 * database pool.
 */
class SettingNotFoundException extends IOException {
	private static final long serialVersionUID = 1L;

	/**
	 * Not set in the global settings of the folder.
	 */
	SettingNotFoundException(String command, String name, Path globalFolder) {
		// Uses its own bundle key, so the message names the global folder instead of a pool.
		super(JDBCPoolMessages.format("GLOBAL_SETTING_NOT_FOUND", command, name, globalFolder));
	}

	/**
	 * Not set for the pool in the folder.
	 */
	SettingNotFoundException(String command, String name, String poolName, Path poolFolder) {
		super(JDBCPoolMessages.format("SETTING_NOT_FOUND", command, name, poolName, poolFolder));
	}
}
