/*
 * Instance methods log to a java.util.logging logger named after the owning class, while the
 * static ones log to the shared "oracle.dbtools.crest" logger; every message is logged at SEVERE.
 */
package oracle.dbtools.crest.util.logging;

import java.util.logging.Level;

/**
 * Logger of the model classes, written to java.util.logging under the owning class's name.
 */
public class Logger {

	/**
	 * Shared by the static methods, which have no owning class to name a logger after.
	 */
	private static final java.util.logging.Logger ROOT = java.util.logging.Logger.getLogger("oracle.dbtools.crest");

	private final java.util.logging.Logger logger;

	public Logger(Class<?> owner) {
		logger = java.util.logging.Logger.getLogger(owner.getName());
	}

	public void error(String message) {
		logger.log(Level.SEVERE, message);
	}

	public void error(String message, Throwable t) {
		logger.log(Level.SEVERE, message, t);
	}

	public static void error_(String message, Throwable t) {
		ROOT.log(Level.SEVERE, message, t);
	}

	public static void error(Throwable t) {
		// The message is String.valueOf(t), so a null throwable is logged as "null".
		ROOT.log(Level.SEVERE, String.valueOf(t), t);
	}
}
