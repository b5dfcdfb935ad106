// Stand-in for the connection pool library's oracle.ucp.jdbc.PoolDataSourceImpl: a working pool of
// physical connections opened as its driver data source (the OracleDataSource stand-in, which it
// extends) opens them, with labels, a labeling callback, borrow validation, reuse limits, a wait
// timeout and registration with the pool manager.
package oracle.ucp.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLContext;

import oracle.jdbc.datasource.impl.OracleDataSource;
import oracle.ucp.ConnectionLabelingCallback;
import oracle.ucp.UniversalConnectionPool;
import oracle.ucp.UniversalConnectionPoolException;
import oracle.ucp.UniversalConnectionPoolStatistics;
import oracle.ucp.admin.UniversalConnectionPoolManagerImpl;

public class PoolDataSourceImpl extends OracleDataSource implements PoolDataSource {
    /** Error code of every SQLException raised by the pool itself rather than by the driver. */
    static final int RETRIEVE_CONNECTION_ERROR = 29;

    private static final AtomicLong POOL_NUMBER = new AtomicLong();

    private volatile String connectionPoolName;
    private volatile int initialPoolSize;
    private volatile int minPoolSize;
    private volatile int maxPoolSize = Integer.MAX_VALUE;
    private volatile int inactiveConnectionTimeout;
    private volatile int connectionWaitTimeout = 3;
    private volatile int maxConnectionReuseCount;
    private volatile long maxConnectionReuseTime;
    private volatile int secondsToTrustIdleConnection;
    private volatile boolean validateConnectionOnBorrow;
    /**
     * The SSL context is stored but never read, so pool connections open without it, unlike the
     * library, which applies it to the connections the pool creates.
     */
    private volatile SSLContext sslContext;
    private volatile boolean createConnectionInBorrowThread = true;
    /**
     * The resolver is stored but never consulted, unlike the library, which uses it to resolve
     * host names when opening connections.
     */
    private volatile HostnameResolver hostnameResolver;
    private volatile ConnectionLabelingCallback labelingCallback;

    private Pool pool;

    public PoolDataSourceImpl() {
    }

    @Override
    public Connection getConnection() throws SQLException {
        return getConnection(null, null, null);
    }

    @Override
    public Connection getConnection(String user, String password) throws SQLException {
        return getConnection(user, password, null);
    }

    @Override
    public Connection getConnection(Properties labels) throws SQLException {
        return getConnection(null, null, labels);
    }

    @Override
    public Connection getConnection(String user, String password, Properties labels) throws SQLException {
        return pool().borrow(user, password, labels);
    }

    /**
     * The pool is started on first use and registered with the manager under the pool name. Once
     * stopped (or destroyed through the manager) it is never restarted.
     */
    private synchronized Pool pool() throws SQLException {
        if (pool == null) {
            String name = connectionPoolName == null ? "UCP_" + POOL_NUMBER.incrementAndGet() : connectionPoolName;
            Pool started = new Pool(name);
            try {
                UniversalConnectionPoolManagerImpl.register(started);
            } catch (UniversalConnectionPoolException e) {
                throw poolError(e);
            }
            pool = started;
            started.fillInitial();
        }
        return pool;
    }

    /** Without a user, with the data source's own user and password. */
    private Connection openPhysical(String user, String password) throws SQLException {
        return user == null ? super.getConnection() : super.getConnection(user, password);
    }

    static SQLException poolError(UniversalConnectionPoolException e) {
        return new SQLException("Exception occurred while getting connection: " + e, null, RETRIEVE_CONNECTION_ERROR, e);
    }

    /*
     * Pool
     */

    private final class Pool implements UniversalConnectionPool {
        private final String name;
        private final ReentrantLock lock = new ReentrantLock();
        private final Condition released = lock.newCondition();
        private final List<Pooled> available = new ArrayList<>();
        private final Set<Pooled> borrowed = new LinkedHashSet<>();
        /** Physical connections that exist or are being opened. */
        private int total;
        private boolean stopped;

        Pool(String name) {
            this.name = name;
        }

        /**
         * Only the initial size is opened, and the pool is never topped back up to its minimum
         * size, unlike the library, which keeps at least that many connections.
         */
        void fillInitial() throws SQLException {
            for (int i = 0; i < initialPoolSize && i < maxPoolSize; i++) {
                Pooled created = create(null, null);
                lock.lock();
                try {
                    available.add(created);
                } finally {
                    lock.unlock();
                }
            }
        }

        Connection borrow(String user, String password, Properties labels) throws SQLException {
            long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(Math.max(0, connectionWaitTimeout));
            while (true) {
                Pooled chosen = null;
                int cost = 0;
                lock.lock();
                try {
                    while (true) {
                        if (stopped) {
                            throw poolError(new UniversalConnectionPoolException("Invalid life cycle state, pool " + name + " is stopped",
                                    UniversalConnectionPoolException.INVALID_LIFE_CYCLE_STATE));
                        }
                        expireIdle();
                        chosen = choose(user, labels);
                        if (chosen != null) {
                            cost = chosenCost;
                            available.remove(chosen);
                            borrowed.add(chosen);
                            break;
                        }
                        if (total < maxPoolSize) {
                            total++;
                            break;
                        }
                        long remaining = deadline - System.nanoTime();
                        if (remaining <= 0) {
                            throw poolError(new UniversalConnectionPoolException("All connections in the Universal Connection Pool are in use",
                                    UniversalConnectionPoolException.ALL_CONNECTIONS_IN_USE));
                        }
                        try {
                            released.awaitNanos(remaining);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            throw new SQLException(e);
                        }
                    }
                } finally {
                    lock.unlock();
                }
                boolean fresh = chosen == null;
                if (fresh) {
                    Pooled created;
                    try {
                        created = open(user, password);
                    } catch (SQLException e) {
                        lock.lock();
                        try {
                            total--;
                            released.signal();
                        } finally {
                            lock.unlock();
                        }
                        throw e;
                    }
                    lock.lock();
                    try {
                        borrowed.add(created);
                    } finally {
                        lock.unlock();
                    }
                    chosen = created;
                    cost = labels == null || labels.isEmpty() ? 0 : Integer.MAX_VALUE;
                } else if (validateConnectionOnBorrow && !chosen.trusted() && !chosen.alive()) {
                    discard(chosen);
                    continue;
                }
                return hand(chosen, labels, cost);
            }
        }

        private int chosenCost;

        /**
         * With labels and a callback the cheapest usable connection wins; without a callback an
         * exact label match is preferred. Without labels an unlabelled connection is preferred.
         */
        private Pooled choose(String user, Properties labels) {
            Pooled best = null;
            int bestCost = Integer.MAX_VALUE;
            boolean wantsLabels = labels != null && !labels.isEmpty();
            ConnectionLabelingCallback callback = labelingCallback;
            for (Pooled candidate : available) {
                if (!Objects.equals(user, candidate.user)) {
                    continue;
                }
                int cost;
                if (!wantsLabels) {
                    cost = candidate.labels.isEmpty() ? 0 : 1;
                } else if (callback != null) {
                    cost = callback.cost(labels, copy(candidate.labels));
                } else {
                    cost = candidate.labels.equals(labels) ? 0 : 1;
                }
                if (cost != Integer.MAX_VALUE && cost < bestCost) {
                    best = candidate;
                    bestCost = cost;
                }
                if (bestCost == 0) {
                    break;
                }
            }
            chosenCost = bestCost;
            return best;
        }

        private Connection hand(Pooled pooled, Properties labels, int cost) throws SQLException {
            pooled.uses++;
            Connection proxy = pooled.proxy();
            ConnectionLabelingCallback callback = labelingCallback;
            if (labels != null && !labels.isEmpty() && callback != null && cost != 0) {
                boolean configured;
                try {
                    configured = callback.configure(labels, proxy);
                } catch (RuntimeException e) {
                    proxy.close();
                    throw e;
                }
                if (!configured) {
                    pooled.invalid = true;
                    proxy.close();
                    throw poolError(new UniversalConnectionPoolException("Connection labeling callback failed to configure the connection",
                            UniversalConnectionPoolException.CANNOT_GET_CONNECTION));
                }
            }
            return proxy;
        }

        private Pooled open(String user, String password) throws SQLException {
            try {
                return new Pooled(openPhysical(user, password), user);
            } catch (SQLException e) {
                UniversalConnectionPoolException ucpe = new UniversalConnectionPoolException(
                        "Cannot get Connection from Datasource: " + e, UniversalConnectionPoolException.CANNOT_GET_CONNECTION, e);
                throw new SQLException("Exception occurred while getting connection: " + ucpe, e.getSQLState(), e.getErrorCode(), ucpe);
            }
        }

        private Pooled create(String user, String password) throws SQLException {
            lock.lock();
            try {
                total++;
            } finally {
                lock.unlock();
            }
            try {
                return open(user, password);
            } catch (SQLException e) {
                lock.lock();
                try {
                    total--;
                } finally {
                    lock.unlock();
                }
                throw e;
            }
        }

        /** Called with the lock held. */
        private void expireIdle() {
            // Idle connections are checked only while a borrow runs, unlike the library, which
            // checks them on a periodic timer.
            int timeout = inactiveConnectionTimeout;
            if (timeout <= 0) {
                return;
            }
            long now = System.currentTimeMillis();
            for (Iterator<Pooled> it = available.iterator(); it.hasNext();) {
                Pooled candidate = it.next();
                if (total <= minPoolSize) {
                    break;
                }
                if (now - candidate.lastUsed > TimeUnit.SECONDS.toMillis(timeout)) {
                    it.remove();
                    total--;
                    candidate.closePhysical();
                }
            }
        }

        void giveBack(Pooled pooled) {
            lock.lock();
            try {
                if (!borrowed.remove(pooled)) {
                    return;
                }
                if (stopped || pooled.invalid || pooled.reuseExhausted() || pooled.physicalClosed()) {
                    total--;
                    pooled.closePhysical();
                } else {
                    pooled.lastUsed = System.currentTimeMillis();
                    available.add(pooled);
                }
                released.signal();
            } finally {
                lock.unlock();
            }
        }

        private void discard(Pooled pooled) {
            lock.lock();
            try {
                if (borrowed.remove(pooled)) {
                    total--;
                }
                released.signal();
            } finally {
                lock.unlock();
            }
            pooled.closePhysical();
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getBorrowedConnectionsCount() {
            lock.lock();
            try {
                return borrowed.size();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public UniversalConnectionPoolStatistics getStatistics() {
            lock.lock();
            try {
                return new Statistics(borrowed.size(), available.size(), total);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void purge() {
            List<Pooled> closing = new ArrayList<>();
            lock.lock();
            try {
                closing.addAll(available);
                total -= available.size();
                available.clear();
                for (Pooled inUse : borrowed) {
                    inUse.invalid = true;
                    closing.add(inUse);
                }
                released.signalAll();
            } finally {
                lock.unlock();
            }
            for (Pooled c : closing) {
                c.closePhysical();
            }
        }

        @Override
        public void stop() {
            lock.lock();
            try {
                stopped = true;
            } finally {
                lock.unlock();
            }
            purge();
        }

        @Override
        public String toString() {
            return "UniversalConnectionPool [" + name + "]";
        }
    }

    private static Properties copy(Properties labels) {
        Properties copy = new Properties();
        copy.putAll(labels);
        return copy;
    }

    private static final class Statistics implements UniversalConnectionPoolStatistics {
        private final int borrowed;
        private final int available;
        private final int total;

        Statistics(int borrowed, int available, int total) {
            this.borrowed = borrowed;
            this.available = available;
            this.total = total;
        }

        @Override
        public int getBorrowedConnectionsCount() {
            return borrowed;
        }

        @Override
        public int getAvailableConnectionsCount() {
            return available;
        }

        @Override
        public int getTotalConnectionsCount() {
            return total;
        }
    }

    /**
     * A physical connection owned by the pool. Each borrow gets a new proxy, so a proxy closed by
     * one borrower cannot touch the connection once another borrower has it.
     */
    private final class Pooled {
        final Connection physical;
        final String user;
        final Properties labels = new Properties();
        final long created = System.currentTimeMillis();
        volatile long lastUsed = created;
        volatile boolean invalid;
        int uses;

        Pooled(Connection physical, String user) {
            this.physical = physical;
            this.user = user;
        }

        Connection proxy() {
            return (Connection) Proxy.newProxyInstance(PoolDataSourceImpl.class.getClassLoader(),
                    new Class<?>[] { Connection.class, LabelableConnection.class, ValidConnection.class },
                    new Borrowed(this));
        }

        boolean trusted() {
            int trust = secondsToTrustIdleConnection;
            return trust > 0 && System.currentTimeMillis() - lastUsed < TimeUnit.SECONDS.toMillis(trust);
        }

        boolean alive() {
            try {
                return !physical.isClosed() && physical.isValid(Math.max(0, connectionWaitTimeout));
            } catch (SQLException e) {
                return false;
            }
        }

        boolean physicalClosed() {
            try {
                return physical.isClosed();
            } catch (SQLException e) {
                return true;
            }
        }

        boolean reuseExhausted() {
            int count = maxConnectionReuseCount;
            long time = maxConnectionReuseTime;
            return (count > 0 && uses >= count)
                    || (time > 0 && System.currentTimeMillis() - created > TimeUnit.SECONDS.toMillis(time));
        }

        void closePhysical() {
            try {
                physical.close();
            } catch (SQLException e) {
                // the connection is being dropped either way
            }
        }
    }

    private final class Borrowed implements InvocationHandler {
        private final Pooled pooled;
        private volatile boolean closed;

        Borrowed(Pooled pooled) {
            this.pooled = pooled;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            int argc = args == null ? 0 : args.length;
            switch (name) {
            case "close":
                if (argc == 0) {
                    if (!closed) {
                        closed = true;
                        Pool owner;
                        synchronized (PoolDataSourceImpl.this) {
                            owner = pool;
                        }
                        owner.giveBack(pooled);
                    }
                    return null;
                }
                break;
            case "isClosed":
                if (argc == 0) {
                    return closed || pooled.physicalClosed();
                }
                break;
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "PooledConnection[" + pooled.physical + "]";
            case "isValid":
                if (argc == 0) {
                    return !closed && !pooled.invalid && pooled.alive();
                }
                break;
            case "setInvalid":
                pooled.invalid = true;
                return null;
            case "applyConnectionLabel":
                open();
                pooled.labels.setProperty((String) args[0], (String) args[1]);
                return null;
            case "removeConnectionLabel":
                open();
                pooled.labels.remove(args[0]);
                return null;
            case "getConnectionLabels":
                open();
                return pooled.labels.isEmpty() ? null : copy(pooled.labels);
            case "unwrap":
                if (((Class<?>) args[0]).isInstance(proxy)) {
                    return proxy;
                }
                break;
            case "isWrapperFor":
                if (((Class<?>) args[0]).isInstance(proxy)) {
                    return true;
                }
                break;
            default:
                break;
            }
            open();
            try {
                return method.invoke(pooled.physical, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }

        private void open() throws SQLException {
            if (closed) {
                throw new SQLException("Connection is closed");
            }
        }
    }

    /*
     * Settings
     */

    @Override
    public String getConnectionPoolName() {
        return connectionPoolName;
    }

    @Override
    public void setConnectionPoolName(String name) {
        this.connectionPoolName = name;
    }

    @Override
    public void setInitialPoolSize(int size) {
        this.initialPoolSize = size;
    }

    @Override
    public void setMinPoolSize(int size) {
        this.minPoolSize = size;
    }

    @Override
    public void setMaxPoolSize(int size) throws SQLException {
        if (size < 0) {
            throw new SQLException("Invalid maximum pool size: " + size);
        }
        this.maxPoolSize = size;
    }

    @Override
    public void setInactiveConnectionTimeout(int seconds) {
        this.inactiveConnectionTimeout = seconds;
    }

    @Override
    public void setConnectionWaitTimeout(int seconds) {
        this.connectionWaitTimeout = seconds;
    }

    @Override
    public void setMaxConnectionReuseCount(int count) {
        this.maxConnectionReuseCount = count;
    }

    @Override
    public void setMaxConnectionReuseTime(long seconds) {
        this.maxConnectionReuseTime = seconds;
    }

    @Override
    public void setSecondsToTrustIdleConnection(int seconds) {
        this.secondsToTrustIdleConnection = seconds;
    }

    @Override
    public void setMaxStatements(int max) {
        // the stand-in caches no statements
    }

    @Override
    public void setValidateConnectionOnBorrow(boolean validate) {
        this.validateConnectionOnBorrow = validate;
    }

    @Override
    public void setFastConnectionFailoverEnabled(boolean enabled) {
        // the stand-in receives no notification events
    }

    @Override
    public void setONSConfiguration(String configuration) {
        // the stand-in receives no notification events
    }

    @Override
    public void setSSLContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    @Override
    public void setCreateConnectionInBorrowThread(boolean createInBorrowThread) {
        this.createConnectionInBorrowThread = createInBorrowThread;
    }

    @Override
    public void setHostnameResolver(HostnameResolver resolver) {
        this.hostnameResolver = resolver;
    }

    @Override
    public void registerConnectionLabelingCallback(ConnectionLabelingCallback callback) {
        this.labelingCallback = callback;
    }

    @Override
    public UniversalConnectionPoolStatistics getStatistics() {
        Pool current;
        synchronized (this) {
            current = pool;
        }
        return current == null ? new Statistics(0, 0, 0) : current.getStatistics();
    }
}
