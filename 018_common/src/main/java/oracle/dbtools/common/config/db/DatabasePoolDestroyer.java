/*
 * Destroys UCP connection pools in the background. destroyPoolTask creates a task whose submit()
 * appends it to a concurrent queue. A single scheduled service takes one task from the queue per
 * period and attempts it. Tasks that are not finished go back on the tail. startup and shutdown
 * start and stop that service through a Guava ServiceManager. Shutdown then force-destroys every
 * pool the manager still lists.
 */
package oracle.dbtools.common.config.db;

import com.google.common.util.concurrent.AbstractScheduledService;
import com.google.common.util.concurrent.ServiceManager;

import jakarta.inject.Inject;

import java.time.Clock;
import java.time.Instant;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.plugin.api.Lifecycle;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.UniversalConnectionPoolException;
import oracle.ucp.admin.UniversalConnectionPoolManager;

/**
 * Used to destroy Database Connection Pools in a graceful manner.
 * 
 */
@Provides({DatabasePoolDestroyer.class, Lifecycle.class})
public class DatabasePoolDestroyer implements Lifecycle {
	
  private final Clock clock;
  private final TimeDuration destroyFrequency;
  private final Log log;
  private final UniversalConnectionPoolManager manager;
  // Shared between the threads that submit tasks and the scheduler thread, hence a lock-free
  // concurrent queue.
  private final ConcurrentLinkedQueue<DatabasePoolDestroyTask> poolsToBeDestroyed;
  private final ServiceManager serviceManager;
  private final TimeDuration shutdownTimeout;
  private final TimeDuration startupTimeout;

	@Inject
	public DatabasePoolDestroyer(Log log, Clock clock, UniversalConnectionPoolManager manager) {
    // Defaults: 5 seconds to start, 5 seconds to stop, and one destroy attempt every 1500 ms.
    this(log, clock, manager, STARTUP_TIMEOUT_DEFAULT, SHUTDOWN_TIMEOUT_DEFAULT, DESTROY_FREQUENCY_DEFAULT);
	}

  DatabasePoolDestroyer(Log log, Clock clock, UniversalConnectionPoolManager manager, TimeDuration startupTimeout, TimeDuration shutdownTimeout, TimeDuration destroyFrequency) {
    this.poolsToBeDestroyed = new ConcurrentLinkedQueue<>();
    this.log = log;
    this.clock = clock;
    this.manager = manager;
    DatabasePoolDestroyService destroyService = new DatabasePoolDestroyService();
    this.serviceManager = new ServiceManager(Iterables.iterable(destroyService));
    this.startupTimeout = startupTimeout;
    this.shutdownTimeout = shutdownTimeout;
    this.destroyFrequency = destroyFrequency;
	}
	
  DatabasePoolDestroyTask destroyPoolTask(String uniquePoolName, TimeDuration gracefulTimeout) {
		// This instant is the start of the task's graceful timeout.
		Instant now = clock.instant();
        DatabasePoolDestroyTask task =
				// CHECKSTYLE:OFF
        new DatabasePoolDestroyTask(log, clock, manager, now, uniquePoolName, gracefulTimeout,
						new Function<DatabasePoolDestroyTask, Void>() {
				// CHECKSTYLE:ON
				@Override
				public Void apply(DatabasePoolDestroyTask t) {
					// The task is queued only when its submit() is called, not when it is created.
					poolsToBeDestroyed.add(t);
					return null;
				}
				});
		return task;
	}

  public void shutdown() {
    try {
      // The scheduler is stopped first, so no queued attempt runs while the forced destruction
      // below proceeds; a stop timeout is logged and shutdown continues.
      serviceManager.stopAsync().awaitStopped(shutdownTimeout.duration(), shutdownTimeout.unit());
    } catch (TimeoutException e) {
      log.fine(e);
    }
    try {
      for (String poolName : manager.getConnectionPoolNames()) {
        // Covers every pool the manager knows, queued or not. A null graceful timeout is
        // acceptable here because forceDestroy never reads it.
        destroyPoolTask(poolName, null).forceDestroy();
      }
    } catch (UniversalConnectionPoolException e) {
      log.fine(e);
    }
  }

  public void startup() {
    try {
      // A startup timeout is logged as a warning and not rethrown, so startup returns either way.
      serviceManager.startAsync().awaitHealthy(startupTimeout.duration(), startupTimeout.unit());
    } catch (TimeoutException e) {
      log.warning(e);
    }
  }

  class DatabasePoolDestroyService extends AbstractScheduledService {

    @Override
    protected void runOneIteration() throws Exception {
      // Pools that cannot be destroyed yet are queued again
      DatabasePoolDestroyTask poolToBeDestroyed = poolsToBeDestroyed.poll();
      if (poolToBeDestroyed != null) {
        reportAttemptToDestroy(poolToBeDestroyed);
        if(poolToBeDestroyed.attemptToDestroy()) {
          reportPoolDestroyed(poolToBeDestroyed);
        } else {
          // Re-added at the tail, so the other queued tasks get their turn before this one is
          // retried.
          poolsToBeDestroyed.add(poolToBeDestroyed);
        }
      }
    }

    @Override
    protected Scheduler scheduler() {
      // The first run starts with no delay, and later runs follow at a fixed rate of
      // destroyFrequency.
      return Scheduler.newFixedRateSchedule(0, destroyFrequency.duration(), destroyFrequency.unit());
    }

  }

	protected void reportPoolDestroyed(DatabasePoolDestroyTask task) {
    log.info("Destroyed pool: " + task.uniquePoolName + " task created: " + task.created + ", task completed: " + task.completed.get());
	}
	
  protected void reportAttemptToDestroy(DatabasePoolDestroyTask task) {
    log.info("Attempt to destroy pool: " + task.uniquePoolName + " task created: " + task.created);
	}

  private static final TimeDuration DESTROY_FREQUENCY_DEFAULT = new TimeDuration(1500, TimeUnit.MILLISECONDS);
  private static final TimeDuration SHUTDOWN_TIMEOUT_DEFAULT = new TimeDuration(5, TimeUnit.SECONDS);
  private static final TimeDuration STARTUP_TIMEOUT_DEFAULT = new TimeDuration(5, TimeUnit.SECONDS);

}
