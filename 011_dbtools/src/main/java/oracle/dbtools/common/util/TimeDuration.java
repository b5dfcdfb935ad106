/*
 * Holds an amount with its TimeUnit and compares durations by their length in nanoseconds, so 60s
 * equals 1m. Parsing is delegated to the plugin API's TimeDuration and copied into this type.
 * toString picks the coarsest unit that divides the length exactly.
 */
package oracle.dbtools.common.util;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * A length of time: an amount and its unit. The text form is the amount followed by one of the
 * suffixes <code>d</code>, <code>h</code>, <code>m</code>, <code>s</code>, <code>ms</code>,
 * <code>us</code>, <code>ns</code>, for example <code>30m</code>; an amount without suffix is in
 * seconds.
 */
public final class TimeDuration {
	private final long duration;
	private final TimeUnit unit;

	public TimeDuration(long duration, TimeUnit unit) {
		this.duration = duration;
		this.unit = Objects.requireNonNull(unit);
	}

	/**
	 * @param text the text form of a duration, e.g. <code>60s</code>
	 * @return the duration
	 * @throws IllegalArgumentException if the text is not a duration
	 */
	public static TimeDuration parse(String text) throws IllegalArgumentException {
		// Parse errors come from the plugin API's parser; this method only copies the amount and
		// unit.
		oracle.dbtools.plugin.api.conf.TimeDuration parsed = oracle.dbtools.plugin.api.conf.TimeDuration.parse(text);
		return new TimeDuration(parsed.duration(), parsed.unit());
	}

	public long duration() {
		return duration;
	}

	public TimeUnit unit() {
		return unit;
	}

	/**
	 * TimeUnit.convert truncates toward zero and saturates at the long limits, so 90s in minutes
	 * gives 1.
	 */
	public long convertTo(TimeUnit unit) {
		return unit.convert(duration, this.unit);
	}

	public long toMillis() {
		return convertTo(TimeUnit.MILLISECONDS);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TimeDuration)) {
			return false;
		}
		// Comparing in nanoseconds makes 1h equal 60m; lengths past about 292 years saturate and
		// so can compare equal.
		return convertTo(TimeUnit.NANOSECONDS) == ((TimeDuration) obj).convertTo(TimeUnit.NANOSECONDS);
	}

	@Override
	public int hashCode() {
		// Hashes the same nanosecond value that equals compares, so equal durations share a hash.
		return Long.hashCode(convertTo(TimeUnit.NANOSECONDS));
	}

	/**
	 * @return the text form in the coarsest unit that expresses the duration exactly, such as
	 *         <code>2m</code> for 120 seconds; cache builder specifications read this form
	 */
	@Override
	public String toString() {
		long nanos = convertTo(TimeUnit.NANOSECONDS);
		// Zero is divisible by every unit, so it is written in seconds.
		if (nanos == 0) {
			return "0s";
		}
		for (TimeUnit candidate : TEXT_UNITS) {
			// Units are tried from days downward, so 7200s gives 2h and 90s stays 90s.
			if (nanos % candidate.toNanos(1) == 0) {
				return candidate.convert(nanos, TimeUnit.NANOSECONDS) + suffix(candidate);
			}
		}
		return duration + suffix(unit);
	}

	/**
	 * Coarsest unit first; this order decides which unit toString chooses.
	 */
	private static final TimeUnit[] TEXT_UNITS = { TimeUnit.DAYS, TimeUnit.HOURS, TimeUnit.MINUTES, TimeUnit.SECONDS,
			TimeUnit.MILLISECONDS, TimeUnit.MICROSECONDS, TimeUnit.NANOSECONDS };

	private static String suffix(TimeUnit unit) {
		switch (unit) {
		case DAYS:
			return "d";
		case HOURS:
			return "h";
		case MINUTES:
			return "m";
		case MILLISECONDS:
			return "ms";
		case MICROSECONDS:
			return "us";
		case NANOSECONDS:
			return "ns";
		// SECONDS reaches the default and gives s.
		default:
			return "s";
		}
	}
}
