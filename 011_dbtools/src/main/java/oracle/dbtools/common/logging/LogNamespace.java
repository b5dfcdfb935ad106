/*
 * Each constant names a JDK logger. level reads the threshold from properties keyed by that name,
 * and valueOf(Level) asks TimingLevel which constant a message belongs to.
 */
package oracle.dbtools.common.logging;

import java.util.Properties;
import java.util.logging.Level;

import oracle.dbtools.common.timing.TimingLevel;

/**
 * The two streams of log messages: the product's messages and the timing of operations. Each has a
 * JDK logger name, whose <code>.level</code> property sets its level.
 */
public enum LogNamespace {
	/** Messages of the product. */
	PRODUCT("oracle.dbtools"),
	/** Timing of operations. */
	TIMING("oracle.dbtools.timing");

	private final String loggerName;

	LogNamespace(String loggerName) {
		this.loggerName = loggerName;
	}

	/**
	 * @return the name of the JDK logger of the namespace
	 */
	public String loggerName() {
		return loggerName;
	}

	/**
	 * @return the name of the namespace: the name of its JDK logger
	 */
	public String namespace() {
		return loggerName;
	}

	/**
	 * @param properties the properties to read, e.g. the system properties
	 * @return the level given by the property <code>&lt;logger name&gt;.level</code>, INFO if absent
	 *         or not a level
	 */
	public Level level(Properties properties) {
		// For TIMING the key is oracle.dbtools.timing.level.
		String value = properties == null ? null : properties.getProperty(loggerName + ".level");
		if (value != null) {
			try {
				// Level.parse accepts a name such as FINE or a number such as 500. Surrounding
				// spaces are trimmed first.
				return Level.parse(value.trim());
			} catch (IllegalArgumentException e) {
				// not a level, use the default
			}
		}
		return Level.INFO;
	}

	/**
	 * @return the namespace of messages of the level: timing levels belong to {@link #TIMING}
	 */
	public static LogNamespace valueOf(Level level) {
		// This overloads the enum's valueOf(String) and takes a level, not a constant name.
		return TimingLevel.isTimingLevel(level) ? TIMING : PRODUCT;
	}
}
