/*
 * Entry point for building UCP pool data sources. A Builder collects pool settings in nullable
 * fields alongside the connection settings of its base class. When the base builder calls
 * configure, the base settings are applied first, then each pool setting that was given, with the
 * maximum size set before the minimum and initial sizes. The factory object itself holds no state,
 * so the shared instance and injected instances behave alike.
 */
package oracle.dbtools.common.ucp;

import java.net.URI;
import java.sql.SQLException;
import java.util.Properties;

import javax.net.ssl.SSLContext;

import jakarta.inject.Inject;
import oracle.dbtools.core.jdbc.DataSourceBuilder;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.ucp.PoolDataSources;
import oracle.ucp.ConnectionLabelingCallback;
import oracle.ucp.jdbc.PoolDataSource;

/**
 * Creates connection pools. Its {@link Builder} is a {@link PoolDataSources.Builder} that also
 * takes the settings of the pool itself: its name, sizes, timeouts, connection reuse and the
 * labeling callback. Settings that are not given keep the pool's defaults.
 */
@Provides
public class UniversalConnectionPools {
	/**
	 * Shared instance for code that does not use injection. It is interchangeable with injected
	 * instances because the class has no other fields.
	 */
	private static final UniversalConnectionPools INSTANCE = new UniversalConnectionPools();

	/**
	 * @return the shared instance
	 */
	public static UniversalConnectionPools instance() {
		return INSTANCE;
	}

	@Inject
	public UniversalConnectionPools() {
	}

	/**
	 * @return a new builder of a pool
	 */
	public Builder builder() {
		// Each call returns a fresh builder. Builders hold mutable state, so one should not be
		// shared between pools that are being built at the same time.
		return new Builder();
	}

	/**
	 * Every pool field is boxed and stays null until its setter is called; null means the pool
	 * keeps its own default.
	 */
	public static class Builder extends PoolDataSources.Builder {
		private String connectionPoolName;
		/**
		 * Boolean rather than boolean, so that an explicit false is told apart from not set.
		 */
		private Boolean validateConnectionOnBorrow;
		private Integer maxConnectionReuseCount;
		private Long maxConnectionReuseTime;
		private Integer secondsToTrustIdleConnection;
		private Integer minPoolSize;
		private Integer maxPoolSize;
		private Integer initialPoolSize;
		private Integer inactiveConnectionTimeout;
		private Integer maxStatements;
		private Integer connectionWaitTimeout;
		private ConnectionLabelingCallback connectionLabelingCallback;

		/**
		 * Protected, so instances come from builder() or from subclasses.
		 */
		protected Builder() {
		}

		public Builder connectionPoolName(String connectionPoolName) {
			this.connectionPoolName = connectionPoolName;
			return this;
		}

		public Builder validateConnectionOnBorrow(boolean validate) {
			this.validateConnectionOnBorrow = validate;
			return this;
		}

		public Builder maxConnectionReuseCount(int count) {
			this.maxConnectionReuseCount = count;
			return this;
		}

		/**
		 * @param seconds how long a connection is reused before it is discarded
		 */
		public Builder maxConnectionReuseTime(long seconds) {
			this.maxConnectionReuseTime = seconds;
			return this;
		}

		public Builder secondsToTrustIdleConnection(int seconds) {
			this.secondsToTrustIdleConnection = seconds;
			return this;
		}

		public Builder minPoolSize(int size) {
			this.minPoolSize = size;
			return this;
		}

		public Builder maxPoolSize(int size) {
			this.maxPoolSize = size;
			return this;
		}

		public Builder initialPoolSize(int size) {
			this.initialPoolSize = size;
			return this;
		}

		/**
		 * @param seconds how long an unused connection stays in the pool
		 */
		public Builder inactiveConnectionTimeout(int seconds) {
			this.inactiveConnectionTimeout = seconds;
			return this;
		}

		public Builder maxStatements(int max) {
			this.maxStatements = max;
			return this;
		}

		/**
		 * @param seconds how long a request waits for a connection to become available
		 */
		public Builder connectionWaitTimeout(int seconds) {
			this.connectionWaitTimeout = seconds;
			return this;
		}

		public Builder connectionLabelingCallback(ConnectionLabelingCallback callback) {
			this.connectionLabelingCallback = callback;
			return this;
		}

		@Override
		protected void configure(PoolDataSource ds, String url, String user, TextSecret passwordSecret,
				Properties connectionProperties, SSLContext sslContext, Boolean fastConnectionFailover,
				String onsConfiguration, Boolean createConnectionInBorrowThread) throws SQLException {
			// The base class applies the connection settings first. If it also sets any of the
			// properties below, the value given here wins because it is applied later.
			super.configure(ds, url, user, passwordSecret, connectionProperties, sslContext, fastConnectionFailover,
					onsConfiguration, createConnectionInBorrowThread);
			// Any of the setter calls below may throw SQLException, which propagates out of
			// configure.
			if (connectionPoolName != null) {
				ds.setConnectionPoolName(connectionPoolName);
			}
			if (validateConnectionOnBorrow != null) {
				ds.setValidateConnectionOnBorrow(validateConnectionOnBorrow);
			}
			if (maxConnectionReuseCount != null) {
				ds.setMaxConnectionReuseCount(maxConnectionReuseCount);
			}
			if (maxConnectionReuseTime != null) {
				ds.setMaxConnectionReuseTime(maxConnectionReuseTime);
			}
			if (secondsToTrustIdleConnection != null) {
				ds.setSecondsToTrustIdleConnection(secondsToTrustIdleConnection);
			}
			// the maximum is set before the minimum and initial sizes, which may not exceed it
			if (maxPoolSize != null) {
				ds.setMaxPoolSize(maxPoolSize);
			}
			if (minPoolSize != null) {
				ds.setMinPoolSize(minPoolSize);
			}
			if (initialPoolSize != null) {
				ds.setInitialPoolSize(initialPoolSize);
			}
			if (inactiveConnectionTimeout != null) {
				ds.setInactiveConnectionTimeout(inactiveConnectionTimeout);
			}
			if (maxStatements != null) {
				ds.setMaxStatements(maxStatements);
			}
			if (connectionWaitTimeout != null) {
				ds.setConnectionWaitTimeout(connectionWaitTimeout);
			}
			// Registered only when one was given; LabelingCallback in this package is such a
			// callback.
			if (connectionLabelingCallback != null) {
				ds.registerConnectionLabelingCallback(connectionLabelingCallback);
			}
		}

		/**
		 * This override and the ones after it only narrow the return type to this Builder, so a
		 * chain such as builder().url(u).maxPoolSize(10) compiles without a cast.
		 */
		@Override
		public Builder connectionProperties(Properties connectionProperties) {
			super.connectionProperties(connectionProperties);
			return this;
		}

		@Override
		public Builder createConnectionInBorrowThread(Boolean createConnectionInBorrowThread) {
			super.createConnectionInBorrowThread(createConnectionInBorrowThread);
			return this;
		}

		@Override
		public Builder fastConnectionFailover(Boolean enabled) {
			super.fastConnectionFailover(enabled);
			return this;
		}

		@Override
		public Builder hostnameResolver(DataSourceBuilder.HostnameResolver hostnameResolver) {
			super.hostnameResolver(hostnameResolver);
			return this;
		}

		@Override
		public Builder httpsProxy(URI httpsProxy) {
			super.httpsProxy(httpsProxy);
			return this;
		}

		@Override
		public Builder onsConfiguration(String onsConfiguration) {
			super.onsConfiguration(onsConfiguration);
			return this;
		}

		@Override
		public Builder password(String password) {
			super.password(password);
			return this;
		}

		@Override
		public Builder password(TextSecret password) {
			super.password(password);
			return this;
		}

		@Override
		public Builder serviceAlias(String serviceAlias) {
			super.serviceAlias(serviceAlias);
			return this;
		}

		@Override
		public Builder sslContext(SSLContext sslContext) {
			super.sslContext(sslContext);
			return this;
		}

		@Override
		public Builder url(String url) {
			super.url(url);
			return this;
		}

		@Override
		public Builder user(String user) {
			super.user(user);
			return this;
		}
	}
}
