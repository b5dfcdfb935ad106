/*
 * Lifetime measured against an injected Clock. The start is read once on construction, and the
 * remaining time is recomputed from the clock on every call, so expired and toString follow
 * remainingMillis.
 */
package oracle.dbtools.common.timing;

import java.time.Clock;

import oracle.dbtools.common.util.TimeDuration;

final class LifetimeImpl implements Lifetime {
	private final Clock clock;
	private final TimeDuration duration;
	private final long start;

	LifetimeImpl(Clock clock, TimeDuration duration) {
		this.clock = clock;
		this.duration = duration;
		this.start = clock.millis();
	}

	@Override
	public TimeDuration duration() {
		return duration;
	}

	@Override
	public boolean expired() {
		return remainingMillis() == 0;
	}

	@Override
	public long remainingMillis() {
		// Example: start 1000, duration 500 ms and clock at 1300 give 200; at 1600 the raw -100 is
		// clamped to 0, which expired reads as ended.
		long remaining = start + duration.toMillis() - clock.millis();
		return Math.max(0, remaining);
	}

	@Override
	public String toString() {
		return "Lifetime[" + duration + ", remaining=" + remainingMillis() + "ms]";
	}
}
