/*
 * Bundles the log and the execution timers, injected once, so servlets and adaptors receive both
 * through one constructor argument and read them by accessor.
 */
package oracle.dbtools.http.servlet;

import jakarta.inject.Inject;

import oracle.dbtools.common.timing.ExecutionTimers;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * What every dispatchable servlet needs, gathered so that a servlet takes one argument for it.
 */
@Provides
public class DispatchableServletDependencies {

	private final Log log;
	private final ExecutionTimers timers;

	@Inject
	public DispatchableServletDependencies(final Log log, final ExecutionTimers timers) {
		this.log = log;
		this.timers = timers;
	}

	public Log log() {
		return log;
	}

	public ExecutionTimers timers() {
		return timers;
	}
}
