/*
 * Wraps one registered service object with its selection properties and whether it starts
 * immediately. The started flag guards the service's Lifecycle, so startup runs on the first
 * activate and shutdown runs at teardown only if startup ran. Providers drives both calls.
 */
package oracle.dbtools.common.service;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import oracle.dbtools.plugin.api.Lifecycle;

/**
 * A service instance registered with the {@link ServiceLocator}. An instance that has a
 * {@link Lifecycle} is started once, when first activated, and shut down at teardown.
 */
final class Provider {
	private final Object service;
	private final boolean immediate;
	private final ServiceProperties properties;
	/**
	 * The started flag lets the Lifecycle calls run once per start and stop cycle, even with
	 * concurrent callers.
	 */
	private final AtomicBoolean started = new AtomicBoolean();

	Provider(Object service, boolean immediate, ServiceProperties properties) {
		this.service = service;
		this.immediate = immediate;
		this.properties = properties;
	}

	boolean immediate() {
		return immediate;
	}

	boolean matches(Map<String, String> wanted) {
		return properties.matches(wanted);
	}

	/**
	 * @return the service, started
	 */
	Object activate() {
		// Only the call that flips the flag from false to true runs startup, so later activations
		// return the service untouched.
		if (started.compareAndSet(false, true) && service instanceof Lifecycle) {
			((Lifecycle) service).startup();
		}
		return service;
	}

	void teardown() {
		// Only a started provider is shut down, and clearing the flag lets a later activate start
		// it again.
		if (started.compareAndSet(true, false) && service instanceof Lifecycle) {
			((Lifecycle) service).shutdown();
		}
	}

	@Override
	public String toString() {
		return "Provider [" + service.getClass().getName() + ", " + properties + "]";
	}
}
