/*
 * Static helpers map severe, warn, info and fine to java.util.logging levels and route every call
 * through log, which looks up the logger named after the source class on each call.
 */
package oracle.dbtools.util;

import java.util.logging.Level;

/**
 * Logs through java.util.logging, to the logger named after the class that reports.
 */
public final class Logger {

	private Logger() {
	}

	public static void severe(Class<?> source, String message) {
		log(source, Level.SEVERE, message, null);
	}

	public static void severe(Class<?> source, String message, Throwable t) {
		log(source, Level.SEVERE, message, t);
	}

	public static void warn(Class<?> source, String message) {
		log(source, Level.WARNING, message, null);
	}

	public static void warn(Class<?> source, Throwable t) {
		// The throwable's localized message becomes the log message, so t must not be null here.
		log(source, Level.WARNING, t.getLocalizedMessage(), t);
	}

	public static void info(Class<?> source, String message) {
		log(source, Level.INFO, message, null);
	}

	public static void fine(Class<?> source, String message, Throwable t) {
		log(source, Level.FINE, message, t);
	}

	private static void log(Class<?> source, Level level, String message, Throwable t) {
		java.util.logging.Logger logger = java.util.logging.Logger.getLogger(source.getName());
		// A null throwable takes the plain log call, so no thrown value is attached to the record.
		if (t == null) {
			logger.log(level, message);
		} else {
			logger.log(level, message, t);
		}
	}
}
