/*
 * Reasons a connection could not be provided, each carrying the SQL state that the connection
 * exceptions pass to their SQLException superclass.
 */
package oracle.dbtools.plugin.api.jdbc;

/**
 * Why a connection could not be provided, with the SQL state reported for it.
 */
public enum ConnectionNotAvailableReason {
	/**
	 * The database or schema does not exist, or the caller may not use it.
	 */
	NOT_AUTHORIZED_OR_NOT_FOUND("08003"),
	/**
	 * The database rejected the connection.
	 */
	SERVER_REJECTED_CONNECTION("08004"),
	/**
	 * No connection to the database could be established.
	 */
	CLIENT_COULD_NOT_ESTABLISH_CONNECTION("08001");

	private final String sqlState;

	/**
	 * Each constant passes its own state string, so the reason alone decides an exception's SQL
	 * state.
	 */
	ConnectionNotAvailableReason(String sqlState) {
		this.sqlState = sqlState;
	}

	/**
	 * The SQL state of the connection exception class for this reason.
	 */
	public String sqlState() {
		return sqlState;
	}
}
