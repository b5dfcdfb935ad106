/*
 * Tracks one schema's query listeners in two caches, guarded by a single lock. get() returns the
 * active listener for a query. It revives a listener from the waiting cache or registers a new one
 * through the registrar. An entry removed from the active cache moves to the waiting cache for up
 * to five minutes. When a waiting entry leaves and its broadcast service is empty, the query is
 * unregistered and emptyCallback receives the schema.
 */
package oracle.dbtools.websocket.cqn;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalCause;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.Duration;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import oracle.dbtools.plugin.api.jdbc.JDBCDataSources;
import oracle.dbtools.plugin.api.logging.Log;

public class QueryRegistrations {

    /**
     * True only while cleanUp runs. It makes WaitingRemoval unregister every listener, even one
     * with subscribers or one that was replaced.
     */
    private boolean forceClean = false;
    private final String schema;
    private final JDBCDataSources dataSources;
    private final Log log;
    private final Lock lock;
    private final CQNPullRegistration registrar;
    private final Consumer<String> emptyCallback;
    private final ScheduledExecutorService scheduler;
    private final Cache<QueryInfo, QueryListener> activeQueries;
    private final Cache<QueryInfo, QueryListener> waitingQueries;

    QueryRegistrations(
            String schema, 
            JDBCDataSources dataSources, 
            Log log, 
            CQNPullRegistration registrar, 
            Consumer<String> emptyCallback) {

        this.log = log;
        this.lock = new ReentrantLock();
        this.registrar = registrar;
        this.schema = schema;
        this.dataSources = dataSources;
        this.emptyCallback = emptyCallback;

        // Active entries never expire, so they leave only through invalidate or cleanUp. Each
        // removal parks the listener in waitingQueries via ActiveRemoval.
        this.activeQueries = CacheBuilder.newBuilder()
                .initialCapacity(6)
                .removalListener(new ActiveRemoval())
                .build();

        // Waiting entries expire five minutes after their last write. The one-shot task scheduled
        // by ActiveRemoval also removes them at about that time.
        this.waitingQueries = CacheBuilder.newBuilder()
                .initialCapacity(6)
                .expireAfterWrite(Duration.ofMinutes(5))
                .removalListener(new WaitingRemoval())
                .build();

        // A single daemon thread that times out after a minute idle. An idle registration set
        // keeps no thread alive, and the thread never blocks JVM exit.
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, runnable -> {
            Thread thread = Executors.defaultThreadFactory().newThread(runnable);
            thread.setDaemon(true);
            return thread;
        });
        executor.setKeepAliveTime(1, TimeUnit.MINUTES);
        executor.allowCoreThreadTimeOut(true);
        this.scheduler = executor;
    }

    public String getSchema() {
        return this.schema;
    }

    public Connection getConnection() {
        return this.dataSources.defaultDataSource().apply(schema);
    }

    public QueryListener get(QueryInfo query) throws ExecutionException {
        lock.lock();
        try {
            // The loader runs only when the query has no active entry. A revived waiting listener
            // is copied into activeQueries but also stays in waitingQueries. A registration
            // failure reaches the caller wrapped in ExecutionException.
            return this.activeQueries.get(query, () -> {
                QueryListener listener = waitingQueries.getIfPresent(query);
                if (listener != null) return listener;

                Connection conn = getConnection();
                QueryListener newListener = registrar.registerQuery(

                        conn, 
                        query, 
                        
                        (qListener) -> {

                            // A close triggers deactivation only when the listener's broadcast
                            // service has no subscribers left. invalidate then moves the listener
                            // to waiting instead of unregistering it at once.
                            BroadcastService service = qListener.getBroadcastService();
                            if (!service.IsEmpty()) return;

                            invalidate(query);
                        });

                return newListener;
            });
        } finally {
            lock.unlock();
        }
    }

    public void invalidate(QueryInfo query) {

        lock.lock();
        try {
            activeQueries.invalidate(query);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Invalidating the active entries first moves each of them into waitingQueries, so the second
     * invalidateAll also clears them. With forceClean set, every waiting listener is unregistered,
     * and a failure is only logged.
     */
    public void cleanUp() {

        lock.lock();
        forceClean = true;

        try {
            activeQueries.invalidateAll();
            waitingQueries.invalidateAll();
        } catch (Exception x) {
            log.warning(schema + " :: CQN CleanUp Error!");
            log.warning(x);
        } finally {
            forceClean = false;
            lock.unlock();
        }
    }

    /**
     * Both caches must be empty, so a listener still in its waiting window counts. Guava's size()
     * is approximate and may include expired entries not yet cleaned up.
     */
    public boolean isEmpty() {
        lock.lock();
        try {
            return waitingQueries.size() == 0 && activeQueries.size() == 0;
        } finally {
            lock.unlock();
        }
    }

    private class ActiveRemoval implements RemovalListener<QueryInfo, QueryListener> {

        /**
         * Runs for every removal cause, including REPLACED. The listener is parked as waiting, and
         * a one-shot task removes it five minutes later.
         */
        public void onRemoval(RemovalNotification<QueryInfo, QueryListener> notification) {
            log.info("active query: " + notification.getCause().toString());
            QueryInfo query = notification.getKey();
            QueryListener listener = notification.getValue();
            waitingQueries.put(query, listener);
            scheduler.schedule(() -> {
                waitingQueries.invalidate(query);
            }, 5, TimeUnit.MINUTES);
        }
    }

    private class WaitingRemoval implements RemovalListener<QueryInfo, QueryListener> {

        @Override
        public void onRemoval(RemovalNotification<QueryInfo, QueryListener> notification) {
            log.info("waiting query: " + notification.getCause().toString());

            QueryListener listener = notification.getValue();
            BroadcastService service = listener.getBroadcastService();
            // Returns early, keeping the database registration, when subscribers remain or when a
            // newer put only replaced the entry, unless cleanUp forced it. For example, an expired
            // listener with no subscribers is unregistered.
            if ((!service.IsEmpty() || notification.getCause().equals(RemovalCause.REPLACED)) && !forceClean) return;

            // The connection is closed by try-with-resources. emptyCallback fires once per
            // listener unregistered, and is skipped when unregisterQuery throws SQLException.
            try (Connection conn = getConnection()) {

                registrar.unregisterQuery(conn, listener);
                emptyCallback.accept(schema);

            } catch (SQLException e) {
                log.warning("Failed to unregisterQuery\n" + e);
            }
        }
    }
}
