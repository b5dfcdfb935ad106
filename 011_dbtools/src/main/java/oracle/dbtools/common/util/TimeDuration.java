package oracle.dbtools.common.util;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A length of time: an amount and its unit. The text form is the amount followed by one of the
 * suffixes <code>d</code>, <code>h</code>, <code>m</code>, <code>s</code>, <code>ms</code>,
 * <code>us</code>, <code>ns</code>, for example <code>30m</code>; an amount without suffix is in
 * seconds.
 */
public final class TimeDuration {
	private static final Pattern SYNTAX = Pattern.compile("^\\s*\\+?(\\d+)\\s*(d|h|m|s|ms|us|ns)?\\s*$");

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
		if (text == null) {
			throw new IllegalArgumentException("No time duration given");
		}
		Matcher m = SYNTAX.matcher(text.toLowerCase(Locale.ROOT));
		if (!m.matches()) {
			throw new IllegalArgumentException("Not a time duration: " + text);
		}
		try {
			return new TimeDuration(Long.parseLong(m.group(1)), unit(m.group(2)));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Not a time duration: " + text, e);
		}
	}

	public long duration() {
		return duration;
	}

	public TimeUnit unit() {
		return unit;
	}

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
		return convertTo(TimeUnit.NANOSECONDS) == ((TimeDuration) obj).convertTo(TimeUnit.NANOSECONDS);
	}

	@Override
	public int hashCode() {
		return Long.hashCode(convertTo(TimeUnit.NANOSECONDS));
	}

	/**
	 * @return the text form in the coarsest unit that expresses the duration exactly, such as
	 *         <code>2m</code> for 120 seconds; cache builder specifications read this form
	 */
	@Override
	public String toString() {
		long nanos = convertTo(TimeUnit.NANOSECONDS);
		if (nanos == 0) {
			return "0s";
		}
		for (TimeUnit candidate : TEXT_UNITS) {
			if (nanos % candidate.toNanos(1) == 0) {
				return candidate.convert(nanos, TimeUnit.NANOSECONDS) + suffix(candidate);
			}
		}
		return duration + suffix(unit);
	}

	private static final TimeUnit[] TEXT_UNITS = { TimeUnit.DAYS, TimeUnit.HOURS, TimeUnit.MINUTES, TimeUnit.SECONDS,
			TimeUnit.MILLISECONDS, TimeUnit.MICROSECONDS, TimeUnit.NANOSECONDS };

	private static TimeUnit unit(String suffix) {
		if (suffix == null) {
			return TimeUnit.SECONDS;
		}
		switch (suffix) {
		case "d":
			return TimeUnit.DAYS;
		case "h":
			return TimeUnit.HOURS;
		case "m":
			return TimeUnit.MINUTES;
		case "ms":
			return TimeUnit.MILLISECONDS;
		case "us":
			return TimeUnit.MICROSECONDS;
		case "ns":
			return TimeUnit.NANOSECONDS;
		default:
			return TimeUnit.SECONDS;
		}
	}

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
		default:
			return "s";
		}
	}
}
