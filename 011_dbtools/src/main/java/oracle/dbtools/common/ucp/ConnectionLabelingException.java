/*
 * Unchecked failure raised while reconfiguring a pooled connection. It is tagged with the Phase
 * that failed, so callers can tell a refused schema from a database error without parsing the
 * message.
 */
package oracle.dbtools.common.ucp;

/**
 * Preparing a pooled connection for the labels a borrower asked for failed.
 */
public class ConnectionLabelingException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * The step that failed.
	 */
	public enum Phase {
		/** Switching the connection to the requested container. */
		SET_CONTAINER,
		/** The requested schema may not be proxied to. */
		BLACKLIST,
		/** Opening a proxy session to the requested schema. */
		PROXY_TO_SCHEMA,
		/** Recording the cleanup mode or ending a previous proxy session. */
		CLEANUP;
	}

	/**
	 * Set once. BLACKLIST failures carry a null cause because no database call was made.
	 */
	private final Phase phase;

	public ConnectionLabelingException(Phase phase, String message, Throwable cause) {
		super(message, cause);
		this.phase = phase;
	}

	/**
	 * @return the step that failed
	 */
	public Phase phase() {
		return phase;
	}
}
