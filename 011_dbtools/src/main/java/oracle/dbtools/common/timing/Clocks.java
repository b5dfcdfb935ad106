/*
 * Supplies the UTC system clock, and adapts a TimingClock to java.time.Clock by reading its
 * milliseconds. The adapter keeps a zone that only labels results; withZone changes the label,
 * never the time source.
 */
package oracle.dbtools.common.timing;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;

/**
 * Factory of {@link Clock}s.
 */
public final class Clocks {
	private Clocks() {
	}

	/**
	 * @return the system clock in UTC
	 */
	public static Clock defaultClock() {
		return Clock.systemUTC();
	}

	/**
	 * @return a {@link Clock} reading the timing clock
	 */
	public static Clock asClock(final TimingClock clock) {
		// The adapter starts in UTC, so dates it yields match defaultClock.
		return new TimingClockAdapter(clock, ZoneOffset.UTC);
	}

	private static final class TimingClockAdapter extends Clock {
		private final TimingClock clock;
		private final ZoneId zone;

		private TimingClockAdapter(TimingClock clock, ZoneId zone) {
			this.clock = clock;
			this.zone = zone;
		}

		@Override
		public ZoneId getZone() {
			return zone;
		}

		@Override
		public Clock withZone(ZoneId zone) {
			// The new adapter reads the same TimingClock, so only the zone differs.
			return new TimingClockAdapter(clock, zone);
		}

		@Override
		public long millis() {
			return clock.millis();
		}

		@Override
		public Instant instant() {
			// The instant is built from milliseconds, so anything finer than a millisecond is
			// dropped.
			return Instant.ofEpochMilli(millis());
		}
	}
}
