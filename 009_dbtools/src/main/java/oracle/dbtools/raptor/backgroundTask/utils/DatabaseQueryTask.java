package oracle.dbtools.raptor.backgroundTask.utils;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.ISchedulingRule;
import oracle.dbtools.raptor.backgroundTask.Messages;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.internal.ConnectionMutexFactory;
import oracle.dbtools.raptor.utils.MessageLogging;
import oracle.dbtools.util.Debug;
import oracle.dbtools.util.Logger;

/**
 * Given a database connection and an SQL query as inputs compute an output. Ensures the query is run as a background
 * thread.
 */
public abstract class DatabaseQueryTask<V> extends RaptorTask<V> {
    /**
     * Never thrown. An instance is created only so that reportAPIException gets a stack trace
     * showing that tearDown found a connection lock still held.
     */
    private static class ExpiredConnectionLockException extends Exception {}
    
    /**
     * Placeholders: {0} is the connection name, {1} the task class name and {2} the query text, in
     * the order tearDown builds its arguments.
     */
    private static String MSG = "{0} locked at completion of {1} (statement = {2})"; //$NON-NLS-3$
    
    ISchedulingRule _rule=null;
    /**
     * This is false only between releaseSchedulingRule and acquireSchedulingRule. During that time
     * getSchedulingRule reports no rule.
     */
    boolean _hasRule=true;
    
    /**
     * Keeps track of whether the connection was locked when a task was paused.
     * 
     * It is possible for a task to be paused before it locks the connection.  In this case, the task should not lock 
     * the connection when it is resumed.
     */
    boolean _isLockedBeforePause = false;

    /**
     * Construct the Query task.
     * @param name Name of the task
     * @param mode Mode used for restoring the task.
     * @param isPausable The Query task is pausable
     * @param isCancellable The Query task is cancellable.
     */
    public DatabaseQueryTask(String name, IRaptorTaskRunMode mode, boolean isPausable, boolean isCancellable) {
    	this(name, mode, isPausable, isCancellable, true);
    }

    /**
     * Construct the Query task.
     * @param name Name of the task
     * @param mode Mode used for restoring the task
     * @param isPausable The Query task is pausable
     * @param isCancellable The Query task is cancellable.
     * @param isIndeterminate The Query task is an indicator of the required (default: true)
     */
    public DatabaseQueryTask(String name, IRaptorTaskRunMode mode, boolean isPausable, boolean isCancellable, boolean isIndeterminate) {
    	super(name, isIndeterminate, mode);
        this.setMessage(MessageFormat.format(Messages.getString("IRaptorTaskStatus.7"), getQuery())); //$NON-NLS-3$

        this.setPausable(isPausable);
        this.setCancellable(isCancellable);
    }
    
    @Override
    public ISchedulingRule getSchedulingRule() {
    	// While paused the task reports no rule, so it no longer holds the connection's mutex.
    	if (_hasRule) {
    	  if (_rule == null) {
   	    // The rule is looked up once and cached. A later change in getConnectionName is not
   	    // reflected.
   	    _rule = ConnectionMutexFactory.getRule(getConnectionName());
    	  }
    	  return _rule;
    	}
        return null;
    }
    
    @Override
    protected boolean mayInterrupt() {
        return false;
    }

    public abstract String getConnectionName();
    
    /**
     * Returns null when the name cannot be resolved. The failure is only logged.
     */
    public Connection getConnection() {
    	Connection conn = null;
    	try {
			conn = ConnectionResolver.getConnection(getConnectionName());
		} catch (Exception e) {
			Logger.warn(getClass(),e);
		}
    	return conn;
    }

    public abstract String getQuery();
    
    @Override
    protected void pause() {
    	// The rule and any lock are released before the base pause and restored after it, so the
    	// paused task holds neither.
    	releaseSchedulingRule();
    	super.pause();
    	acquireSchedulingRule();
    }
    
    protected void releaseSchedulingRule() {
    	_hasRule = false;
    	try {
			// Records whether the lock was held so that the resume path knows whether to restore
			// it.
			_isLockedBeforePause = LockManager.checkLock(getConnection());
	    	if (_isLockedBeforePause) {
	    		LockManager.unlock(getConnection());
	    	}
		} catch (Exception e) {
			Logger.warn(getClass(),e);
		}
    }
    
    protected void acquireSchedulingRule() {
    	_hasRule = true;
    	if (_isLockedBeforePause && !LockManager.checkLock(getConnection())) {
    		LockManager.lock(getConnection());
    	}
    }
    
    @Override
    protected void tearDown() {
        // Ensure that the connection that was being used is available for other processes.
        String connectionName = getConnectionName();
        Connection connection = null;
        if (connectionName != null) {
        	try {
        		connection = ConnectionResolver.getConnection(connectionName, false);
			} catch (Exception e) {
				Logger.warn(getClass(), e);
			}
        }
        if (connection != null) {
        // In debug runs, a lock still held at teardown is logged as severe and reported along with
        // the connection, class and query.
        if (Debug.DEBUG) {
	        if (LockManager.checkLock(connection)) {
	        	Object[] msgArgs = new Object[] {getConnectionName(), getClass().getName(), getQuery()};
	        	String msg = MessageFormat.format(MSG, msgArgs);
                Logger.severe(DatabaseQueryTask.class, msg);
	            MessageLogging.getInstance().reportAPIException(msg, new ExpiredConnectionLockException(), "Connections.unlock()"); //$NON-NLS-3$
	        }
        }
	        // Unlocks until checkLock is false, so a lock taken more than once is fully released.
	        while(LockManager.checkLock(connection)) {
	        	LockManager.unlock(connection);
	        }
        }
    }

}
