/*
 * Loads a database pool through the given DatabasePoolLoader and wraps it as a JDBCPool that
 * serves all modules with no extra privileges. When the configuration is itself a JDBCPoolLocator,
 * the locator's pool filter is applied next, then the tenant is set on the result. Any other
 * configuration gets the plain wrapped pool.
 */
package oracle.dbtools.jdbc.pools;

import oracle.dbtools.common.config.db.ConfiguredPoolDataSourceLoader;
import oracle.dbtools.common.config.db.DatabasePoolConfiguration;
import oracle.dbtools.common.config.db.DatabasePoolConfigurations;
import oracle.dbtools.common.config.db.DatabasePoolLoader;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.jdbc.HasConfiguration;

/**
 * Loads the database pool of a locator's configuration and makes it a JDBC pool, adjusted by the
 * locator's pool filter and given its tenant.
 */
class JDBCPoolLoader extends ConfiguredPoolDataSourceLoader<JDBCPool> {
	/**
	 * Does the actual loading; both load methods delegate to it.
	 */
	private final DatabasePoolLoader poolLoader;

	JDBCPoolLoader(DatabasePoolLoader poolLoader) {
		// The superclass gets no pool configurations; both load methods here go through poolLoader
		// instead.
		super((DatabasePoolConfigurations) null);
		this.poolLoader = poolLoader;
	}

	@Override
	public JDBCPool load(DatabasePoolConfiguration conf) throws ConnectionPoolException {
		// Loading by configuration alone applies no filter and sets no tenant.
		return JDBCPool.builder(poolLoader.load(conf)).modules(JDBCPoolModules.all()).privileges(JDBCPoolPrivileges.none()).build();
	}

	@Override
	public JDBCPool load(HasConfiguration hasConfiguration) throws ConnectionPoolException {
		JDBCPool pool = JDBCPool.builder(poolLoader.load(hasConfiguration)).modules(JDBCPoolModules.all())
				.privileges(JDBCPoolPrivileges.none()).build();
		// Only a locator carries a pool filter and a tenant; any other configuration keeps the
		// plain pool built above.
		if (hasConfiguration instanceof JDBCPoolLocator) {
			JDBCPoolLocator locator = (JDBCPoolLocator) hasConfiguration;
			pool = locator.poolFilter().apply(pool);
			// the filter may rebuild the pool, which does not keep a tenant, so it is set last
			if (locator.tenant().isPresent()) {
				pool = pool.modify().tenant(locator.tenant().get()).build();
			}
		}
		return pool;
	}
}
