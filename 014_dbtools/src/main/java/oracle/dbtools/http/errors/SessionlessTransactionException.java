/*
 * Reports a SQLException as a bad request: it is kept as the cause, and the reasons are built from
 * it under the key transaction.
 */
package oracle.dbtools.http.errors;

import java.sql.SQLException;

/**
 * A sessionless transaction could not be started, resumed or suspended (400).
 */
public class SessionlessTransactionException extends BadRequestException {
	private static final long serialVersionUID = 1L;

	public SessionlessTransactionException(SQLException cause) {
		super(cause, Reason.reasons("transaction", cause));
	}
}
