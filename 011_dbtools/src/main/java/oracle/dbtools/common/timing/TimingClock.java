package oracle.dbtools.common.timing;

/**
 * A source of the current time in milliseconds, used to time operations.
 */
@FunctionalInterface
public interface TimingClock {
	/**
	 * @return the current time in milliseconds since the epoch
	 */
	long millis();
}
