/*
 * Classifies a connection by trying the emulator's own check first, then the Oracle driver's
 * wrapper, then the reported product name. matches and supportsSchemaProxy build on that result.
 */
package oracle.dbtools.common.pools;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulatorContainer;

/**
 * What kind of database a JDBC connection is to.
 */
public enum ConnectionType {
	/** An Oracle database. */
	ORACLE,
	/** The in-process Oracle emulator. */
	EMULATOR,
	/** Any other database. */
	OTHER;

	/**
	 * @return true if the connection is of this type
	 */
	public boolean matches(Connection conn) {
		return this == type(conn);
	}

	/**
	 * Only Oracle connections can open proxy sessions to other schemas.
	 */
	public boolean supportsSchemaProxy() {
		return this == ORACLE;
	}

	/**
	 * The emulator is recognised by its URL; Oracle by the driver's connection type or the
	 * product name the database reports. A connection that cannot be inspected is OTHER.
	 */
	public static ConnectionType type(Connection conn) {
		if (conn == null) {
			return OTHER;
		}
		// Checked first, so an emulator connection, which runs on Java DB, is EMULATOR rather than
		// falling through to OTHER.
		if (OracleEmulatorContainer.isEmulatorConnection(conn)) {
			return EMULATOR;
		}
		try {
			if (conn.isWrapperFor(oracle.jdbc.OracleConnection.class)) {
				return ORACLE;
			}
			DatabaseMetaData metadata = conn.getMetaData();
			if (metadata != null && "Oracle".equalsIgnoreCase(metadata.getDatabaseProductName())) {
				return ORACLE;
			}
		} catch (SQLException | RuntimeException e) {
			return OTHER;
		}
		return OTHER;
	}
}
