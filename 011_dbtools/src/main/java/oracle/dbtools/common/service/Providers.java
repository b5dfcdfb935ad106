/*
 * Keeps the providers registered for one service type in registration order. match filters them by
 * properties and activates each one it returns, activateImmediates starts those marked immediate,
 * and teardown stops them all, each delegating to Provider.
 */
package oracle.dbtools.common.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The providers of one service type, in registration order.
 */
final class Providers {
	private final Class<?> service;
	/**
	 * A copy-on-write list lets providers be added while other threads iterate over match or
	 * teardown.
	 */
	private final List<Provider> providers = new CopyOnWriteArrayList<>();

	Providers(Class<?> service) {
		this.service = service;
	}

	void add(Provider provider) {
		providers.add(provider);
	}

	/**
	 * @return the started instances of the providers having the wanted properties
	 */
	<T> Iterable<T> match(Class<T> type, Map<String, String> properties) {
		// Every provider that matches is activated, even if the caller reads only the first
		// result. A null properties map matches all providers.
		List<T> matches = new ArrayList<>();
		for (Provider provider : providers) {
			if (provider.matches(properties)) {
				matches.add(type.cast(provider.activate()));
			}
		}
		return matches;
	}

	void activateImmediates() {
		for (Provider provider : providers) {
			if (provider.immediate()) {
				provider.activate();
			}
		}
	}

	void teardown() {
		for (Provider provider : providers) {
			provider.teardown();
		}
	}

	@Override
	public String toString() {
		return "Providers [" + service.getName() + ", " + providers + "]";
	}
}
