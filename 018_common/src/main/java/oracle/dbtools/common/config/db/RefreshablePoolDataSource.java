package oracle.dbtools.common.config.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.Clock;
import java.time.Instant;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.errors.SQLExceptions;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.jdbc.ConnectionPoolExceptions;
import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.wallet.ServiceCredentials;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.UniversalConnectionPool;
import oracle.ucp.UniversalConnectionPoolException;

/**
 * A ConfiguredPoolDataSource implementation that refreshes itself when the configuration supplied allows
 */
public class RefreshablePoolDataSource extends PoolDataSourceThunk implements ConfiguredPoolDataSource {

	/**
	 * Supplies the configuration compared against the current state on each refresh; it may return
	 * a newer configuration than the one the current pool was built from.
	 */
	private final Supplier<SecureConfiguration> confLoader;
	private final AtomicLong refreshCount;
	/**
	 * Holds the current configuration and the task producing its pool; it is swapped only by
	 * compareAndSet, so concurrent refreshes install at most one new state per observed state.
	 */
	private final AtomicReference<RefreshState> refreshState;

	/**
	 * Construct a {@code RefreshablePoolDataSource}
	 */
	RefreshablePoolDataSource(Log log, ConfiguredPoolDataSource delegate, Supplier<SecureConfiguration> latestConfiguration, RefreshState initialState) {
		super(log, delegate);
		this.confLoader = latestConfiguration;
		this.refreshState = new AtomicReference<>(initialState);
		this.refreshCount = new AtomicLong();
	}

	/**
	 * @param clock     the clock to use for creating configurations from this pool data source
	 * @param delegate  the base ConfiguredPoolDataSource this will delegate requests to
	 * @param loader    the ConfiguredPoolDataSourceLoader that will load a pool given the credentials for
	 *                  it and version of the delegate
	 */
	RefreshablePoolDataSource(Log log, Clock clock, ConfiguredPoolDataSource delegate, Supplier<SecureConfiguration> latestConfiguration, ConfiguredPoolDataSourceImplLoader loader) {
		// The PoolLoader is built with no configurations source, so every pool it loads is derived
		// from the delegate's configuration.
		this(log, delegate, latestConfiguration, initialState(log, clock, delegate, new PoolLoader(null, loader, delegate)));
	}

	/**
	 * @param clock     the clock to use for creating configurations from this pool data source
	 * @param delegate  the base ConfiguredPoolDataSource this will delegate requests to
	 * @param loader    the ConfiguredPoolDataSourceLoader that will load a pool given the credentials for
	 *                  it and version of the delegate
	 */
	RefreshablePoolDataSource(Log log, Clock clock, ConfiguredPoolDataSource delegate, Supplier<SecureConfiguration> latestConfiguration, ConfiguredPoolDataSourceLoader<? extends ConfiguredPoolDataSource> loader) {
		this(log, delegate, latestConfiguration, initialState(log, clock, delegate, loader));
	}

	@Override
	public DatabasePoolConfiguration conf() {
		return delegate().conf();
	}

	@Override
	public ServiceCredentials credentials() {
		return delegate().credentials();
	}

	@Override
	public ConnectionDescriptor descriptor() {
		return delegate().descriptor();
	}

	@Override
	public java.sql.Connection getConnection() throws SQLException {
		return getConnection(null, null, null);

	}

	@Override
	public Connection getConnection(Properties labels) throws SQLException {
		return getConnection(null, null, labels);
	}

	public java.sql.Connection getConnection(String username, String password) throws SQLException {
		return getConnection(username, password, null);

	}

	@Override
	public java.sql.Connection getConnection(String username, String password, Properties labels) throws SQLException {
		// if an error is thrown then refresh and see if the new pool
		// resolves the issue
		RefreshState current = refreshState.get();
		try {
			return current.pool().getConnection(username, password, labels);
		} catch (SQLException e) {
			// Only a retry on a freshly loaded pool can clear stale metadata, so other failures
			// are rethrown unchanged.
			if (isInvalid(password != null, e)) {
				// refresh the pool and retry the request on the refreshed pool
				return refresh(current, e).getConnection(username, password, labels);
			}
			throw e;
		}
	}

	/**
	 * Returns true only when a pool-wrapped SQL failure looks like stale metadata and is not a
	 * network error; anything not wrapped in a UniversalConnectionPoolException never triggers a
	 * refresh.
	 */
	private boolean isInvalid(boolean hasPassword, SQLException e) {
		Throwable cause = e.getCause();
		if (cause instanceof UniversalConnectionPoolException) {
			// the pool exception wraps the underlying failure so uncover its root cause
			Throwable rootCause = SQLExceptions.getSQLExceptionRootCause(cause);
			if (rootCause instanceof SQLException) {
				DataSourceIdentifier id = id();
				ConnectionPoolException cpe = ConnectionPoolExceptions.from(id, null, rootCause);
				ServiceUnavailableError error = cpe.error();
				if (hasPassword && error.isInvalidCredentials()) {
					// likely caused by trying to authenticate with invalid password -
					// no more info to be gained from getting a new pool
					return false;
				}
				// Network errors are excluded because a new pool built from the same configuration
				// would reach the same unreachable endpoint.
				return error.mayHaveStaleMetadata() && !error.isNetException();
			}
		}
		return false;
	}

	@Override
	public boolean isValid() {
		return delegate().isValid();
	}

	/**
	 * Refresh the pool if the latest configuration differs from the current one.
	 */
	public void refresh() throws SQLException {
		RefreshState current = refreshState.get();
		// A null cause means an unchanged configuration returns quietly instead of throwing.
		refresh(current, null);
	}

	/**
	 * @return the number of times this pool has refreshed
	 */
	public long refreshCount() {
		return refreshCount.longValue();
	}

	@Override
	public UniversalConnectionPool universalConnectionPool() {
		return delegate().universalConnectionPool();
	}

	@Override
	protected ConfiguredPoolDataSource delegate() {
		// Reads the state on every call, so conf(), credentials() and the other accessors follow
		// the pool installed by the latest refresh.
		return refreshState.get().pool();
	}

	/**
	 * Returns the pool to retry on; when nothing changed it rethrows the triggering exception,
	 * since retrying the same pool would fail the same way.
	 */
	private ConfiguredPoolDataSource refresh(RefreshState current, SQLException refreshCause) throws SQLException {
		RefreshState latest = current.latest(confLoader);
		// pools built on database tools connections are always refreshed
		boolean databaseToolsConnUsed = "databaseToolsConnection".equals(conf().get(
				"db.connectionType"));
		if (latest == current && databaseToolsConnUsed) {
			// the same configuration still needs a new state whose task reloads the pool
			latest = current.next(current.conf);
		}
		// State equality compares configurations only, so an equal configuration means no new pool
		// is needed.
		if (latest.equals(current) && !databaseToolsConnUsed) {
			// no refresh if we have the same config
			if (refreshCause != null) {
				// but, if we need to propagate an underlying exception then do so
				throw refreshCause;
			}
			return current.pool();
		}
		// Losing threads skip loading and closing and pick up whichever state won, which may still
		// be loading or may have failed.
		if (refreshState.compareAndSet(current, latest)) {
			// only one thread can do this
			latest.load(); // create new thunk
			try {
				latest.pool();
			} catch (IllegalStateException e) {
				// keep the previous state and its pool when the new pool cannot be loaded
				refreshState.compareAndSet(latest, current);
				throw e;
			}
			close(current); // close the old pool
			refreshCount.incrementAndGet(); // count successful refreshes
		}
		RefreshState updated = refreshState.get();
		// get() on the winning task blocks until the winning thread has run it.
		return updated.pool(); // this will be the pool thunk or task to create it (valid or not)

	}

	private static RefreshState initialState(Log log, Clock clock, ConfiguredPoolDataSource delegate,
			ConfiguredPoolDataSourceLoader<? extends ConfiguredPoolDataSource> loader) {
		FutureTask<ConfiguredPoolDataSource> task = new FutureTask<>(new InitialPoolDataSourceTask(delegate));
		// Running the task here means pool() never blocks on the initial state.
		task.run(); // complete the task so the delegate is available immediately
		RefreshState refreshState = new RefreshState(log, clock, loader, delegate.conf(), task);
		return refreshState;
	}

	private static class InitialPoolDataSourceTask implements Callable<ConfiguredPoolDataSource> {

		private final ConfiguredPoolDataSource initial;

		InitialPoolDataSourceTask(ConfiguredPoolDataSource initial) {
			this.initial = initial;
		}
		
		@Override
		public ConfiguredPoolDataSource call() {
			return initial;
		}
	}	
	

	// loads pools for identifiers using the configuration of the delegate
	private static final class PoolLoader extends ConfiguredPoolDataSourceLoader<ConfiguredPoolDataSource> {
		private final ConfiguredPoolDataSource delegate;
		private final ConfiguredPoolDataSourceImplLoader loader;

		private PoolLoader(DatabasePoolConfigurations confs, ConfiguredPoolDataSourceImplLoader loader, ConfiguredPoolDataSource delegate) {
			super(confs);
			this.loader = loader;
			this.delegate = delegate;
		}

		@Override
		public ConfiguredPoolDataSource load(DatabasePoolConfiguration conf) throws ConnectionPoolException {
			return loader.load(conf);
		}

		@Override
		public ConfiguredPoolDataSource load(DataSourceIdentifier id) throws ConnectionPoolException {
			// delegate the DataSourceIdentifier to the original pool
			return load(delegate.conf());
		}
	}

	private static class RefreshPoolDataSourceTask implements Callable<ConfiguredPoolDataSource> {

		private final transient Clock clock;
		private final transient ConfiguredPoolDataSource existing;
		private final SecureConfiguration latest;
		private final transient ConfiguredPoolDataSourceLoader<? extends ConfiguredPoolDataSource> loader;

		RefreshPoolDataSourceTask(
				Clock clock,
				ConfiguredPoolDataSourceLoader<? extends ConfiguredPoolDataSource> loader,
				ConfiguredPoolDataSource existing,
				SecureConfiguration latest) {
			this.clock = clock;
			this.loader = loader;
			this.existing = existing;
			this.latest = latest;
		}
		
		@Override
		public ConfiguredPoolDataSource call() throws Exception {
						
			// pools built on database tools connections are always reloaded
			boolean databaseToolsConnUsed = "databaseToolsConnection".equals(existing.conf().get(
					"db.connectionType"));
			
			// A reload also happens when the existing pool has become invalid, even if the
			// configuration is unchanged.
			boolean changed = !existing.conf().equals(latest) || !existing.isValid() || databaseToolsConnUsed;
			
			if (changed) {
				Instant now = clock.instant();
				// The new configuration keeps the existing pool's settings, takes the latest
				// secure configuration and is stamped with the current time from the clock.
				DatabasePoolConfiguration newConf = existing.conf()
						.modify()
						.created(now)
						.conf(latest)
						.build();
								
				ConfiguredPoolDataSource updated = loader.load(newConf);
								
				return updated;
			}
			return existing;
		}		
	}
	
	private static class RefreshState implements AutoCloseable {

		private final transient Clock clock;
		private final SecureConfiguration conf;
		private final transient ConfiguredPoolDataSourceLoader<? extends ConfiguredPoolDataSource> loader;
		private final transient FutureTask<ConfiguredPoolDataSource> loaderTask;
		private final transient Log log;

		RefreshState(Log log, Clock clock,
				ConfiguredPoolDataSourceLoader<? extends ConfiguredPoolDataSource> loader, SecureConfiguration conf,
				FutureTask<ConfiguredPoolDataSource> loaderTask) {
			this.log = log;
			this.clock = clock;
			this.loader = loader;
			this.conf = conf;
			this.loaderTask = loaderTask;
		}

		@Override
		public void close() throws Exception {
			// Closing forces the pool task, so closing a state whose load failed throws
			// IllegalStateException.
			Closeables.close(pool());
		}

		/**
		 * Equality and hashCode consider only conf; the clock, loader and task are ignored.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof RefreshState))
				return false;
			RefreshState other = (RefreshState) obj;
			if (conf == null) {
				if (other.conf != null)
					return false;
			} else if (!conf.equals(other.conf))
				return false;
			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((conf == null) ? 0 : conf.hashCode());
			return result;
		}

		@Override
		public String toString() {
			return conf.toString();
		}

		/**
		 * Returns this when the configuration is unchanged, so callers can detect "no change" by
		 * equality; otherwise the new state's task is created but not yet run.
		 */
		public RefreshState latest(Supplier<SecureConfiguration> confLoader) {
			SecureConfiguration latest = confLoader.get();
			if (conf.equals(latest)) {
				return this;
			}
			return next(latest);
		}

		/**
		 * A new state for the configuration; its task, not yet run, loads the pool for it.
		 */
		RefreshState next(SecureConfiguration latest) {
			return new RefreshState(log, clock, loader, latest,
					new FutureTask<ConfiguredPoolDataSource>(new RefreshPoolDataSourceTask(clock, loader, pool(), latest)));
		}

		public void load() {
			loaderTask.run();
		}

		ConfiguredPoolDataSource pool() {
			try {
				// Blocks until the task has run; callers must make sure load() has run or will run
				// on another thread.
				return loaderTask.get();
			} catch (InterruptedException | ExecutionException e) {
				// log the issue and rethrow it unchecked
				log.warning(e);
				throw new IllegalStateException(e);
			}
		}
	}
}
