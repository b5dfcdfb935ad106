/*
 * Supplies connections under a chosen ConnectionSchemaType, with the plain getConnection as
 * shorthand for DEFAULT. Being Closeable, the source is closed on its own, while each caller
 * closes the connections it receives.
 */
package oracle.dbtools.common.jdbc.provider;

import java.io.Closeable;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * A source of JDBC connections for the schema types it supports.
 */
public interface HasConnection extends Closeable {

	/**
	 * @return a connection for the default schema
	 */
	default Connection getConnection() throws SQLException {
		return getConnection(ConnectionSchemaType.DEFAULT);
	}

	/**
	 * @param schemaType which credentials to connect with
	 * @return a new (or pooled) connection, which the caller closes
	 */
	Connection getConnection(ConnectionSchemaType schemaType) throws SQLException;
}
