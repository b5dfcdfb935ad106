/*
 * Builds Oracle driver data sources by plugging a driver-specific subclass into
 * DataSourceBuilderBase. builder() returns a new Builder on each call; the base class collects the
 * settings and at build time calls createDataSource and configure here.
 */
package oracle.dbtools.core.jdbc;

import java.sql.SQLException;
import java.util.Properties;

import javax.net.ssl.SSLContext;

import oracle.dbtools.core.secrets.TextSecret;
import oracle.jdbc.datasource.OracleDataSource;

/**
 * Creates plain (not pooled) {@link OracleDataSource} instances.
 * <pre>
 * OracleDataSource ds = OracleDataSources.instance().builder().url("[url]").build();
 * </pre>
 */
public final class OracleDataSources {

    private static final OracleDataSources INSTANCE = new OracleDataSources();
    /**
     * Driver connection property through which the fast connection failover setting is passed.
     */
    private static final String FAST_CONNECTION_FAILOVER = "oracle.jdbc.fanEnabled";

    private OracleDataSources() {
    }

    public static OracleDataSources instance() {
        return INSTANCE;
    }

    public Builder builder() {
        return new Builder();
    }

    /**
     * Builder for an {@link OracleDataSource}. Settings the driver data source has no setter for
     * (SSL context, ONS configuration, borrow thread, host name resolver) are not applied.
     */
    public static final class Builder extends DataSourceBuilderBase<OracleDataSource> {

        private Builder() {
        }

        @Override
        protected OracleDataSource createDataSource() throws SQLException {
            // Written with its package because the simple name OracleDataSource already refers to
            // the imported type.
            return new oracle.jdbc.datasource.impl.OracleDataSource();
        }

        @Override
        protected void configure(OracleDataSource ds, String url, String user, TextSecret passwordSecret,
                Properties connectionProperties, SSLContext sslContext, Boolean fastConnectionFailover,
                String onsConfiguration, Boolean createConnectionInBorrowThread) throws SQLException {
            // Unset values are skipped, so the data source keeps its own defaults for them.
            if (url != null) {
                ds.setURL(url);
            }
            if (user != null) {
                ds.setUser(user);
            }
            // The password reaches the data source through the secret itself and is never held as
            // a String in this builder.
            passwordSecret.set(ds::setPassword);
            if (connectionProperties != null) {
                ds.setConnectionProperties(connectionProperties);
            }
            if (fastConnectionFailover != null) {
                // The Boolean is written as the text true or false and is set after the property
                // set has been applied.
                ds.setConnectionProperty(FAST_CONNECTION_FAILOVER, fastConnectionFailover.toString());
            }
        }

        @Override
        protected void configureHostNameResolver(OracleDataSource ds, HostnameResolver hostnameResolver) {
        }
    }
}
