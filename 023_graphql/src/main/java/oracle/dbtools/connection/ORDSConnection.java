/*
 * Holds the JDBC connection of one request so that it can be passed to code running queries on the
 * request's behalf.
 */
package oracle.dbtools.connection;

import java.sql.Connection;

/**
 * The database connection of a request, as handed to code that runs queries on the request's
 * behalf, such as the GraphQL engine.
 */
public class ORDSConnection {

	public ORDSConnection(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	private final Connection connection;
}
