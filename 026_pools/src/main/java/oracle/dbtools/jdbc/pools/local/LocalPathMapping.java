/*
 * Pairs a request mapper with the locator of the pool that serves the requests it matches;
 * instances are built only inside this package and never change after.
 */
package oracle.dbtools.jdbc.pools.local;

import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.url.mapping.RequestMapper;

/**
 * A request mapper and the pool the requests it matches go to.
 */
public final class LocalPathMapping {
	private final RequestMapper mapper;
	private final JDBCPoolLocator poolLocator;

	LocalPathMapping(RequestMapper mapper, JDBCPoolLocator poolLocator) {
		this.mapper = mapper;
		this.poolLocator = poolLocator;
	}

	public RequestMapper getMapper() {
		return mapper;
	}

	public JDBCPoolLocator getPoolLocator() {
		return poolLocator;
	}

	@Override
	public String toString() {
		// Gives the mapper's own text, then " => " and the pool's id, so a log line shows which
		// pool each mapper routes to.
		return mapper + " => " + poolLocator.id();
	}
}
