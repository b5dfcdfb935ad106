/*
 * Keeps every setting in a field until build(), which creates a fresh data source through
 * createDataSource, works out the URL and the final driver properties, and passes everything to
 * configure and then to configureHostNameResolver. Subclasses only create and configure; they
 * never see the fields. A builder can be built more than once, and each build works on a new copy
 * of the properties, so repeated builds do not share or change the builder's own set.
 */
package oracle.dbtools.core.jdbc;

import java.net.URI;
import java.sql.SQLException;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.sql.DataSource;

import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;

/**
 * Stores the settings of a {@link DataSourceBuilder}; subclasses create the data source and apply
 * the settings to it.
 *
 * @param <T> type of the data source built
 */
public abstract class DataSourceBuilderBase<T extends DataSource> implements DataSourceBuilder<T> {

    static final String HTTPS_PROXY_HOST = "oracle.net.httpsProxyHost";
    static final String HTTPS_PROXY_PORT = "oracle.net.httpsProxyPort";
    private static final String THIN_URL_PREFIX = "jdbc:oracle:thin:@";

    private String url;
    private String user;
    /**
     * Never null, because both password setters turn null into none, so hasCredentials and
     * configure can use it without checks.
     */
    private TextSecret password = TextSecret.none();
    private String serviceAlias;
    /**
     * Final and only ever merged into, so properties added by several configurators add up and
     * cannot be cleared through this builder.
     */
    private final Properties connectionProperties = new Properties();
    private SSLContext sslContext;
    private Boolean fastConnectionFailover;
    private String onsConfiguration;
    private Boolean createConnectionInBorrowThread;
    private HostnameResolver hostnameResolver;
    private URI httpsProxy;

    protected DataSourceBuilderBase() {
    }

    /**
     * @return a new, unconfigured data source
     */
    protected abstract T createDataSource() throws SQLException;

    /**
     * Applies the settings to the data source. Settings that were never given are {@code null}; the
     * password is never {@code null} but may be absent.
     */
    protected abstract void configure(T ds, String url, String user, TextSecret passwordSecret,
            Properties connectionProperties, SSLContext sslContext, Boolean fastConnectionFailover,
            String onsConfiguration, Boolean createConnectionInBorrowThread) throws SQLException;

    /**
     * Applies the host name resolver, {@code null} when none was given.
     */
    protected abstract void configureHostNameResolver(T ds, HostnameResolver hostnameResolver) throws SQLException;

    /**
     * The URL is the one set, or else a thin URL naming the service alias. An HTTPS proxy is passed
     * as the driver's proxy host and port properties.
     */
    @Override
    public T build() throws SQLException {
        T ds = createDataSource();
        Properties properties = new Properties();
        // A copy, so the proxy properties added below stay out of the builder's own set.
        properties.putAll(connectionProperties);
        if (httpsProxy != null) {
            // Overrides any proxy host and port given in the connection properties. A URI with no
            // host makes getHost return null, which Properties rejects with NullPointerException;
            // a URI with no port gives the text "-1".
            properties.setProperty(HTTPS_PROXY_HOST, httpsProxy.getHost());
            properties.setProperty(HTTPS_PROXY_PORT, Integer.toString(httpsProxy.getPort()));
        }
        // An explicit URL wins over the alias: alias orcl with no URL gives
        // jdbc:oracle:thin:@orcl, and with neither set the URL passed on is null.
        String effectiveUrl = url != null ? url : serviceAlias != null ? THIN_URL_PREFIX + serviceAlias : null;
        // An empty property set is passed as null, so subclasses treat no properties and empty
        // properties the same way.
        configure(ds, effectiveUrl, user, password, properties.isEmpty() ? null : properties, sslContext,
                fastConnectionFailover, onsConfiguration, createConnectionInBorrowThread);
        // Called after configure, and also when no resolver was set.
        configureHostNameResolver(ds, hostnameResolver);
        return ds;
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public DataSourceBuilderBase<T> url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public DataSourceBuilderBase<T> user(String user) {
        this.user = user;
        return this;
    }

    @Override
    public DataSourceBuilderBase<T> password(String password) {
        // The String is copied into a new char array for the secret; a null password replaces any
        // earlier one with none.
        this.password = password == null ? TextSecret.none() : Secrets.instance().of(password.toCharArray(), true);
        return this;
    }

    @Override
    public DataSourceBuilderBase<T> password(TextSecret password) {
        this.password = password == null ? TextSecret.none() : password;
        return this;
    }

    @Override
    public DataSourceBuilderBase<T> serviceAlias(String serviceAlias) {
        this.serviceAlias = serviceAlias;
        return this;
    }

    @Override
    public DataSourceBuilderBase<T> connectionProperties(Properties connectionProperties) {
        // A null set is ignored rather than clearing what is already there.
        if (connectionProperties != null) {
            this.connectionProperties.putAll(connectionProperties);
        }
        return this;
    }

    @Override
    public DataSourceBuilderBase<T> sslContext(SSLContext sslContext) {
        this.sslContext = sslContext;
        return this;
    }

    @Override
    public DataSourceBuilderBase<T> fastConnectionFailover(Boolean enabled) {
        this.fastConnectionFailover = enabled;
        return this;
    }

    @Override
    public DataSourceBuilderBase<T> onsConfiguration(String onsConfiguration) {
        this.onsConfiguration = onsConfiguration;
        return this;
    }

    @Override
    public DataSourceBuilderBase<T> createConnectionInBorrowThread(Boolean createConnectionInBorrowThread) {
        this.createConnectionInBorrowThread = createConnectionInBorrowThread;
        return this;
    }

    @Override
    public DataSourceBuilderBase<T> hostnameResolver(HostnameResolver hostnameResolver) {
        this.hostnameResolver = hostnameResolver;
        return this;
    }

    @Override
    public DataSourceBuilderBase<T> httpsProxy(URI httpsProxy) {
        this.httpsProxy = httpsProxy;
        return this;
    }

    @Override
    public boolean hasCredentials() {
        // An empty user name still counts, as only null is checked.
        return user != null && password.isPresent();
    }
}
