/*
 * Timing handle for one operation; since it is AutoCloseable, it can sit in try-with-resources,
 * whose close calls stop and ends the measurement.
 */
package oracle.dbtools.common.timing;

/**
 * A running measurement of an operation; {@link #stop()} ends it and logs its duration.
 */
public interface ExecutionTiming extends AutoCloseable {
	/**
	 * Ends the measurement and logs it; later calls do nothing.
	 */
	void stop();

	/**
	 * Same as {@link #stop()}.
	 */
	@Override
	default void close() {
		stop();
	}
}
