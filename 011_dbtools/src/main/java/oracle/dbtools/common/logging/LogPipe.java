/*
 * Sits between callers of Log and a LogSink. It checks the sink's level, builds a LogMessage with
 * the level, time, text and exception, and hands it on. The overload taking a prepared builder
 * skips the level check.
 */
package oracle.dbtools.common.logging;

import jakarta.inject.Inject;

import java.time.Clock;
import java.util.Objects;
import java.util.logging.Level;

import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The {@link Log} of the product: turns each call into a {@link LogMessage} stamped with the clock
 * and passes it to the {@link LogSink}.
 */
@Provides
public class LogPipe implements Log {
	private final Clock clock;
	private final LogSink sink;

	/**
	 * @param clock the clock stamping the messages, the system clock if <code>null</code>
	 * @param sink  the destination of the messages
	 */
	@Inject
	public LogPipe(@Optional Clock clock, LogSink sink) {
		// The clock falls back to UTC system time. The sink is required, and a null sink fails at
		// construction.
		this.clock = clock == null ? Clock.systemUTC() : clock;
		this.sink = Objects.requireNonNull(sink);
	}

	@Override
	public boolean isLoggable(Level level) {
		return sink.isLoggable(level);
	}

	@Override
	public void log(Level level, String message, Throwable thrown) {
		// The level is checked before anything is built, so a message below the sink's level costs
		// almost nothing.
		if (!isLoggable(level)) {
			return;
		}
		LogMessage.Builder b = LogMessage.builder().level(level).instant(clock.instant());
		if (message != null) {
			// The text is supplied lazily through a lambda, and a null message leaves the text
			// unset.
			b.message(() -> message);
		}
		if (thrown != null) {
			// an exception with a log level trait sets the level of the message
			b.thrown(thrown);
		}
		log(b);
	}

	/**
	 * Passes a prepared message to the sink.
	 */
	public void log(LogMessage.Builder message) {
		// Unlike log(Level, String, Throwable), this passes the message on without checking
		// isLoggable.
		sink.log(message);
	}

	/**
	 * @return the destination of the messages
	 */
	public LogSink sink() {
		return sink;
	}

	@Override
	public String toString() {
		return "LogPipe [sink=" + sink + "]";
	}
}
