/*
 * Turns configuration text such as 30m into an amount and a TimeUnit, and back again through
 * toString. parse matches the text against SYNTAX, reads the digits as a long and maps the suffix
 * with unit(); suffix() is its inverse for toString. equals, hashCode and exceeded first convert
 * to a common unit, so 60s and 1m compare equal. Instances are immutable, and the disabled one is
 * shared.
 */
package oracle.dbtools.plugin.api.conf;

import java.time.Instant;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A length of time in a unit, as written in configuration: a whole number followed by a unit,
 * {@code d}, {@code h}, {@code m}, {@code s}, {@code ms}, {@code us} or {@code ns}; a number
 * without a unit counts seconds. For example {@code 10s}, {@code 30m} or {@code 500ms}.
 * <p>
 * A zero duration is disabled.
 */
public final class TimeDuration {

	/**
	 * Text is lowercased before matching, so 10S and 10s both parse. A plus sign is allowed but a
	 * minus is not, so parsed durations are never negative. matches() backtracks from m to ms, so
	 * 500ms reads as milliseconds rather than failing.
	 */
	private static final Pattern SYNTAX = Pattern.compile("^\\s*\\+?(\\d+)\\s*(d|h|m|s|ms|us|ns)?\\s*$");

	private static final TimeDuration DISABLED = new TimeDuration(0, TimeUnit.SECONDS);

	/**
	 * The disabled duration, zero seconds.
	 */
	public static TimeDuration disabled() {
		return DISABLED;
	}

	/**
	 * Reads a duration written as described above.
	 *
	 * @throws IllegalArgumentException when the text is not a duration
	 */
	public static TimeDuration parse(String text) throws IllegalArgumentException {
		if (text == null) {
			throw new IllegalArgumentException("No time duration given");
		}
		Matcher m = SYNTAX.matcher(text.toLowerCase(Locale.ROOT));
		if (!m.matches()) {
			throw new IllegalArgumentException("Not a time duration: " + text);
		}
		long duration;
		try {
			// Digits that overflow a long, such as twenty nines, pass the pattern but fail here
			// and are reported as not a duration.
			duration = Long.parseLong(m.group(1));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Not a time duration: " + text, e);
		}
		return new TimeDuration(duration, unit(m.group(2)));
	}

	private static TimeUnit unit(String suffix) {
		// A missing suffix means seconds, so 10 parses as 10 seconds and prints back as 10s.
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
		// The suffix s has no case of its own and lands here.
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

	private final long duration;
	private final TimeUnit unit;

	/**
	 * Unlike parse, this accepts any long, so it can build negative durations, which enabled()
	 * treats as disabled.
	 */
	public TimeDuration(long duration, TimeUnit unit) {
		this.duration = duration;
		this.unit = Objects.requireNonNull(unit);
	}

	/**
	 * This duration in the given unit, truncated.
	 */
	public long convertTo(TimeUnit unit) {
		// TimeUnit.convert truncates toward zero, so 1500ms converted to seconds gives 1.
		return unit.convert(duration, this.unit);
	}

	/**
	 * The amount, in {@link #unit()}.
	 */
	public long duration() {
		return duration;
	}

	/**
	 * True unless the duration is zero (or less).
	 */
	public boolean enabled() {
		return duration > 0;
	}

	/**
	 * Whether more than this duration has passed from start to now, both in epoch milliseconds.
	 */
	public boolean exceeded(long start, long now) {
		// The comparison is strictly greater: for 10s, toMillis is 10000, so an elapsed 10000 ms
		// is not exceeded and 10001 ms is.
		return now - start > toMillis();
	}

	/**
	 * Whether more than this duration has passed from start to now.
	 */
	public boolean exceeded(Instant start, Instant now) {
		return exceeded(start.toEpochMilli(), now.toEpochMilli());
	}

	/**
	 * This duration in milliseconds.
	 */
	public long toMillis() {
		return convertTo(TimeUnit.MILLISECONDS);
	}

	public TimeUnit unit() {
		return unit;
	}

	/**
	 * Two durations are equal when they are the same length of time, whatever their units.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TimeDuration)) {
			return false;
		}
		TimeDuration other = (TimeDuration) obj;
		// Both sides go to the finest unit, so 1m and 60000ms both become 60000000000 and are
		// equal.
		return convertTo(TimeUnit.NANOSECONDS) == other.convertTo(TimeUnit.NANOSECONDS);
	}

	@Override
	public int hashCode() {
		// Hashes the same nanosecond count that equals compares, so equal durations in different
		// units hash alike.
		return Long.hashCode(convertTo(TimeUnit.NANOSECONDS));
	}

	/**
	 * The duration as written in configuration, for example {@code 10s}.
	 */
	@Override
	public String toString() {
		return duration + suffix(unit);
	}
}
