/*
 * Runs periodic polling for each scheduled listener. schedule() puts two fixed-rate jobs on a
 * shared four-thread scheduler. One is a capture tick at the configured rate, which hands a
 * ChangeCapture task to a separate bounded pool. The other is a health ping every five minutes,
 * which runs on the scheduler itself. Both tasks get a supplier that opens a connection for the
 * listener registration's schema. Each listener's pair of futures is kept, so cancel() can stop
 * them, and shutdown() stops both executors.
 */
package oracle.dbtools.websocket.cqn;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import oracle.dbtools.plugin.api.Lifecycle;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.jdbc.JDBCDataSources;
import oracle.dbtools.plugin.api.logging.Log;

@ApplicationScoped
@Provides
public class PullNotificationScheduler implements Lifecycle {

    private final JDBCDataSources dataSources;

    private final Log log;

    /**
     * Maps each scheduled listener to its two futures. Entries have no size limit or expiry, so
     * they stay until cancel() removes them.
     */
    private final Cache<ScheduledQueryListener, SubscribedFuture> scheduledTasks;

    private final ScheduledExecutorService scheduler;

    private final ThreadPoolExecutor pullExecutorPool;

    private final TimeDuration scheduleRate;

    private final Integer maxMsgsToPull;

    private static final int CORE_SCHEDULER_THREADS = 4;

    @Inject
    PullNotificationScheduler(
            JDBCDataSources dataSources,
            @Named(CQNSettings.CQN_PULL_SCHEDULER_THREADS) int maxSchedulerThreads,
            @Named(CQNSettings.CQN_PULL_SCHEDULER_RATE) TimeDuration scheduleRate,
            @Named(CQNSettings.CQN_PULL_MAX_MESSAGES) int maxMsgsToPull,
            Log log) {

        this.log = log;
        this.dataSources = dataSources;
        this.scheduleRate = scheduleRate;
        this.maxMsgsToPull = maxMsgsToPull;
        
        this.scheduler = Executors.newScheduledThreadPool(CORE_SCHEDULER_THREADS);
        final TimeUnit unit = TimeUnit.SECONDS;
        
        long delay = scheduleRate.convertTo(unit);
        // The pool grows from one thread up to the configured maximum. A SynchronousQueue holds no
        // backlog, so a task offered while every thread is busy is rejected. Idle extra threads
        // exit after twice the rate, for example 4 seconds for the 2s default.
        this.pullExecutorPool = new ThreadPoolExecutor(1, maxSchedulerThreads, delay*2, unit, new SynchronousQueue<>());

        // Holds every scheduled listener until cancel() removes it, so its tasks can always be
        // cancelled.
        scheduledTasks = CacheBuilder
                .newBuilder()
                .build();
    }

    public void schedule(ScheduledQueryListener listener) {
        final TimeUnit unit = TimeUnit.SECONDS;

        // The rate is read in whole seconds, the same unit used for the pool keep-alive.
        long captureInterval = scheduleRate.convertTo(unit);
        ScheduledQueryListener.CQNPullReg reg = listener.getReg();
        // The first tick runs immediately because the initial delay is 0.
        ScheduledFuture captureFuture = scheduler.scheduleAtFixedRate(() -> {
            try {
                // A rejected hand-off is swallowed, so that tick is skipped rather than queued.
                // Capture tasks therefore never pile up behind a busy pool.
                pullExecutorPool.execute(new BAASEvent.ChangeCapture(
                        () -> dataSources.defaultDataSource().apply(reg.getSchema()),
                        listener,
                        maxMsgsToPull,
                        log));
            } catch (RejectedExecutionException ignored) {}
        }, 0, captureInterval, unit);

        // Pings first run five minutes after scheduling and then every five minutes. They run on a
        // scheduler thread, not in the pull pool.
        long pingInterval = 5L;
        ScheduledFuture pingFuture = scheduler.scheduleAtFixedRate(
                new BAASEvent.HealthPing(
                        () -> dataSources.defaultDataSource().apply(reg.getSchema()),
                        listener,
                        log),
                pingInterval, pingInterval, TimeUnit.MINUTES);

        SubscribedFuture future = new SubscribedFuture(captureFuture, pingFuture);
        // Stores the pair under the listener, so cancel() looks them up by that listener.
        scheduledTasks.put(listener, future);
    }

    /**
     * An unknown listener is a no-op. Otherwise both tasks are cancelled with interruption and the
     * entry is dropped.
     */
    public void cancel(ScheduledQueryListener listener) {
        SubscribedFuture future = scheduledTasks.getIfPresent(listener);
        if (future == null) return;

        future.cancel();
        scheduledTasks.invalidate(listener);
    }

    @Override
    public void startup() {}

    @Override
    public void shutdown() {
        scheduler.shutdown();
        // Running tasks may finish, but no new tasks are accepted. By the executor's default
        // policy, periodic tasks do not run again after shutdown.
        pullExecutorPool.shutdown();
    }

    /**
     * Pairs one listener's capture and ping futures so they are always cancelled together.
     */
    private static class SubscribedFuture {
        private final ScheduledFuture changeCaptureTask;
        private final ScheduledFuture healthPingTask;

        SubscribedFuture(ScheduledFuture changeCaptureTask, ScheduledFuture healthPingTask) {
            this.changeCaptureTask = changeCaptureTask;
            this.healthPingTask = healthPingTask;
        }
        
        void cancel() {
            changeCaptureTask.cancel(true);
            healthPingTask.cancel(true);
        }
    }
}
