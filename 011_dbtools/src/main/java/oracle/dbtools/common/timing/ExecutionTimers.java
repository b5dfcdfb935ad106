/*
 * Hands out a timer per TimingPoint whose measurements record the start instant on start and, on
 * the first stop, log a timing event with the elapsed time through the LogPipe. The shared clock
 * reads both instants, so an injected Clock makes durations predictable. Nothing is computed or
 * logged when the point's level is not loggable.
 */
package oracle.dbtools.common.timing;

import jakarta.inject.Inject;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.atomic.AtomicBoolean;

import oracle.dbtools.common.logging.LogMessage;
import oracle.dbtools.common.logging.LogPipe;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Makes {@link ExecutionTimer}s whose measurements are logged as timing events, at the level of
 * their timing point, when that level is logged.
 */
@Provides
public class ExecutionTimers {
	private final Clock clock;
	private final LogPipe log;

	@Inject
	public ExecutionTimers(@Optional Clock clock, LogPipe log) {
		// Without an injected clock, the system clock in UTC is used.
		this.clock = clock == null ? Clock.systemUTC() : clock;
		this.log = log;
	}

	/**
	 * @return the timer of the timing point
	 */
	public ExecutionTimer timer(final TimingPoint point) {
		return new ExecutionTimer() {
			@Override
			public TimingPoint point() {
				return point;
			}

			@Override
			public ExecutionTiming start() {
				// Each start makes an independent measurement, so one timer can time overlapping
				// executions.
				return new Timing(point, clock.instant());
			}

			@Override
			public String toString() {
				return "ExecutionTimer [" + point + "]";
			}
		};
	}

	private final class Timing implements ExecutionTiming {
		private final TimingPoint point;
		private final Instant start;
		private final AtomicBoolean stopped = new AtomicBoolean();

		private Timing(TimingPoint point, Instant start) {
			this.point = point;
			this.start = start;
		}

		@Override
		public void stop() {
			// Only the first stop can log, so repeated stops are harmless. The level check comes
			// after marking, so an unlogged stop still counts as the stop.
			if (stopped.compareAndSet(false, true) && log.isLoggable(point.level())) {
				Duration duration = Duration.between(start, clock.instant());
				// The event carries the start instant and the elapsed time; a start at
				// 10:00:00.000 stopped at 10:00:00.250 logs a duration of 250 milliseconds stamped
				// 10:00:00.000.
				log.log(LogMessage.builder().level(point.level()).instant(start).timingEvent(point.name(), start, duration));
			}
		}
	}
}
