/*
 * A transient connection exception for a schema. The message is built from the schema and the
 * reason, the SQL state is taken from the reason, and both values are kept for callers.
 */
package oracle.dbtools.plugin.api.jdbc;

import java.sql.SQLTransientConnectionException;

/**
 * No connection could be provided to a schema. The SQL state follows the
 * {@link ConnectionNotAvailableReason reason}.
 */
public class SchemaNotAvailableException extends SQLTransientConnectionException {

	private static final long serialVersionUID = 1L;

	private final String schema;
	private final ConnectionNotAvailableReason reason;

	public SchemaNotAvailableException(String schema, ConnectionNotAvailableReason reason, Throwable cause) {
		// A null reason fails here with a NullPointerException before the fields are set.
		super("The schema: " + schema + " is not available: " + reason, reason.sqlState(), cause);
		this.schema = schema;
		this.reason = reason;
	}

	public ConnectionNotAvailableReason reason() {
		return reason;
	}

	public String schema() {
		return schema;
	}
}
