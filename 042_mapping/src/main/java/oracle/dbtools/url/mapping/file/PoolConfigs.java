/*
 * Holds an unchangeable list of pool configurations and finds the one whose mapping equals a given
 * string, ignoring case.
 */
package oracle.dbtools.url.mapping.file;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import oracle.dbtools.ocs.configuration.PoolConfig;

/**
 * The pool configurations held in a configuration file, each with the mapping (the first path
 * segment, or the host) its requests are reached under.
 */
public final class PoolConfigs {

	private final List<PoolConfig> pools;

	public PoolConfigs(List<PoolConfig> pools) {
		// The list is copied, so later changes to the caller's list are not seen here; null gives
		// an empty list.
		this.pools = Collections.unmodifiableList(new ArrayList<>(pools == null ? Collections.emptyList() : pools));
	}

	public List<PoolConfig> pools() {
		return pools;
	}

	/**
	 * The pool reached under the mapping, ignoring case.
	 */
	public Optional<PoolConfig> pool(String mapping) {
		if (mapping == null) {
			return Optional.empty();
		}
		// With duplicate mappings the first in the list wins; a pool whose mapping is null never
		// matches.
		for (PoolConfig pool : pools) {
			if (mapping.equalsIgnoreCase(pool.getMapping())) {
				return Optional.of(pool);
			}
		}
		return Optional.empty();
	}

	public boolean isEmpty() {
		return pools.isEmpty();
	}

	@Override
	public String toString() {
		return "PoolConfigs " + pools.size();
	}
}
