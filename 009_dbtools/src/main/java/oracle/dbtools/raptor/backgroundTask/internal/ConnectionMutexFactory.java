/*
 * Maps each connection name to one scheduling rule, created on first request and kept for the life
 * of the process.
 */
package oracle.dbtools.raptor.backgroundTask.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.dbtools.raptor.backgroundTask.ISchedulingRule;

/**
 * One scheduling rule per connection name, so that tasks on the same connection run one at a
 * time.
 */
public final class ConnectionMutexFactory {

    private static final Map<String, ISchedulingRule> RULES = new ConcurrentHashMap<>();

    private ConnectionMutexFactory() {
    }

    /**
     * @return the rule of the connection, the same instance for the same name; null for no name
     */
    public static ISchedulingRule getRule(String connectionName) {
        if (connectionName == null) {
            return null;
        }
        // computeIfAbsent gives every caller the same instance for a name, even when two callers
        // ask at once.
        return RULES.computeIfAbsent(connectionName, name -> new ConnectionMutex());
    }

    private static final class ConnectionMutex implements ISchedulingRule {
        @Override
        public boolean isConflicting(ISchedulingRule rule) {
            // Conflicts only with itself, by identity. Tasks on different connections can run
            // together, while two on one connection cannot.
            return rule == this;
        }
    }
}
