package oracle.dbtools.raptor.backgroundTask;

/**
 * Tasks whose rules conflict do not run at the same time.
 */
public interface ISchedulingRule {

    /**
     * @return true when a task holding this rule must not run while one holding the other runs
     */
    boolean isConflicting(ISchedulingRule rule);
}
