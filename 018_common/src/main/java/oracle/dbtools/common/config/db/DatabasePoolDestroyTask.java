/*
 * Tracks one pool removal through the UCP manager, repeated until it completes. Each
 * attemptToDestroy call checks the pool's borrowed-connection count. It destroys the pool when the
 * count is zero, purges and destroys it once the graceful timeout has run since creation, and
 * otherwise only counts the attempt. The first completion records the instant and the count and
 * releases a one-shot latch. await and status both read that latch.
 */
package oracle.dbtools.common.config.db;

import java.time.Clock;
import java.time.Instant;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.LongAdder;
import java.util.function.Function;

import oracle.dbtools.common.util.Arrays;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.UniversalConnectionPool;
import oracle.ucp.UniversalConnectionPoolException;
import oracle.ucp.admin.UniversalConnectionPoolManager;

/**
 * Tracks an asynchronous attempt to destroy a connection pool. The pool is
 * destroyed gracefully once no connections are borrowed, or forcibly once
 * the graceful timeout has expired.
 * 
 *
 */
class DatabasePoolDestroyTask {

  /**
   * Number of attempts that found connections still borrowed and left the pool in place.
   */
  final LongAdder attempts;
  /**
   * Stays null until the first completion; its compareAndSet lets only that completion record
   * results.
   */
  final AtomicReference<Instant> completed; 
  /**
   * Holds -1 until completion. It then holds the borrowed count seen at destruction, or
   * Long.MIN_VALUE when the pool was already gone; status() decodes these values.
   */
  final AtomicLong connectionsInUse;
  final Instant created;
  final TimeDuration gracefulTimeout;
  
  final String uniquePoolName;
  private final transient Clock clock;
  private final CountDownLatch finished;
  /**
   * Called by submit() to hand this task to whatever will retry it; exceptions it throws are
   * logged, not propagated.
   */
  private final Function<DatabasePoolDestroyTask, Void> submit;
  private final transient Log log;
  private final transient UniversalConnectionPoolManager manager;

  DatabasePoolDestroyTask(Log log, Clock clock, UniversalConnectionPoolManager manager, Instant created, String uniquePoolName, TimeDuration gracefulTimeout, Function<DatabasePoolDestroyTask, Void> submit) {
    this.log = log;
    this.clock = clock;
		this.manager = manager;
		this.created = created;
    this.gracefulTimeout = gracefulTimeout;
    this.completed = new AtomicReference<>(null);
    this.attempts = new LongAdder();
    this.uniquePoolName = uniquePoolName;
    this.connectionsInUse = new AtomicLong(-1);
    this.finished = new CountDownLatch(1);
    this.submit = submit; 
  }

  DatabasePoolDestroyTask submit() {
    try {
      submit.apply(this);
    } catch (Exception e) {
      log.severe(e);
    }
    return this;
  }

	boolean attemptToDestroy() {
    // Once the latch is at zero the task is finished, so later calls report success without
    // touching the manager again.
    boolean destroyed = finished.getCount() == 0;
    if (destroyed) {
      return true;
    } else {
      //the pool may be removed after destroy task is created and / or running, and
      //this can cause issues.
      UniversalConnectionPool pool = pool(uniquePoolName);
      if (pool == null) {
        // The pool vanished before this attempt, so the task completes with the not-found marker.
        return markCompleted(Long.MIN_VALUE);
      } else {
        //destroy only after checking for borrowed connections
        int connectionsInUse = pool.getBorrowedConnectionsCount();
        if (connectionsInUse == 0) {
          // No borrowed connections, so the destruction counts as graceful: connectionsInUse
          // becomes 0.
          return destroyPool().markCompleted(connectionsInUse);
        } else {
          Instant now = clock.instant();
          // The timeout is measured from the task's creation, not from the last attempt.
          boolean gracefulTimeoutExpired = gracefulTimeout.exceeded(created, now);
          if (gracefulTimeoutExpired) {
            // Borrowed connections are purged first. For example, with 3 still borrowed after the
            // timeout, the task records 3 and status() reports FORCED_DESTROY.
            return purgeConnections().destroyPool().markCompleted(connectionsInUse);
          } else {
            // Returning false tells the caller that the pool still exists and the task must be
            // tried again.
            this.attempts.increment();
            return false;
          }
        }
      }
    } 
  }

  DatabasePoolDestroyTask await() throws InterruptedException {
    this.finished.await();
    return this;
	}
	
	long connectionsInUse() {
		return connectionsInUse.get();
	}

	/**
	 * Skips the borrowed-count and timeout checks, so the graceful timeout is never read on this
	 * path.
	 */
	DatabasePoolDestroyTask forceDestroy() {
    UniversalConnectionPool pool = pool(uniquePoolName);
    if (pool == null) { 
      this.markCompleted(Long.MIN_VALUE);
    } else {
      int connectionsInUse = pool.getBorrowedConnectionsCount();
      purgeConnections().destroyPool().markCompleted(connectionsInUse);
    }
    return this;
	}

  DestroyStatus status() {
    // Maps the recorded count: 0 means graceful, Long.MIN_VALUE means not found, and any other
    // value means forced.
    if (finished.getCount() == 0) {
      long connectionsInUse = this.connectionsInUse.get();
      if (connectionsInUse == 0) {
        return DestroyStatus.GRACEFUL_DESTROY;
      } else if (connectionsInUse == Long.MIN_VALUE) {
        return DestroyStatus.NOT_FOUND;
       } else {
        return DestroyStatus.FORCED_DESTROY;
      }
    } else {
      return DestroyStatus.PENDING;
    }
  }

  private DatabasePoolDestroyTask destroyPool() {
    // Runs before markCompleted, so the status in this message is still PENDING.
    log.info("Destroying pool: " + uniquePoolName + ", attempts: " + attempts + ", status: " + status() + ", gracefulTimeout :" + gracefulTimeout + " connectionsInUse: " + connectionsInUse);
    try {
      // Stop and destroy each catch their own failure, so destroy is still tried when stop fails.
      manager.stopConnectionPool(uniquePoolName);
    } catch (UniversalConnectionPoolException e) {
      log.warning(e);
    }
    try {
      manager.destroyConnectionPool(uniquePoolName);
    } catch (UniversalConnectionPoolException e) {
      log.warning(e);
    }
    return this;
  }
  
  private boolean exists(String uniquePoolName) throws UniversalConnectionPoolException {
    String[] existing = manager.getConnectionPoolNames();
    return Arrays.contains(uniquePoolName, existing);
  } 
  
  private boolean markCompleted(long connectionsInUse) {
    Instant now = clock.instant();
    // Only the first completion records its instant and count and counts down the latch; later
    // calls change nothing but still return true.
    if (completed.compareAndSet(null, now)) {
      this.connectionsInUse.compareAndSet(-1, connectionsInUse);
			finished.countDown();
    }
    return true;
  }

	private UniversalConnectionPool pool(String uniquePoolName) {
		try {
      // A null name or a name not in the manager's current list yields null, which callers treat
      // as a pool already removed.
      if (uniquePoolName == null || !exists(uniquePoolName)) {
        return null;
      } else {
			  return manager.getConnectionPool(uniquePoolName);
      }
		} catch (UniversalConnectionPoolException e) {
			log.finer(e);
			return null;
		}

	}

  private DatabasePoolDestroyTask purgeConnections()  {
    try {
      // Purges only while the name is still registered; a purge failure is logged at finest and
      // does not stop the destroy that follows.
      if (exists(uniquePoolName)) {
        try {
          manager.purgeConnectionPool(uniquePoolName);
        } catch (UniversalConnectionPoolException e) {
          log.finest(e);
        }
      }
    } catch (UniversalConnectionPoolException e) {
      log.warning(e);
    }
    return this;
  }

  enum DestroyStatus {
    FORCED_DESTROY, GRACEFUL_DESTROY, NOT_FOUND, PENDING
  }
}
