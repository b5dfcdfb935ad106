/*
 * Forwards every PoolDataSource operation unchanged to a wrapped pool data source, so a subclass
 * overrides only the calls it alters. Each forwarding method fetches its target through delegate()
 * at call time rather than reading the field. A subclass that overrides delegate() therefore
 * redirects all of them at once. The log is optional and is used only by close(AutoCloseable) to
 * report failures. unwrap and isWrapperFor answer for the wrapper itself before asking the
 * delegate.
 */
package oracle.dbtools.common.config.db;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.ConnectionLabelingCallback;
import oracle.ucp.UniversalConnectionPoolStatistics;
import oracle.ucp.jdbc.PoolDataSource;

/**
 * A pool data source that hands every call on to another one, so subclasses only override what
 * they change. The delegate is read through {@link #delegate()} on every call.
 */
public abstract class PoolDataSourceThunk implements PoolDataSource, AutoCloseable {
    private final PoolDataSource delegate;
    /**
     * Null when the one-argument constructor is used; the only use in this class checks for that.
     */
    protected final Log log;

    protected PoolDataSourceThunk(PoolDataSource delegate) {
        this(null, delegate);
    }

    protected PoolDataSourceThunk(Log log, PoolDataSource delegate) {
        this.log = log;
        this.delegate = delegate;
    }

    /**
     * The single point every forwarding method, close and toString go through.
     */
    protected PoolDataSource delegate() {
        return delegate;
    }

    /**
     * Closes the delegate when it can be closed.
     */
    @Override
    public void close() {
        // Read once, so the object checked is the same one that is closed. A delegate that does
        // not implement AutoCloseable is left as it is.
        PoolDataSource current = delegate();
        if (current instanceof AutoCloseable) {
            Closeables.close((AutoCloseable) current);
        }
    }

    /**
     * Closes the resource, logging rather than throwing a failure to close it.
     */
    protected void close(AutoCloseable closeable) {
        // A null resource is ignored, so callers can pass resources that were never opened.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            if (log != null) {
                log.warning("Failed to close " + closeable, e);
            }
        }
    }

    /**
     * The getConnection variants pass user, password and labels through as given, and
     * SQLExceptions from the delegate reach the caller unchanged.
     */
    @Override
    public Connection getConnection() throws SQLException {
        return delegate().getConnection();
    }

    @Override
    public Connection getConnection(String user, String password) throws SQLException {
        return delegate().getConnection(user, password);
    }

    @Override
    public Connection getConnection(Properties labels) throws SQLException {
        return delegate().getConnection(labels);
    }

    @Override
    public Connection getConnection(String user, String password, Properties labels) throws SQLException {
        return delegate().getConnection(user, password, labels);
    }

    @Override
    public void setURL(String url) throws SQLException {
        delegate().setURL(url);
    }

    @Override
    public void setUser(String user) throws SQLException {
        delegate().setUser(user);
    }

    @Override
    public void setPassword(String password) throws SQLException {
        delegate().setPassword(password);
    }

    @Override
    public String getConnectionPoolName() {
        return delegate().getConnectionPoolName();
    }

    @Override
    public void setConnectionPoolName(String name) throws SQLException {
        delegate().setConnectionPoolName(name);
    }

    /**
     * The Properties object is handed over as given; the wrapper keeps no copy of its own.
     */
    @Override
    public void setConnectionProperties(Properties properties) throws SQLException {
        delegate().setConnectionProperties(properties);
    }

    /**
     * Sizes, counts and timeouts are passed on with no range checks here; any validation is the
     * delegate's.
     */
    @Override
    public void setInitialPoolSize(int size) throws SQLException {
        delegate().setInitialPoolSize(size);
    }

    @Override
    public void setMinPoolSize(int size) throws SQLException {
        delegate().setMinPoolSize(size);
    }

    @Override
    public void setMaxPoolSize(int size) throws SQLException {
        delegate().setMaxPoolSize(size);
    }

    @Override
    public void setInactiveConnectionTimeout(int seconds) throws SQLException {
        delegate().setInactiveConnectionTimeout(seconds);
    }

    @Override
    public void setConnectionWaitTimeout(int seconds) throws SQLException {
        delegate().setConnectionWaitTimeout(seconds);
    }

    @Override
    public void setMaxConnectionReuseCount(int count) throws SQLException {
        delegate().setMaxConnectionReuseCount(count);
    }

    @Override
    public void setMaxConnectionReuseTime(long seconds) throws SQLException {
        delegate().setMaxConnectionReuseTime(seconds);
    }

    @Override
    public void setSecondsToTrustIdleConnection(int seconds) throws SQLException {
        delegate().setSecondsToTrustIdleConnection(seconds);
    }

    @Override
    public void setMaxStatements(int max) throws SQLException {
        delegate().setMaxStatements(max);
    }

    @Override
    public void setValidateConnectionOnBorrow(boolean validate) throws SQLException {
        delegate().setValidateConnectionOnBorrow(validate);
    }

    @Override
    public void setFastConnectionFailoverEnabled(boolean enabled) throws SQLException {
        delegate().setFastConnectionFailoverEnabled(enabled);
    }

    @Override
    public void setONSConfiguration(String configuration) throws SQLException {
        delegate().setONSConfiguration(configuration);
    }

    /**
     * The interface method declares no SQLException, unlike most setters here.
     */
    @Override
    public void setSSLContext(SSLContext sslContext) {
        delegate().setSSLContext(sslContext);
    }

    @Override
    public void setCreateConnectionInBorrowThread(boolean createInBorrowThread) throws SQLException {
        delegate().setCreateConnectionInBorrowThread(createInBorrowThread);
    }

    @Override
    public void setHostnameResolver(HostnameResolver resolver) {
        delegate().setHostnameResolver(resolver);
    }

    @Override
    public void registerConnectionLabelingCallback(ConnectionLabelingCallback callback) throws SQLException {
        delegate().registerConnectionLabelingCallback(callback);
    }

    @Override
    public UniversalConnectionPoolStatistics getStatistics() {
        return delegate().getStatistics();
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return delegate().getLogWriter();
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        delegate().setLogWriter(out);
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        delegate().setLoginTimeout(seconds);
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return delegate().getLoginTimeout();
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return delegate().getParentLogger();
    }

    /**
     * Checked against the wrapper first, so unwrap(PoolDataSource.class) returns this wrapper and
     * callers keep going through its overrides. Only types the wrapper is not are unwrapped from
     * the delegate.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        return delegate().unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Matches unwrap: true for any type this wrapper is an instance of, otherwise whatever the
        // delegate answers.
        return iface.isInstance(this) || delegate().isWrapperFor(iface);
    }

    @Override
    public String toString() {
        // A subclass named X wrapping D prints as "X [D]".
        return getClass().getSimpleName() + " [" + delegate() + "]";
    }
}
