/*
 * Bridges the application lifecycle to plugin Lifecycle components: it starts each injected
 * Lifecycle in iteration order and shuts them down in reverse.
 */
package oracle.dbtools.common.app;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.plugin.api.Lifecycle;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class PluginLifeCycles implements ApplicationLifeCycle {

	private final Iterable<Lifecycle> lifecycles;

	@Inject
	public PluginLifeCycles(Iterable<Lifecycle> lifecycles) {
		this.lifecycles = lifecycles;
	}

	@Override
	public void startup(ApplicationContext context) {
		for(Lifecycle lifecycle : lifecycles) {
			lifecycle.startup();
		}
	}


	@Override
	public void shutdown(ApplicationContext context) {
		// Copied into a list because the injected Iterable can only be walked forward; Lifecycles
		// started as A, B, C stop as C, B, A.
		List<Lifecycle> lifecycles = new ArrayList<Lifecycle>();
		Iterables.add(lifecycles, this.lifecycles);
		for(ListIterator<Lifecycle> iter = lifecycles.listIterator(lifecycles.size());iter.hasPrevious();) {	
			Lifecycle lifecycle = iter.previous();
			lifecycle.shutdown();
		}
	}

}
