/*
 * Decides whether a REST module may go through a pool, delegating to the pool's module set. It is
 * made available for injection.
 */
package oracle.dbtools.jdbc.pools;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Decides whether a REST module may be dispatched through a pool: a pool serves all modules
 * unless its configuration names the ones it serves.
 */
@Provides
public class JDBCPoolModulesDispatcher {

	@Inject
	public JDBCPoolModulesDispatcher() {
	}

	/**
	 * @return true if requests for the module may be served through the pool
	 */
	public boolean dispatches(JDBCPool pool, String module) {
		// A null pool or a pool with no module set lets every module through.
		return pool == null || pool.modules() == null || pool.modules().allows(module);
	}
}
