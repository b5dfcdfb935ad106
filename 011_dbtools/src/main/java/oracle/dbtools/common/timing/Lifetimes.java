package oracle.dbtools.common.timing;

import oracle.dbtools.common.util.TimeDuration;

/**
 * Factory of {@link Lifetime}s starting now.
 */
public interface Lifetimes {
	/**
	 * @param propName        the setting holding the duration
	 * @param defaultDuration the duration when the setting is absent
	 * @return a lifetime of the configured duration
	 */
	Lifetime lifetime(String propName, TimeDuration defaultDuration);

	/**
	 * @return a lifetime of the duration
	 */
	Lifetime lifetime(TimeDuration duration);
}
