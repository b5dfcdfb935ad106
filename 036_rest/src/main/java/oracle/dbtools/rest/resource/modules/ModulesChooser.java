/*
 * Scores a request against the resource modules a loader offers, to decide whether they can serve
 * it, and times the choice.
 */
package oracle.dbtools.rest.resource.modules;

import javax.servlet.ServletRequest;

import oracle.dbtools.common.timing.ExecutionTimers;
import oracle.dbtools.common.timing.ExecutionTiming;
import oracle.dbtools.common.timing.TimingPoint;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.DispatchableChooser;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Chooses, among the resource modules a loader finds for a request, the one that best matches it.
 */
public class ModulesChooser {

	public ModulesChooser(Log log, ExecutionTimers timers, ResourceModuleLoader loader) {
		this.log = log;
		this.timers = timers;
		this.loader = loader;
	}

	/**
	 * The score of the best matching module, or {@link DispatchScore#CANNOT_DISPATCH} when none
	 * matches.
	 */
	public DispatchScore canDispatch(ServletRequest request) {
		ExecutionTiming timing = timers.timer(CHOOSE_MODULE).start();
		try {
			// A new chooser is made for each request from the loader's candidates, so no choice
			// state is shared between requests.
			DispatchableChooser<ServletRequest> chooser = new DispatchableChooser<>(log, loader.candidates(request));
			return chooser.choose(request).score();
		} finally {
			// Stopping the timer in finally records the time even when loading or choosing throws.
			timing.stop();
		}
	}

	private static final TimingPoint CHOOSE_MODULE = new TimingPoint(TimingPoint.FINE_TIMING, "Choose Resource Module");

	private final ResourceModuleLoader loader;
	private final Log log;
	private final ExecutionTimers timers;
}
