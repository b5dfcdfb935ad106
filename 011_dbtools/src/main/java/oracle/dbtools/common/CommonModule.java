/*
 * Declares, under the name oracle.dbtools.common, the set of types this module contributes to
 * dependency injection. The container reads them through types().
 */
package oracle.dbtools.common;

import jakarta.inject.Named;

import oracle.dbtools.common.immutables.Lists;
import oracle.dbtools.common.immutables.Maps;
import oracle.dbtools.common.immutables.MultiMaps;
import oracle.dbtools.common.immutables.Sets;
import oracle.dbtools.common.locale.LocalePreferences;
import oracle.dbtools.common.logging.LogPipe;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.reflect.ClassLoaderResourcesProvider;
import oracle.dbtools.common.secrets.Secrets;
import oracle.dbtools.common.tash.TashTemplates;
import oracle.dbtools.common.timing.ExecutionTimers;
import oracle.dbtools.common.timing.LifetimesProvider;
import oracle.dbtools.common.ucp.Connections;
import oracle.dbtools.common.util.IOStreamsProvider;
import oracle.dbtools.objects.impl.ObjectGraphsProvider;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * The common services every other module builds on: logging, collections, resources, templates,
 * timing and secrets.
 */
@Provides
@Named(CommonModule.NAME)
public class CommonModule implements DependencyInjectionModule {
	public static final String NAME = "oracle.dbtools.common";

	@Override
	public TypeReflections types() {
		// The module lists itself along with its services; a service class left out of this list
		// is not reported by the module.
		return DependencyInjectionModule.types(CommonModule.class, LogPipe.class, Lists.class, Maps.class, Sets.class,
				MultiMaps.class, LocalePreferences.class, ContentTypes.class, ClassLoaderResourcesProvider.class,
				Secrets.class, TashTemplates.class, ExecutionTimers.class, LifetimesProvider.class, Connections.class,
				IOStreamsProvider.class, ObjectGraphsProvider.class);
	}
}
