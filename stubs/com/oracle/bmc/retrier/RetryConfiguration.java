// Stands in for the OCI Java SDK's com.oracle.bmc.retrier.RetryConfiguration: how often a failed
// request is tried again (throttled, server errors and I/O failures), with doubling waits.
package com.oracle.bmc.retrier;

public final class RetryConfiguration {
    /** Up to 8 attempts, waiting 1 s, 2 s, 4 s ... at most 30 s between them. */
    public static final RetryConfiguration SDK_DEFAULT_RETRY_CONFIGURATION = new RetryConfiguration(8, 1000L, 30000L);

    private final int maxAttempts;
    private final long firstDelayMillis;
    private final long maxDelayMillis;

    private RetryConfiguration(int maxAttempts, long firstDelayMillis, long maxDelayMillis) {
        this.maxAttempts = maxAttempts;
        this.firstDelayMillis = firstDelayMillis;
        this.maxDelayMillis = maxDelayMillis;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    /** @param attempt the attempt that failed, from 1 */
    public long getDelayMillis(int attempt) {
        long delay = firstDelayMillis << Math.min(attempt - 1, 20);
        return Math.min(delay, maxDelayMillis);
    }

    /** Throttling (429), conflicts on concurrent change (409) and server errors are retried. */
    public boolean isRetriable(int statusCode) {
        // Any 409 and any status from 500 up is retried here; the SDK's default retries a 409 only
        // when its error code is IncorrectState.
        return statusCode == 409 || statusCode == 429 || statusCode >= 500;
    }
}
