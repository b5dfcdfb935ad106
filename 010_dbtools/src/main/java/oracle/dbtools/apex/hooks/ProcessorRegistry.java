/*
 * Holds the extension processors for the whole process in one static list, filled from class
 * names. It asks them in the order they were registered, before and after a gateway call. The
 * first processor that returns HANDLED stops the asking, so the processors after it are not
 * consulted for that request.
 */
package oracle.dbtools.apex.hooks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.apex.ModApexContext;
import oracle.dbtools.apex.OWAResults;

/**
 * The processors configured by class name in {@code apex.extensions}. They are asked in the order
 * registered; the first that handles a request ends the asking.
 */
public final class ProcessorRegistry {

	private static final Logger LOG = Logger.getLogger(ProcessorRegistry.class.getName());
	/**
	 * Copy-on-write lets requests iterate without locking while register adds entries; each loop
	 * walks the snapshot taken when it started.
	 */
	private static final List<IProcessor> PROCESSORS = new CopyOnWriteArrayList<>();

	private ProcessorRegistry() {
	}

	/**
	 * Registers a processor of each named class; a class that cannot be made is logged and left
	 * out.
	 */
	public static void register(String... classNames) {
		for (String className : classNames) {
			try {
				// The name is trimmed, so "a.B, c.D" split on commas still resolves; the class is
				// initialised and loaded through this class's loader.
				Class<?> type = Class.forName(className.trim(), true, ProcessorRegistry.class.getClassLoader());
				// The class needs an accessible no-argument constructor and must implement
				// IProcessor, or it is logged and skipped. Registering the same name twice adds
				// two instances, and both are asked.
				PROCESSORS.add((IProcessor) type.getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException | ClassCastException e) {
				LOG.log(Level.WARNING, "Could not register the PL/SQL gateway extension: " + className, e);
			}
		}
	}

	public static IProcessor.STATUS preProcess(ModApexContext ctx) {
		// Example: with processors A then B, if A returns HANDLED then B's preProcess is never
		// called; NOT_HANDLED comes back only when every processor declined, or when none are
		// registered.
		for (IProcessor processor : PROCESSORS) {
			if (processor.preProcess(ctx) == IProcessor.STATUS.HANDLED) {
				return IProcessor.STATUS.HANDLED;
			}
		}
		return IProcessor.STATUS.NOT_HANDLED;
	}

	public static IProcessor.STATUS postProcess(ModApexContext ctx, OWAResults results) {
		for (IProcessor processor : PROCESSORS) {
			if (processor.postProcess(ctx, results) == IProcessor.STATUS.HANDLED) {
				return IProcessor.STATUS.HANDLED;
			}
		}
		return IProcessor.STATUS.NOT_HANDLED;
	}
}
