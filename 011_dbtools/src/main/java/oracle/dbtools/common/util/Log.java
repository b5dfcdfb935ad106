/*
 * Adapts a JDK logger to the plugin Log interface: get wraps the logger named after the class in a
 * LoggerLog and forwards level checks and log calls to it. Each call makes a new wrapper over the
 * one JDK logger of that name.
 */
package oracle.dbtools.common.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.plugin.api.logging.LoggerLog;

/**
 * A {@link oracle.dbtools.plugin.api.logging.Log} over a JDK logger, for classes that log without
 * an injected log.
 */
public interface Log extends oracle.dbtools.plugin.api.logging.Log {

	/**
	 * @return the log of the JDK logger named after the class
	 */
	static Log get(Class<?> type) {
		final LoggerLog log = new LoggerLog(Logger.getLogger(type.getName()));
		return new Log() {
			@Override
			public boolean isLoggable(Level level) {
				return log.isLoggable(level);
			}

			@Override
			public void log(Level level, String message, Throwable thrown) {
				log.log(level, message, thrown);
			}

			@Override
			public String toString() {
				return log.toString();
			}
		};
	}
}
