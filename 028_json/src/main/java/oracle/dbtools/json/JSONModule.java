/*
 * Registers the JSON services with dependency injection under the name oracle.dbtools.json.
 */
package oracle.dbtools.json;

import jakarta.inject.Named;

import oracle.dbtools.json.objects.JSONObjectsProvider;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * JSON reading and writing: {@link oracle.dbtools.plugin.api.json.JSONStreams},
 * {@link oracle.dbtools.plugin.api.json.objects.JSONObjects} and the JSON settings.
 */
@Provides
@Named(JSONModule.NAME)
public class JSONModule implements DependencyInjectionModule {
	public static final String NAME = "oracle.dbtools.json";

	@Override
	public TypeReflections types() {
		// Lists the classes the container loads for this module: the module itself, the JSON
		// settings, and the providers of JSON streams and of JSON objects.
		return DependencyInjectionModule.types(JSONModule.class, JSONSettings.class, JSONStreamsProvider.class,
				JSONObjectsProvider.class);
	}
}
