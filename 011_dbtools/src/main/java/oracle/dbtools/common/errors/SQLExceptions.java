package oracle.dbtools.common.errors;

import java.sql.SQLException;

/**
 * Helpers for the vendor error numbers of {@link SQLException}s, which pools and drivers often wrap
 * in further SQL exceptions.
 */
public final class SQLExceptions {
	private SQLExceptions() {
	}

	/**
	 * @return the first non-zero vendor error number found walking the chain of SQL exception
	 *         causes, starting with the exception itself, or 0 when there is none
	 */
	public static int getErrorCode(SQLException e) {
		for (Throwable t = e; t instanceof SQLException; t = t.getCause()) {
			int code = ((SQLException) t).getErrorCode();
			if (code != 0) {
				return code;
			}
			if (t.getCause() == t) {
				break;
			}
		}
		return 0;
	}

	/**
	 * @return the deepest {@link SQLException} in the cause chain of the throwable (the throwable
	 *         itself included), or null when the chain has none
	 */
	public static Throwable getSQLExceptionRootCause(Throwable t) {
		Throwable root = null;
		for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
			if (c instanceof SQLException) {
				root = c;
			}
		}
		return root;
	}
}
