/*
 * Reports injector failures as warnings on one java.util.logging logger: failures() always returns
 * the same shared InjectionFailures, and closeFailed() handles instances whose closing threw. Each
 * message names the class and the scope, and for a creation failure also the service. The cause is
 * attached, so its stack trace is logged with the message.
 */
package oracle.dbtools.injector.impl;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.injector.InjectionFailures;
import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * Logging of the injector, through java.util.logging.
 */
final class InjectorLog
{
    private InjectorLog()
    {
    }

    /**
     * @return the default failure report, which logs each failure as a warning
     */
    static InjectionFailures failures()
    {
        return FAILURES;
    }

    static void closeFailed(final String scope, final Object instance, final Exception cause)
    {
        // instance must be non-null, since its class name is read for the message.
        LOG.log(Level.WARNING, "Closing " + instance.getClass().getName() + " in scope " + scope + " failed", cause);
    }

    private static final Logger LOG = Logger.getLogger("oracle.dbtools.injector");

    private static final InjectionFailures FAILURES = new InjectionFailures() {
        @Override
        public void failed(final String scope, final TypeQualifier<?> service, final Class<?> type, final Throwable cause)
        {
            LOG.log(Level.WARNING, "Creating " + type.getName() + " for " + service + " in scope " + scope + " failed", cause);
        }

        @Override
        public String toString()
        {
            return "InjectorLog.failures";
        }
    };
}
