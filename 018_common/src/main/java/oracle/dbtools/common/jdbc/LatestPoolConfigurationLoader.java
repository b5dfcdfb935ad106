/*
 * Lets a pool ask whether its configuration source has changed; sources that can change override
 * ensureLatest, and the default suits those that never do.
 */
package oracle.dbtools.common.jdbc;

import java.util.Optional;

/**
 * A source of pool configuration that can tell when a newer configuration is available.
 */
public interface LatestPoolConfigurationLoader {
	/**
	 * @return the latest configuration, or empty when the one already held is still current; a
	 *         source that never changes always returns empty
	 */
	default Optional<HasConfiguration> ensureLatest() {
		return Optional.empty();
	}
}
