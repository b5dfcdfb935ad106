/*
 * Builds Oracle UCP pool data sources through a single shared factory object that hands out a new
 * builder on each request. The builder inherits the setting-collection logic from a common base
 * and supplies the pool-specific parts: making a new pool object, copying the collected settings
 * onto it, and installing a hostname resolver. Its many overrides exist only so that fluent calls
 * return this subclass type.
 */
package oracle.dbtools.ucp;

import java.net.URI;
import java.sql.SQLException;
import java.util.Properties;

import javax.net.ssl.SSLContext;

import oracle.dbtools.core.jdbc.DataSourceBuilder;
import oracle.dbtools.core.jdbc.DataSourceBuilderBase;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.ucp.jdbc.PoolDataSource;
import oracle.ucp.jdbc.PoolDataSourceImpl;

/**
 * Class for creating instances of {@link PoolDataSource}.
 * <p>
 * To create a PoolDataSource, do
 * 
 * <pre>
 * PoolDataSource pds = PoolDataSources.instance().builder().url("[url]").build();
 * </pre>
 */
public class PoolDataSources {

	/**
	 * Builder for a {@link PoolDataSource}.
	 */
	public static class Builder extends DataSourceBuilderBase<PoolDataSource> {

		protected Builder() {
		}

		/**
		 * Each setting is copied only when it is non-null, so an unset value leaves the pool's own
		 * default in place. The password is passed through the secret's setter callback rather
		 * than read out as a plain string, and only when the secret reports a value as present.
		 */
		@Override
		protected void configure(PoolDataSource ds, String url, String user, TextSecret passwordSecret,
				Properties connectionProperties, SSLContext sslContext, Boolean fastConnectionFailover,
				String onsConfiguration, Boolean createConnectionInBorrowThread) throws SQLException {
			if (url != null) {
				ds.setURL(url);
			}

			if (user != null) {
				ds.setUser(user);
			}

			if (passwordSecret.isPresent()) {
				passwordSecret.set(ds::setPassword);
			}
			if (sslContext != null) {
				ds.setSSLContext(sslContext);
			}

			if (fastConnectionFailover != null) {
				ds.setFastConnectionFailoverEnabled(fastConnectionFailover);
			}

			if (onsConfiguration != null) {
				ds.setONSConfiguration(onsConfiguration);
			}

			if (createConnectionInBorrowThread != null) {
				ds.setCreateConnectionInBorrowThread(createConnectionInBorrowThread);
			}

			if (connectionProperties != null) {
				ds.setConnectionProperties(connectionProperties);
			}
		}

		/**
		 * The builder's resolver is adapted to the pool's resolver through a method reference to
		 * its getAllByName. A null resolver leaves the pool's resolver unchanged.
		 */
		@Override
		protected void configureHostNameResolver(PoolDataSource ds,
				oracle.dbtools.core.jdbc.DataSourceBuilder.HostnameResolver hostnameResolver) {
			if (hostnameResolver != null) {
				ds.setHostnameResolver(hostnameResolver::getAllByName);
			}
		}

		/**
		 * This and the following overrides only call the base setter and return this as Builder,
		 * so a chain such as url(...).user(...) stays on this type.
		 */
		@Override
		public Builder connectionProperties(Properties connectionProperties) {
			super.connectionProperties(connectionProperties);
			return this;
		}

		/**
		 * Returns a new, unconfigured pool on each call.
		 */
		@Override
		protected PoolDataSource createDataSource() {
			return new PoolDataSourceImpl();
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
		public Builder onsConfiguration(String onsConfig) {
			super.onsConfiguration(onsConfig);
			return this;
		}

		@Override
		public Builder password(String password) {
			super.password(password);
			return this;
		}

		@Override
		public Builder password(TextSecret passwordSecret) {
			super.password(passwordSecret);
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

	/**
	 * The only instance, since the constructor is private.
	 */
	private static final PoolDataSources INSTANCE = new PoolDataSources();

	public static PoolDataSources instance() {
		return INSTANCE;
	}

	private PoolDataSources() {
	}

	/**
	 * Returns a new Builder on each call.
	 */
	public Builder builder() throws SQLException {
		return new Builder();
	}

}
