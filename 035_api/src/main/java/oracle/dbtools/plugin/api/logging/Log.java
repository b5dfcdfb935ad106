/*
 * A logging facade over the java.util.logging levels. Implementations supply isLoggable and the
 * three-argument log, and every level shorthand forwards to log with a null message or a null
 * throwable. Log.get wraps a named JDK logger in LoggerLog for code that is not injected. The
 * Level constants re-export the JDK levels so callers need no extra import.
 */
package oracle.dbtools.plugin.api.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The log that plugins write to. Every message goes through {@link #log(Level, String, Throwable)};
 * the level methods are shorthands for it. A message or a throwable may be absent (null), but not
 * both.
 */
public interface Log {

	/**
	 * These are the same objects as the java.util.logging.Level constants, so they compare equal
	 * to levels obtained elsewhere.
	 */
	Level SEVERE = Level.SEVERE;
	Level WARNING = Level.WARNING;
	Level INFO = Level.INFO;
	Level CONFIG = Level.CONFIG;
	Level FINE = Level.FINE;
	Level FINER = Level.FINER;
	Level FINEST = Level.FINEST;

	/**
	 * A log for code that is not injected, writing to the {@code java.util.logging} logger named
	 * after the given type.
	 */
	static Log get(Class<?> type) {
		// Builds a new LoggerLog on every call, but the JDK logger is looked up by the type's
		// fully qualified name, so callers that pass the same type write to the same named logger.
		return new LoggerLog(Logger.getLogger(type.getName()));
	}

	/**
	 * Whether a message at the given level would be recorded.
	 */
	boolean isLoggable(Level level);

	/**
	 * Records a message and/or a throwable at the given level.
	 */
	void log(Level level, String message, Throwable thrown);

	default void severe(String message) {
		// Each shorthand passes null for the argument it lacks and relies on the three-argument
		// log to handle it.
		log(SEVERE, message, null);
	}

	default void severe(Throwable thrown) {
		// Passes a null message, so LoggerLog takes the text from the throwable.
		log(SEVERE, null, thrown);
	}

	default void severe(String message, Throwable thrown) {
		log(SEVERE, message, thrown);
	}

	default void warning(String message) {
		log(WARNING, message, null);
	}

	default void warning(Throwable thrown) {
		log(WARNING, null, thrown);
	}

	default void warning(String message, Throwable thrown) {
		log(WARNING, message, thrown);
	}

	default void info(String message) {
		log(INFO, message, null);
	}

	default void info(Throwable thrown) {
		log(INFO, null, thrown);
	}

	default void info(String message, Throwable thrown) {
		log(INFO, message, thrown);
	}

	/**
	 * CONFIG has only the message form, unlike the other levels.
	 */
	default void config(String message) {
		log(CONFIG, message, null);
	}

	default void fine(String message) {
		log(FINE, message, null);
	}

	default void fine(Throwable thrown) {
		log(FINE, null, thrown);
	}

	default void fine(String message, Throwable thrown) {
		log(FINE, message, thrown);
	}

	default void finer(String message) {
		log(FINER, message, null);
	}

	default void finer(Throwable thrown) {
		log(FINER, null, thrown);
	}

	default void finer(String message, Throwable thrown) {
		log(FINER, message, thrown);
	}

	default void finest(String message) {
		log(FINEST, message, null);
	}

	default void finest(Throwable thrown) {
		log(FINEST, null, thrown);
	}

	default void finest(String message, Throwable thrown) {
		log(FINEST, message, thrown);
	}
}
