/*
 * Sends reports of API misuse to one java.util.logging logger at SEVERE, through a single shared
 * instance.
 */
package oracle.dbtools.raptor.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reports misuse of an API, found at run time, to the log.
 */
public final class MessageLogging {

	private static final MessageLogging INSTANCE = new MessageLogging();

	private static final Logger LOGGER = Logger.getLogger(MessageLogging.class.getName());

	private MessageLogging() {
	}

	public static MessageLogging getInstance() {
		return INSTANCE;
	}

	/**
	 * @param message what went wrong
	 * @param t       where it was found
	 * @param api     the API that was misused
	 */
	public void reportAPIException(String message, Throwable t, String api) {
		// The API name leads the message, as in api: message, and the throwable is logged with its
		// stack trace.
		LOGGER.log(Level.SEVERE, api + ": " + message, t); //$NON-NLS-1$
	}
}
