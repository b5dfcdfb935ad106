/*
 * Runs a Callable repeatedly under a retry policy that is fixed when the strategy is built. A
 * Builder collects the retry count, initial back-off, maximum interval, jitter source, log and a
 * selector of retryable exceptions, and build() turns them into an immutable strategy. Each
 * execute() call gets a fresh RetryContext from start(), so one strategy can serve many calls
 * without sharing per-call state. modify() copies the settings back into a Builder so a variant
 * can be derived without changing the original.
 */
package oracle.dbtools.common.concurrent;

import java.security.SecureRandom;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import oracle.dbtools.common.SecureEntropy;
import oracle.dbtools.common.logging.GlobalLog;
import oracle.dbtools.common.util.Selector;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Instances are only made by Builder.build(), because the constructor is private, and every field
 * is final.
 */
public final class RetryStrategy
{
    private final long backOffInterval;
    private final RandomNumberGenerator jitterSource;
    private final Log log;
    /**
     * Already resolved by build(): either the positive value set on the builder, or ten times the
     * back-off.
     */
    private final long maximumInterval;
    /**
     * Passed to every RetryContext; the default AllExceptionsAreRetryable answers true for any
     * Throwable.
     */
    private final Selector<Throwable> retryableExceptions;
    private final int retryCount;
    
    private static final long DEFAULT_BACK_OFF_INTERVAL = 0;
    private static final Selector<Throwable> DEFAULT_EXCEPTION_SELECTOR = new AllExceptionsAreRetryable();
    private static final Log DEFAULT_LOG = GlobalLog.getInstance();
    private static final int DEFAULT_RETRY_COUNT = 0;
    
    /**
     * Answers TRUE for every argument, including null, so no exception type is excluded.
     */
    public static class AllExceptionsAreRetryable implements Selector<Throwable> {
		@Override
		public Boolean apply(Throwable x) {
			return Boolean.TRUE;
		}
    }
    
    /**
     * Mutable collector of settings that starts from the class defaults; a maximumInterval of zero
     * or less is resolved later, in build().
     */
    public static final class Builder
    {
        /**
         * Builder initialised with the configuration of an existing RetryStrategy.
         * @param existing The strategy whose settings are copied.
         */
        public Builder(final RetryStrategy existing) {
        	this();
        	this.backOffInterval = existing.backOffInterval;
        	this.jitterSource = existing.jitterSource;
        	// The already resolved maximum is copied, so changing only the back-off keeps the old
        	// maximum: a strategy built with a 100 ms back-off has a 1000 ms maximum, and
        	// modify().backOffInterval(500 ms).build() still uses 1000 ms, not 5000 ms.
        	this.maximumInterval = existing.maximumInterval;
        	this.retryableExceptions = existing.retryableExceptions;
        	this.retryCount = existing.retryCount;
        	this.log = existing.log;
        }
        
        /**
         * Builder to construct a RetryStrategy instance with default values.
         */
        private Builder() {}
        
        /**
         * Sets the initial backoff interval.
         * @param backOffInterval The initial backoff interval for the first retry.
         */
        public Builder backOffInterval(final TimeDuration backOffInterval) {
            // The value is truncated to whole milliseconds, and a null duration fails inside
            // toMilliseconds.
            this.backOffInterval = toMilliseconds(backOffInterval);
            return this;
        }
        
        /**
         * Constructs a RetryStrategy instance using the configuration of this builder.
         */
        public RetryStrategy build() {
        	// A maximum of zero or less, including the unset -1, becomes ten times the back-off. A
        	// 250 ms back-off with no maximum gives 2500 ms, and the default zero back-off gives
        	// 0.
        	final long maximumInterval = this.maximumInterval <= 0 ? (backOffInterval * 10) : this.maximumInterval;
            return new RetryStrategy(log, retryCount, backOffInterval, maximumInterval, jitterSource, retryableExceptions);
        }
        
        /**
         * An RNG used for generating a wider interval 
         * @param jitterSource
         *       
         */
        public Builder jitterSource(final RandomNumberGenerator jitterSource) {
            this.jitterSource = jitterSource;
            return this;
        }
        
        /**
         * An Log to be used by the retry component
         * @param log
         *       
         */
        public Builder log(final Log log) {
            this.log = log;
            return this;
        }
        
        /**
         * The maximum interval between tries (regardless of the jitter).  If none is set it will be 10 times the back off interval.
         * @param maximumInterval
         *       
         */
        public Builder maximumInterval(final TimeDuration maximumInterval) {
            this.maximumInterval = toMilliseconds(maximumInterval);
            return this;
        }
        
        /**
         * Supports filtering which exceptions can be retried
         * @param retryableExceptions
         *      A selector that returns true if the exception can be re-tried.  
         */
        public Builder retryableExceptions(final Selector<Throwable> retryableExceptions) {
            this.retryableExceptions = retryableExceptions;
            return this;
        }

        /**
         * Configures the number of retries attempted
         * @param retryCount the count setting
         * @return the configured Builder
         */
        public Builder retryCount(final int retryCount) {
            this.retryCount = retryCount;
            return this;
        }
        
        long toMilliseconds(final TimeDuration duration) {
            // TimeUnit.convert truncates and saturates at the long limits, so 1500 microseconds
            // becomes 1 ms and a very large duration becomes Long.MAX_VALUE.
            return TimeUnit.MILLISECONDS.convert(duration.duration(), duration.unit());
        }
        
        private long backOffInterval = DEFAULT_BACK_OFF_INTERVAL;
        /**
         * Each builder gets its own generator over the SecureRandom that
         * SecureEntropy.getInstance() supplies.
         */
        private RandomNumberGenerator jitterSource = new SecureRandomGenerator(SecureEntropy.getInstance());
        private Log log = DEFAULT_LOG;
        
        //   Using a negative default allows us to easily specify relative default values - such as 10 times the back off interval.
        private long maximumInterval = -1;
        
        private Selector<Throwable> retryableExceptions = DEFAULT_EXCEPTION_SELECTOR;
        private int retryCount = DEFAULT_RETRY_COUNT;
    }
    
    /**
     * The built-in implementation returns a value in [0, upperBoundary) and rejects bounds of zero
     * or less.
     */
    public interface RandomNumberGenerator
    {
        long next(long upperBoundary);
    }
    
    public static final Builder builder() {
        return new Builder();
    }
    
    /**
     * Each pass calls attempt() on the per-call context and then runs the task; the first result
     * is returned after succeeded(). A caught Exception (not an Error) goes to the context: if
     * errorRaised returns true or retry returns false, the loop ends by throwing lastError()
     * rather than the caught exception itself.
     */
    public <V> V execute(final Callable<V> task) throws Exception {
        final RetryContext retries = start();
        while (true) {
        	retries.attempt();
            try {
                final V computed = task.call();
                retries.succeeded();
                return computed;
            }
            catch (final Exception error) {
                if (retries.errorRaised(error) || !retries.retry()) {
                    throw retries.lastError();
                }
            }
        }
    }
    
    public Builder modify() {
        return new Builder(this);
    }
    
    private RetryStrategy(final Log log, final int retryCount, final long backOffInterval, final long maximumInterval, final RandomNumberGenerator jitterSource, final Selector<Throwable> retryableExceptions) {
        this.log = log;
        this.retryCount = retryCount;
        this.backOffInterval = backOffInterval;
        this.maximumInterval = maximumInterval;
        this.jitterSource = jitterSource;
        this.retryableExceptions = retryableExceptions;
    }

    /**
     * A new context is built from the final fields on every call, so concurrent execute() calls
     * never share one.
     */
    @SuppressWarnings("unchecked")
    RetryContext start() {
        return new RetryContext(log, retryCount, backOffInterval, maximumInterval, jitterSource, retryableExceptions);
    }
    
    private static final class SecureRandomGenerator implements RandomNumberGenerator
    {
        private final SecureRandom rng;
        
        @SuppressWarnings("unused")
        private SecureRandomGenerator(final SecureEntropy secureEntropy) {
            this.rng = secureEntropy.secureRandom();
        }
        
        @Override
        public long next(final long bound) {
            // A bound of zero or less has no value in [0, bound), so it throws
            // IllegalArgumentException.
            if (bound > 0) {
                byte[] byteArray = new byte[8];
                long bits;
                long val;
                do {
                    rng.nextBytes(byteArray);
                    bits = 0;
                    for (final byte b : byteArray) {
                        // Packs the eight bytes big-endian into one long; masking with 0xFF stops
                        // negative bytes from sign-extending.
                        bits = (bits << 8) | (b & 0xFFL);
                    }
                    bits = bits & 0x7fffffffffffffffL;
                    // bits - val is the start of the bound-sized block that holds bits. Adding
                    // bound - 1 overflows to a negative number only when that block runs past 2^63
                    // - 1, which means the block is incomplete. Such draws are redrawn so that
                    // every result in [0, bound) stays equally likely.
                    val = bits % bound;
                } while ((bits - val + (bound - 1)) < 0);
                return val;
            }
            else {
                throw new IllegalArgumentException();
            }
        }
    }
}
