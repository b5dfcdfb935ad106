/*
 * Raised as an IOException when a user command finds no credentials file; the message comes from
 * JDBCPoolMessages.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.nio.file.Path;

import oracle.dbtools.jdbc.pools.JDBCPoolMessages;

/**
 * A user command found no credentials file.
 */
class CredentialsNotFoundException extends IOException {
	private static final long serialVersionUID = 1L;

	CredentialsNotFoundException(String command, String name, Path credentials) {
		// The message is formatted from CREDENTIALS_NOT_FOUND with the command, name and path; a
		// missing key gives "!CREDENTIALS_NOT_FOUND!".
		super(JDBCPoolMessages.format("CREDENTIALS_NOT_FOUND", command, name, credentials));
	}
}
