/*
 * Error for a command that was to read a value from standard input and got none; its text is the
 * bundle entry for its key.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;

import oracle.dbtools.jdbc.pools.JDBCPoolMessages;

/**
 * A value was to be read from the standard input, but none could be read.
 */
class RedirectStdinException extends IOException {
	private static final long serialVersionUID = 1L;

	RedirectStdinException() {
		super(JDBCPoolMessages.getString("REDIRECT_STDIN"));
	}
}
