/*
 * The delay and the retry limit are both read from the attempt count. attempt() must therefore run
 * before errorRaised() and retry() for each try. lastError holds the failure that retry() logs,
 * and succeeded() clears it.
 */
package oracle.dbtools.common.concurrent;

import oracle.dbtools.common.util.Selector;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The state of one {@link RetryStrategy#execute(java.util.concurrent.Callable) execution}: the
 * attempts made and the last error. Between attempts it waits an exponential back-off, doubled on
 * each retry up to the maximum interval, plus a random jitter of up to the same amount.
 */
final class RetryContext {
	private final Log log;
	private final int retryCount;
	private final long backOffInterval;
	private final long maximumInterval;
	private final RetryStrategy.RandomNumberGenerator jitterSource;
	private final Selector<Throwable> retryableExceptions;

	private int attempts;
	private Exception lastError;

	RetryContext(Log log, int retryCount, long backOffInterval, long maximumInterval,
			RetryStrategy.RandomNumberGenerator jitterSource, Selector<Throwable> retryableExceptions) {
		this.log = log;
		this.retryCount = retryCount;
		this.backOffInterval = backOffInterval;
		this.maximumInterval = maximumInterval;
		this.jitterSource = jitterSource;
		this.retryableExceptions = retryableExceptions;
	}

	/**
	 * Records the start of an attempt.
	 */
	void attempt() {
		attempts++;
	}

	/**
	 * Records the success of the current attempt.
	 */
	void succeeded() {
		if (attempts > 1) {
			log.fine("Succeeded after " + attempts + " attempts");
		}
		lastError = null;
	}

	/**
	 * Records the failure of the current attempt.
	 *
	 * @return true if the error may not be retried
	 */
	boolean errorRaised(Exception error) {
		lastError = error;
		// Only an explicit TRUE from the selector makes the error retryable; false and null both
		// stop the retries.
		boolean retryable = Boolean.TRUE.equals(retryableExceptions.apply(error));
		if (!retryable) {
			log.fine("Not retrying: " + error);
		}
		return !retryable;
	}

	/**
	 * Waits before the next attempt.
	 *
	 * @return false if no attempt is left, or the wait was interrupted
	 */
	boolean retry() {
		// attempts counts the tries made. With retryCount 3, the fourth failure stops, allowing up
		// to three retries after the first try.
		if (attempts > retryCount) {
			return false;
		}
		long delay = delay();
		log.fine("Attempt " + attempts + " failed, retrying in " + delay + "ms: " + lastError);
		if (delay > 0) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				// The interrupt flag is restored so callers further up still see the interruption.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the error of the last failed attempt
	 */
	Exception lastError() {
		return lastError;
	}

	private long delay() {
		if (backOffInterval <= 0) {
			return 0;
		}
		long delay = backOffInterval;
		// The delay doubles once per earlier attempt and stops once it reaches the maximum. With
		// back-off 100 and maximum 1000, attempt 3 gives 400. Attempt 6 reaches 1600, which is
		// then capped to 1000.
		for (int i = 1; i < attempts && delay < maximumInterval; i++) {
			delay *= 2;
		}
		// A maximum of zero or less means no cap. The loop above then never doubles, because a
		// positive delay is never below such a maximum.
		if (maximumInterval > 0) {
			delay = Math.min(delay, maximumInterval);
		}
		long jitter = jitterSource == null ? 0 : jitterSource.next(delay + 1);
		return delay + jitter;
	}
}
