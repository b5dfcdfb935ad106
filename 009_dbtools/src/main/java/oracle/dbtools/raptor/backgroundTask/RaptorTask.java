/*
 * Base class for background work. call runs doWork and then tearDown, however doWork ends. Pausing
 * is cooperative: requestPause sets a flag, the work calls pause at points where it may stop and
 * waits on the task's monitor, and resume clears the flag and wakes it.
 */
package oracle.dbtools.raptor.backgroundTask;

import java.util.concurrent.Callable;

/**
 * A unit of work run on a background thread. call() runs doWork() and then, always, tearDown().
 * A pausable task stops in pause() while a pause is requested.
 *
 * @param <V> the result of the task
 */
public abstract class RaptorTask<V> implements Callable<V> {

    private final String name;
    private final boolean indeterminate;
    private final IRaptorTaskRunMode mode;
    /**
     * Volatile, so a write on one thread is seen by reads on any other without locking; the two
     * flags below work the same way.
     */
    private volatile String message;
    private volatile boolean pausable;
    private volatile boolean cancellable;
    /**
     * Read and written only in the synchronized requestPause, resume and pause, so the task's
     * monitor guards it.
     */
    private boolean pauseRequested;

    /**
     * @param name          the name of the task
     * @param indeterminate true when the task cannot tell how far it has got
     * @param mode          how the task is run
     */
    protected RaptorTask(String name, boolean indeterminate, IRaptorTaskRunMode mode) {
        this.name = name;
        this.indeterminate = indeterminate;
        this.mode = mode;
    }

    /**
     * The work of the task.
     */
    protected abstract V doWork() throws Exception;

    @Override
    public final V call() throws Exception {
        try {
            return doWork();
        } finally {
            tearDown();
        }
    }

    public String getName() {
        return name;
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    public IRaptorTaskRunMode getMode() {
        return mode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isPausable() {
        return pausable;
    }

    public void setPausable(boolean pausable) {
        this.pausable = pausable;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    /**
     * @return the rule that keeps conflicting tasks from running together, or null for none
     */
    public ISchedulingRule getSchedulingRule() {
        return null;
    }

    /**
     * @return true when cancelling the task may interrupt its thread
     */
    protected boolean mayInterrupt() {
        return true;
    }

    /**
     * Asks a pausable task to stop at its next pause() until resume() is called.
     */
    public synchronized void requestPause() {
        // A request to a task that is not pausable is ignored, so pause never waits on its
        // account.
        if (pausable) {
            pauseRequested = true;
        }
    }

    public synchronized void resume() {
        pauseRequested = false;
        // Wakes every thread waiting in pause; each one rechecks the flag in its loop.
        notifyAll();
    }

    /**
     * Called by the work at points where it may stop: waits while a pause is requested.
     */
    protected synchronized void pause() {
        while (pauseRequested) {
            try {
                wait();
            } catch (InterruptedException e) {
                // Restores the interrupt status and stops waiting, so interrupting the thread ends
                // a pause even while the request stands.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Called when the task ends, however it ends.
     */
    protected void tearDown() {
    }
}
