/*
 * Gives static code a DataSourceTargets singleton that forwards every call to the targets
 * registered most recently. instance may be taken before register runs; each forwarded call then
 * reads the delegate and throws IllegalStateException if none is registered yet.
 */
package oracle.dbtools.common.jdbc.provider;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.pools.DataSourceTargets;
import oracle.dbtools.common.pools.PoolType;

/**
 * The data source targets of the running application, for code that cannot have them injected,
 * such as principals restored by deserialisation. The application registers its targets once
 * they are available.
 */
public final class LegacyDataSourceTargets implements DataSourceTargets {
	private static final LegacyDataSourceTargets INSTANCE = new LegacyDataSourceTargets();

	/**
	 * Volatile so that a registration made on one thread is visible to callers on other threads.
	 */
	private volatile DataSourceTargets delegate;

	private LegacyDataSourceTargets() {
	}

	public static DataSourceTargets instance() {
		return INSTANCE;
	}

	/**
	 * Makes the given targets the ones handed out by {@link #instance()}.
	 */
	public static void register(DataSourceTargets targets) {
		INSTANCE.delegate = targets;
	}

	@Override
	public DataSourceTarget.Builder builder(PoolType poolType, String pool) {
		return delegate().builder(poolType, pool);
	}

	@Override
	public DataSourceTarget target(DataSourceIdentifier id) {
		return delegate().target(id);
	}

	private DataSourceTargets delegate() {
		// The field is read once into a local, so the null check and the returned value come from
		// the same read.
		DataSourceTargets current = delegate;
		if (current == null) {
			throw new IllegalStateException("No data source targets registered");
		}
		return current;
	}
}
