package oracle.dbtools.common.timing;

import oracle.dbtools.common.util.TimeDuration;

/**
 * A period that starts when it is made and lasts a fixed duration.
 */
public interface Lifetime {
	/**
	 * @return the duration of the lifetime
	 */
	TimeDuration duration();

	/**
	 * @return true once the duration has passed
	 */
	boolean expired();

	/**
	 * @return the milliseconds left, zero once expired
	 */
	long remainingMillis();
}
