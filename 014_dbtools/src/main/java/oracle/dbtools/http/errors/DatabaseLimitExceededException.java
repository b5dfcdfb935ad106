/*
 * A 503 built from the SQLException that hit the limit, tagged AUDIT rather than SERVER_ERROR,
 * with one fixed reason keyed "database".
 */
package oracle.dbtools.http.errors;

import java.sql.SQLException;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.http.HttpMessages;

/**
 * A database resource limit was reached (503).
 */
public class DatabaseLimitExceededException extends ServiceUnavailableException {
	private static final long serialVersionUID = 1L;

	public DatabaseLimitExceededException(SQLException cause) {
		super(AUDIT, cause, Reason.reason("database", new TranslatableMessage(HttpMessages.class, HttpMessages.DatabaseLimitExceeded, "")));
	}
}
