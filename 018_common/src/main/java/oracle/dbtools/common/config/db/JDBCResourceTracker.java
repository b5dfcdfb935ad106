/*
 * When debug.trackResources is true, wraps a PoolDataSource in a dynamic proxy. Every connection
 * its getConnection methods hand out is recorded in a shared map, together with a Throwable that
 * captures the borrowing stack. That connection is proxied too, so that close() removes the
 * record. report() logs whatever is still recorded. With the setting absent or false, track
 * returns the pool unchanged and the map stays empty.
 */
package oracle.dbtools.common.config.db;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.jdbc.PoolDataSource;

/**
 * When debug.trackResources is on, keeps track of every connection borrowed from the pools it
 * tracks, with the stack it was borrowed from, so connections that are never returned can be
 * reported. Otherwise pools are used as they are.
 */
@Provides
public class JDBCResourceTracker {
    private final boolean enabled;
    private final Log log;
    /**
     * Keyed by the real connection, not by the proxy handed out; ConnectionHandler removes by that
     * same real connection. The map is concurrent because connections are borrowed and closed on
     * many threads.
     */
    private final Map<Connection, Throwable> open;

    @Inject
    JDBCResourceTracker(Log log, @Optional @Named("debug.trackResources") Boolean enabled) {
        this.log = log;
        // A null setting counts as off.
        this.enabled = Boolean.TRUE.equals(enabled);
        this.open = new ConcurrentHashMap<>();
    }

    /**
     * @return the connections borrowed through tracked pools and not yet closed, each with where
     *         it was borrowed
     */
    public Map<Connection, Throwable> openConnections() {
        // The view is read-only but live, so it reflects borrows and closes that happen after it
        // is taken.
        return java.util.Collections.unmodifiableMap(open);
    }

    /**
     * Logs where each connection still open was borrowed.
     */
    public void report() {
        for (Map.Entry<Connection, Throwable> leaked : open.entrySet()) {
            log.warning("Connection not closed: " + leaked.getKey(), leaked.getValue());
        }
    }

    /**
     * @return the pool itself when tracking is off, otherwise a pool whose connections are tracked
     */
    public PoolDataSource track(PoolDataSource pds) {
        if (!enabled) {
            return pds;
        }
        // The proxy implements only the PoolDataSource interface, so only that interface's methods
        // can be called on it.
        return (PoolDataSource) Proxy.newProxyInstance(PoolDataSource.class.getClassLoader(),
                new Class<?>[] { PoolDataSource.class }, new PoolHandler(pds));
    }

    private final class PoolHandler implements InvocationHandler {
        private final PoolDataSource pds;

        PoolHandler(PoolDataSource pds) {
            this.pds = pds;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object result;
            try {
                // Unwrapping rethrows the pool's own exception, such as SQLException. Otherwise
                // the proxy would surface an UndeclaredThrowableException for a checked exception.
                result = method.invoke(pds, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // Any getConnection overload is tracked, including the one taking a user and password;
            // results of all other methods pass through untouched.
            if (result instanceof Connection && "getConnection".equals(method.getName())) {
                Connection conn = (Connection) result;
                // The Throwable is never thrown; report() logs its stack trace to show where the
                // connection was borrowed.
                open.put(conn, new Throwable("Connection borrowed from " + pds.getConnectionPoolName()));
                // getInterfaces lists only the interfaces the connection's class declares itself,
                // and those are the only ones the returned proxy implements.
                return Proxy.newProxyInstance(Connection.class.getClassLoader(), conn.getClass().getInterfaces(),
                        new ConnectionHandler(conn));
            }
            return result;
        }
    }

    private final class ConnectionHandler implements InvocationHandler {
        private final Connection conn;

        ConnectionHandler(Connection conn) {
            this.conn = conn;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Only the no-argument close untracks. Removal happens before delegating, so the
            // connection is dropped from the map even if close throws.
            if ("close".equals(method.getName()) && (args == null || args.length == 0)) {
                open.remove(conn);
            }
            try {
                return method.invoke(conn, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
