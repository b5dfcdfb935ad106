/*
 * Adapts a java.util.logging Logger to Log. log() builds a LogRecord only when the level is
 * loggable, names the record after the logger and attaches the throwable.
 */
package oracle.dbtools.plugin.api.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * A {@link Log} over a {@code java.util.logging} logger, as handed out by {@link Log#get(Class)}.
 */
public final class LoggerLog implements Log {

	private final Logger logger;

	public LoggerLog(Logger logger) {
		this.logger = logger;
	}

	@Override
	public boolean isLoggable(Level level) {
		return logger.isLoggable(level);
	}

	@Override
	public void log(Level level, String message, Throwable thrown) {
		// Checking first means no record is built and no text is worked out for filtered levels.
		if (logger.isLoggable(level)) {
			// With no message, the throwable's own message (or its class name) stands in.
			String text = message;
			if (text == null && thrown != null) {
				text = thrown.getMessage() == null ? thrown.getClass().getName() : thrown.getMessage();
			}
			LogRecord record = new LogRecord(level, text);
			// Sets the logger name so that handlers and formatters can see which logger the record
			// came from.
			record.setLoggerName(logger.getName());
			record.setThrown(thrown);
			logger.log(record);
		}
	}

	@Override
	public String toString() {
		return "LoggerLog [" + logger.getName() + "]";
	}
}
