/*
 * Hands out one ReentrantLock per JDBC connection from a shared map, creating it on first use.
 * lock, unlock and checkLock all find the lock through lockOf.
 */
package oracle.dbtools.db;

import java.sql.Connection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One reentrant lock per connection, so that a thread can have a connection to itself for a
 * series of statements. A thread that locks a connection n times must unlock it n times.
 */
public final class LockManager {

    /**
     * Weak keys let an unreferenced connection drop out together with its lock. WeakHashMap is not
     * thread safe, so every access goes through the synchronized lockOf.
     */
    private static final Map<Connection, ReentrantLock> LOCKS = new WeakHashMap<>();

    private LockManager() {
    }

    private static synchronized ReentrantLock lockOf(Connection conn) {
        return LOCKS.computeIfAbsent(conn, c -> new ReentrantLock());
    }

    /**
     * Waits until the connection is free, then locks it for the current thread.
     */
    public static void lock(Connection conn) {
        if (conn != null) {
            // The lock is taken outside the monitor of lockOf, so a thread waiting here does not
            // block lookups for other connections.
            lockOf(conn).lock();
        }
    }

    /**
     * Releases one hold of the current thread on the connection; nothing when it holds none.
     */
    public static void unlock(Connection conn) {
        if (conn != null) {
            ReentrantLock lock = lockOf(conn);
            // Checked first because unlocking a lock the thread does not hold throws
            // IllegalMonitorStateException.
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    /**
     * @return true when the current thread holds the connection's lock
     */
    public static boolean checkLock(Connection conn) {
        return conn != null && lockOf(conn).isHeldByCurrentThread();
    }
}
