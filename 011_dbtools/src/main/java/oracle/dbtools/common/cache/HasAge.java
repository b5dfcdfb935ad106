package oracle.dbtools.common.cache;

import java.time.Duration;

/**
 * A value that knows how old it is.
 */
public interface HasAge {
	/**
	 * @return how long ago the value was made
	 */
	Duration age();
}
