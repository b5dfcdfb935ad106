/*
 * Defines two java.util.logging levels whose values, 550 and 650, lie between FINE (500) and
 * CONFIG (700). A logger set to 600 therefore logs TIMING but not FINE_TIMING. isTimingLevel
 * recognises them by type rather than by value, so a plain Level of 650 is not a timing level.
 */
package oracle.dbtools.common.timing;

import java.util.logging.Level;

/**
 * The log levels of timing messages. They sit between {@link Level#FINE} and {@link Level#INFO},
 * and are logged to the timing namespace.
 */
public class TimingLevel extends Level {
	private static final long serialVersionUID = 1L;

	/** Timing of the main steps, such as a whole request. */
	public static final TimingLevel TIMING = new TimingLevel("TIMING", 650);

	/** Timing of finer steps, such as a single statement. */
	public static final TimingLevel FINE_TIMING = new TimingLevel("FINE_TIMING", 550);

	protected TimingLevel(String name, int value) {
		super(name, value);
	}

	/**
	 * @return true if the level is a timing level
	 */
	public static boolean isTimingLevel(Level level) {
		return level instanceof TimingLevel;
	}
}
