/*
 * A transient connection exception for a host's database. The message names the host and the
 * reason, and the SQL state comes from the reason; both values are kept for callers.
 */
package oracle.dbtools.plugin.api.jdbc;

import java.sql.SQLTransientConnectionException;

/**
 * No connection could be provided to the database mapped to a host. The SQL state follows the
 * {@link ConnectionNotAvailableReason reason}.
 */
public class DatabaseNotAvailableException extends SQLTransientConnectionException {

	private static final long serialVersionUID = 1L;

	private final String host;
	private final ConnectionNotAvailableReason reason;

	public DatabaseNotAvailableException(String host, ConnectionNotAvailableReason reason, Throwable cause) {
		// The reason must not be null, because its sqlState() is called here.
		super("The database for host: " + host + " is not available: " + reason, reason.sqlState(), cause);
		this.host = host;
		this.reason = reason;
	}

	public String host() {
		return host;
	}

	public ConnectionNotAvailableReason reason() {
		return reason;
	}
}
